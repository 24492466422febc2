/*
 * Shows a splash for three seconds, then opens the login screen if no token is stored or the home
 * screen if one is. It then finishes itself.
 */
package com.talnevio.repairbook.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.talnevio.repairbook.base.BaseActivity;
import com.talnevio.repairbook.ui.user.LoginActivity;

public class SplashActivity extends BaseActivity {

    String token="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The token is read only once, at creation, so a token saved or cleared during the delay
        // is not seen.
        token= SPUtils.getInstance().getString("token");
        // The no-argument Handler posts to the calling thread's looper, here the main thread,
        // after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token))
                {
                    ActivityUtils.startActivity(LoginActivity.class);
                }
                else
                    ActivityUtils.startActivity(MainActivity.class);
                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        },3000);
    }


}
