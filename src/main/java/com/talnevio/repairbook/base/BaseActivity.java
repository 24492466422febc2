/*
 * Base activity that sets up shared screen plumbing in onCreate: it registers itself with
 * ActivityCollector, runs xUtils view injection, subscribes to EventBus if asked, gives an
 * optional title bar a back action and links an optional pull-to-refresh layout to an overridable
 * callback. Subclasses opt into EventBus by overriding isRegisterEventBus. Normal and sticky Event
 * deliveries are both handed on the main thread to receiveEvent and receiveStickyEvent. The
 * refresh layout found in onCreate is the state the refresh helpers share; each helper does
 * nothing when the screen has no such view. onDestroy undoes the collector entry and the EventBus
 * subscription.
 */
package com.talnevio.repairbook.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talnevio.repairbook.R;
import com.talnevio.repairbook.util.ActivityCollector;
import com.talnevio.repairbook.util.Event;
import com.talnevio.repairbook.util.EventBusUtil;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class BaseActivity extends AppCompatActivity {

    /**
     * Paging defaults for subclasses; page numbering starts at 1, not 0.
     */
    protected static final int defaultPageSize = 10;
    protected static final int startPageNumber = 1;

    /**
     * Stays null when the layout has no view with id refreshLayout, which is why every helper
     * below checks it first.
     */
    RefreshLayout refreshLayout =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);
        // Injection runs before the findViewById lookups below so that the views it sets up can
        // already be found.
        x.view().inject(this);
        if(isRegisterEventBus()){
            EventBusUtil.register(this);
        }

        // The title bar is optional; screens without titleBar_normal get no default back handling.
        TitleBar titleBar = findViewById(R.id.titleBar_normal);
        if(titleBar != null){
            initTitleBarDefaultClickListener(titleBar);
        }

        refreshLayout = findViewById(R.id.refreshLayout);
        if(refreshLayout != null){
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout layout) {
                    onRecycleRefresh();
                }
            });
        }

    }

    /**
     * 返回列表刷新结果
     */
    protected void refreshResult(boolean isSuccess){
        // Returns quietly without a refresh layout, so subclasses can report results without
        // checking first.
        if(refreshLayout == null){
            return;
        }

        // The flag is passed straight through: true ends the refresh as a success, false as a
        // failure.
        if(isSuccess){
            refreshLayout.finishRefresh(true);
        }else {
            refreshLayout.finishRefresh(false);
        }
    }

    /**
     * 启用列表刷新
     */
    protected void enableRecycleRefresh(boolean enable) {
        if(refreshLayout != null){
            refreshLayout.setEnableRefresh(enable);
        }
    }

    /**
     * 启用列表加载更多
     */
    protected void enableRecycleLoadMore(boolean enable) {
        if(refreshLayout != null){
            refreshLayout.setEnableLoadMore(enable);
        }
    }

    /**
     * Only the left button has behaviour, and it closes this activity; right and title clicks are
     * ignored.
     */
    private void initTitleBarDefaultClickListener(TitleBar titleBar) {
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The collector entry is removed before super.onDestroy runs, so it is gone before the
        // framework teardown.
        ActivityCollector.getInstance().remove(this);
        super.onDestroy();
        // An override must return the same value here as in onCreate, or the unregister would not
        // match the register.
        if(isRegisterEventBus()){
            EventBusUtil.unregister(this);
        }
    }

    // 在事件总线上接受事件，记得把受订阅方法为public，否则 findState会出错
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCome(Event event){
        // Null events are dropped before subclass hooks see them.
        if(event == null) return;

        receiveEvent(event);
    }


    // 在事件总线上收到的粘性事件
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEventBusCome(Event event){
        // As a sticky subscriber this also receives the latest sticky Event already posted when
        // registration happens.
        if(event == null) return;

        receiveStickyEvent(event);
    }

    /**
     *  Activity是否需要使用EventBus,默认否
     */
    protected boolean isRegisterEventBus(){
        // Defaults to false, so plain activities never touch EventBus.
        return false;
    }

    /**
     * 列表刷新回调
     */
    protected void onRecycleRefresh() {

    }

    /**
     *  接收到普通的事件总线反馈
     */
    protected void receiveEvent(Event event) {
    }

    /**
     * 接收到粘性事件总线反馈
     */
    protected void receiveStickyEvent(Event event) {
    }
}
