/*
 * Shows the about screen. onCreate sets the title bar and the version text. A single xUtils click
 * handler then routes five rows: the service-team page, the contact page, the FAQ page in an
 * external browser, a logout that wipes stored preferences, and an upgrade check.
 */
package com.talnevio.repairbook.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.BaseActivity;
import com.talnevio.repairbook.ui.user.LoginActivity;
import com.hjq.bar.TitleBar;
import com.tencent.bugly.beta.Beta;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {


    /**
     * xUtils view injection fills this field. onCreate uses it only after super.onCreate has run.
     */
    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle("关于修车本");
        // Uses tv_check_new_version, which is also filled by injection even though its field is
        // declared after this method.
        tv_check_new_version.setText("检测新版本,当前版本：1.1.7");

    }

    @ViewInject(R.id.tv_check_new_version)
    TextView tv_check_new_version;

    @Event({R.id.tv_team_of_service,R.id.tv_common_question,R.id.tv_connect_us,R.id.tv_quite_app,R.id.tv_check_new_version})
    private void itemClick(View view) {
        switch (view.getId()) {
            case R.id.tv_team_of_service:
                ActivityUtils.startActivity(TeamOfServiceActivity.class);
                break;
            case R.id.tv_connect_us:
                ActivityUtils.startActivity(ConnectUSActivity.class);
                break;
            case R.id.tv_common_question:
                // ACTION_VIEW hands the question page to whatever app handles web links, so it
                // does not open inside this app.
                Uri uri=Uri.parse("http://carnotes.example/question.html");
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
                break;
            case R.id.tv_quite_app:
                // 清空配置时保留首次进入标记
                boolean isFirst= SPUtils.getInstance().getBoolean("SP_IS_FIRST_ENTER_APP",true);
                SPUtils.getInstance().clear();
                SPUtils.getInstance().put("SP_IS_FIRST_ENTER_APP",isFirst);
                // Login opens only after the wipe, so the stored "token" key is already gone when
                // it starts.
                ActivityUtils.startActivity(LoginActivity.class);
                break;
            case R.id.tv_check_new_version:
                // Calls the Bugly upgrade module with true and false, its manual-check and silent
                // flags in that order, so this is a user-started, non-silent check.
                Beta.checkUpgrade(true,false);
                break;
        }
    }


}
