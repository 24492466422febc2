/*
 * Shows the merchant's contacts, lets each row be deleted, and opens AddBusinessLinkManActivity
 * from the title bar's right button. Every load goes through getData. The response clears and
 * refills linkedManListTotal, the same list the adapter holds, so notifying the adapter is enough
 * to redraw. Reloads follow creation, pull-to-refresh, a successful delete, and bus events with
 * code 32 or 4 whose data is BusinessLinkedMan.class.
 */
package com.talnevio.repairbook.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.BusinessLinkedMan;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.Event;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recycle_show_list)
public class BusinessLinkedManListActivity extends HttpRequestActivity {

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;
    @ViewInject(R.id.layout_search)
    LinearLayout layout_search;
    @ViewInject(R.id.recycle_view)
    RecyclerView recyclerView;

    /**
     * Shared with the adapter by reference; it is cleared and refilled, never replaced, so the
     * adapter sees each new result.
     */
    List<BusinessLinkedMan> linkedManListTotal = new ArrayList<>();

    /**
     * Created lazily on the first non-empty result and reused afterwards.
     */
    CommonAdapter commonAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared list layout includes a search bar this screen does not use.
        layout_search.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        titleBar.setTitle("联系人列表");
        titleBar.setRightTitle("添加");
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                startActivity(new Intent(BusinessLinkedManListActivity.this, AddBusinessLinkManActivity.class));
            }
        });
        getData();
    }

    @Override
    protected void onRecycleRefresh() {

        //刷新
        getData();
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(Event event) {
        super.receiveEvent(event);

        // Matches on the class object itself, as sent by the add screen, so events carrying other
        // data are ignored here.
        if (event.getData() == BusinessLinkedMan.class) {

            switch (event.getCode()) {

                case 32:
                    getData();

                    break;
                case 4:

                    getData();
                    break;
            }


        }
    }


    /**
     * Sends only the default parameters and returns tagged GET_BUSINESS_LINKED_MAN_LIST.
     */
    private void getData() {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.GET_BUSINESS_LINKED_MAN_LIST);

        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.GET_BUSINESS_LINKED_MAN_LIST));
    }

    @Override
    public void onRequestDataFinished(boolean isSuccess, String result, int requestCode, String msg) {
        super.onRequestDataFinished(isSuccess, result, requestCode, msg);

        if (ConstantUtils.GET_BUSINESS_LINKED_MAN_LIST == requestCode) {
            if (isSuccess) {

                // Clearing first means an empty reply empties the list, and the notify below
                // removes stale rows.
                linkedManListTotal.clear();

                List<BusinessLinkedMan> manList = JSON.parseArray(result, BusinessLinkedMan.class);
                if (CheckUtils.listNotNull(manList)) {
                    linkedManListTotal.addAll(manList);

                    if (null == commonAdapter) {

                        // Row binding puts the contact's name, phone and remark into views reused
                        // from another item layout, and wires the row's delete button to that
                        // contact's id.
                        commonAdapter = new CommonAdapter<BusinessLinkedMan>(this, R.layout.item_linked_man, linkedManListTotal) {
                            @Override
                            protected void convert(ViewHolder holder, final BusinessLinkedMan businessLinkedMan, int position) {

                                holder.setText(R.id.tv_car_number, businessLinkedMan.getRealName());
                                holder.setText(R.id.tv_client_name, businessLinkedMan.getPhone());

                                holder.setText(R.id.tv_client_phone, businessLinkedMan.getRemark());
                                holder.setOnClickListener(R.id.tv_delete_linked_man, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        deleteLinkedMan(businessLinkedMan.getId());
                                    }
                                });
                            }
                        };

                        recyclerView.setAdapter(commonAdapter);
                    } else {
                        commonAdapter.notifyDataSetChanged();
                    }
                    refreshResult(true);

                } else {
                    // If no contacts have ever loaded, no adapter exists yet and the list stays
                    // empty.
                    if (null != commonAdapter) {
                        commonAdapter.notifyDataSetChanged();
                    }
                    // An empty result still counts as a successful refresh.
                    refreshResult(true);
                }
            } else {
                refreshResult(false);
            }
        } else if (ConstantUtils.DELETE_LINK_MAN == requestCode && isSuccess) {
            ToastUtils.showShort("删除成功");

            getData();
        }
    }

    /**
     * Posts the contact id as BusinessLinkManId; the reply comes back tagged DELETE_LINK_MAN.
     */
    public void deleteLinkedMan(String businessLinkedManId) {

        RequestParams params = HttpUtils.getDefaultRequestParams(API.DELETE_LINK_MAN);
        params.addBodyParameter("BusinessLinkManId", businessLinkedManId);

        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.DELETE_LINK_MAN));
    }
}
