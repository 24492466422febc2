/*
 * Sets up the app-wide libraries once, when the process's Application is created and before any
 * screen runs.
 */
package com.talnevio.repairbook;

import android.app.Application;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.bugly.Bugly;

import org.xutils.x;

/**
 * 应用入口：初始化 xUtils、工具类、列表下拉刷新的头部和 Bugly
 */
public class RepairBookApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        Utils.init(this);
        // 列表的下拉刷新要有头部才会进入刷新
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        // Bugly 只在配置了应用 id 时初始化（检测新版本需要它）
        String buglyAppId = getString(R.string.bugly_app_id);
        if (!TextUtils.isEmpty(buglyAppId)) {
            // The last argument, false, starts Bugly with its debug mode off.
            Bugly.init(this, buglyAppId, false);
        }
    }
}
