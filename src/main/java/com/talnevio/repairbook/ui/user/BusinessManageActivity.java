/*
 * A menu screen that sets its title and sends each tap on one of three entries to its own screen:
 * password change, business information, or the linked-person list.
 */
package com.talnevio.repairbook.ui.user;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.BaseActivity;
import com.hjq.bar.TitleBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_business_manage)
public class BusinessManageActivity extends BaseActivity {

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle("商户管理");
    }

    /**
     * One click handler is bound to all three ids and starts the screen that matches the tapped
     * view; an id outside the three matches no case and does nothing.
     */
    @Event(value = { R.id.tv_update_password,R.id.tv_business, R.id.tv_member_mange},type = View.OnClickListener.class)
    private void itemClick(View view) {
        switch (view.getId()) {
            case R.id.tv_update_password:
                ActivityUtils.startActivity(UpdatePasswordActivity.class);
                break;
            case R.id.tv_business:
                ActivityUtils.startActivity(BusinessInfoActivity.class);
                break;
            case R.id.tv_member_mange:
                ActivityUtils.startActivity(BusinessLinkedManListActivity.class);
                break;
        }
    }
}
