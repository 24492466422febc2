/*
 * Shows a paged list of consume or recharge records from the server, optionally filtered by
 * vehicle number and a start/stop date range. onCreate reads the record type and an optional fixed
 * vehicle number from the launching Intent, builds the adapter and the two date pickers, then
 * loads the first page. Every list load goes through doSearch. The isRefresh and isLoadMore flags,
 * set just before each request, tell onRequestDataFinished whether to replace the rows or append
 * to them. An event-bus message carrying a record sends a delete request, and a successful delete
 * reloads from the first page.
 */
package com.talnevio.repairbook.ui.consume_recharge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.ConsumeAndRecharge;
import com.talnevio.repairbook.ui.view.ClearEditText;
import com.talnevio.repairbook.util.CalendarUtils;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.Event;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.repair_list_manage)
public class RechargeOrConsumeListManageActivity extends HttpRequestActivity {

    @ViewInject(R.id.et_search_content)
    ClearEditText et_search_content;

    @ViewInject(R.id.tv_start_time)
    TextView tv_start_time;

    @ViewInject(R.id.tv_end_time)
    TextView tv_end_time;

    @ViewInject(R.id.layout_search)
    LinearLayout layoutSearch;

    @ViewInject(R.id.recycle_view)
    RecyclerView recyclerView;

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;

    /**
     * Filters sent with each list request; an empty string leaves that filter out of the request
     * body.
     */
    String startTime = "";
    String endTime = "";
    String searchContent = "";

    /**
     * Sent as consumeType and used in the title; onCreate overwrites this default with the
     * Intent's "type" extra.
     */
    String type = "消费";
    boolean isFixedCar = false;

    DatePicker endDatePicker = null;

    DatePicker startDatePicker = null;

    /**
     * Last page requested. The two flags mark which kind of list request is in flight, because
     * refresh and load-more replies share one request code.
     */
    int currentPageNumber = 1;
    boolean isRefresh = false;
    boolean isLoadMore = false;

    List<ConsumeAndRecharge> consumeAndRechargeArrayList = new ArrayList<>();

    ConsumeAndRechargeListAdapter consumeAndRechargeListAdapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getIntent().getStringExtra("type");
        this.titleBar.setTitle(type + "记录");
        String vehicleNumber = getIntent().getStringExtra("VehicleNumber");
        // With a vehicle supplied, the search bar is hidden and searchContent stays pinned to that
        // vehicle for every load.
        if (!TextUtils.isEmpty(vehicleNumber)) {
            isFixedCar = true;
            searchContent = vehicleNumber;
            layoutSearch.setVisibility(View.GONE);
        }
        // The adapter must exist before refreshData, since the reply handler writes into it.
        initAdapter();
        initStartTimePicker();
        initEndTimePicker();
        refreshData();
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(Event event) {
        super.receiveEvent(event);
        // Event 12 asks to delete the record it carries
        if (event.getCode() == 12) {
            ConsumeAndRecharge consumeAndRecharge = (ConsumeAndRecharge)  event.getData();
            if (consumeAndRecharge != null) {
                deleteData(consumeAndRecharge.getId());
            }
        }
    }

    /**
     * A picked date is joined as year-month-day with hyphens, as the picker strings arrive, and is
     * stored in endTime and the label. It takes effect only on the next search or refresh.
     */
    private void initEndTimePicker() {
        endDatePicker = new DatePicker(this);
        endDatePicker.setCanceledOnTouchOutside(true);
        endDatePicker.setUseWeight(true);
        endDatePicker.setTopPadding(ConvertUtils.toPx(this, 10));
        endDatePicker.setRangeEnd(2111, 1, 11);
        endDatePicker.setRangeStart(2016, 8, 29);
        endDatePicker.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentDay());
        endDatePicker.setResetWhileWheel(false);
        endDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                endTime = year + "-" + month + "-" + day;
                tv_end_time.setText(endTime);
            }
        });
    }

    /**
     * Same setup as the end picker, but it fills startTime and its label.
     */
    private void initStartTimePicker() {
        startDatePicker = new DatePicker(this);
        startDatePicker.setCanceledOnTouchOutside(true);
        startDatePicker.setUseWeight(true);
        startDatePicker.setTopPadding(ConvertUtils.toPx(this, 10));
        startDatePicker.setRangeEnd(2111, 1, 11);
        startDatePicker.setRangeStart(2016, 8, 29);
        startDatePicker.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentDay());
        startDatePicker.setResetWhileWheel(false);
        startDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                startTime = year + "-" + month + "-" + day;
                tv_start_time.setText(startTime);
            }
        });
    }

    @org.xutils.view.annotation.Event(value = {R.id.tv_start_time, R.id.tv_end_time, R.id.btn_search})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_start_time:
                startDatePicker.show();
                break;
            case R.id.tv_end_time:
                endDatePicker.show();
                break;
            case R.id.btn_search:
                // A fixed vehicle keeps the number taken from the Intent, and the text field is
                // ignored.
                if (!isFixedCar) {
                    searchContent = CheckUtils.getEditTextValue(et_search_content);
                }
                refreshData();
            default:
                break;
        }
    }

    @Override
    protected void onRecycleRefresh() {
        super.onRecycleRefresh();
        // Restarts from the first page with the current filters.
        refreshData();
    }

    /**
     * A load-more request advances currentPageNumber by one before searching with the same
     * filters.
     */
    private void initAdapter() {
        consumeAndRechargeListAdapter = new ConsumeAndRechargeListAdapter(R.layout.item_vehicle_consume_recharge, consumeAndRechargeArrayList);
        // Marks the rows as consume records when type equals the same literal used as the field
        // default.
        consumeAndRechargeListAdapter.setConsume(type.equals("消费"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(consumeAndRechargeListAdapter);
        consumeAndRechargeListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                isLoadMore = true;
                isRefresh = false;
                currentPageNumber++;
                doSearch(searchContent, startTime, endTime, currentPageNumber);
            }
        }, recyclerView);
        // Load-more stays off while the first page does not fill the screen, and fires once 3
        // items remain before the end.
        consumeAndRechargeListAdapter.disableLoadMoreIfNotFullPage();
        consumeAndRechargeListAdapter.setPreLoadNumber(3);
        consumeAndRechargeListAdapter.openLoadAnimation();
    }

    private void refreshData() {
        isLoadMore = false;
        isRefresh = true;
        // Always restarts at startPageNumber, so the reply replaces the rows instead of adding to
        // them.
        doSearch(searchContent, startTime, endTime, startPageNumber);
    }

    /**
     * Stores the requested page, then posts page number, defaultPageSize and consumeType. Vehicle,
     * start and stop filters are added only when non-empty; for example, an empty searchContent
     * with startTime set gives a body with StartTime but no VehicleNumber.
     */
    private void doSearch(String vehicleNumber, String startTime, String stopTime, int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
        RequestParams params = HttpUtils.getDefaultRequestParams(API.CONSUME_RECHARGE_LIST);
        params.addBodyParameter("PageNumber", this.currentPageNumber + "");
        params.addBodyParameter("PageSize", defaultPageSize + "");
        params.addBodyParameter("consumeType", type);

        if (!TextUtils.isEmpty(vehicleNumber)) {
            params.addBodyParameter("VehicleNumber", vehicleNumber);
        }
        if (!TextUtils.isEmpty(startTime)) {
            params.addBodyParameter("StartTime", startTime);
        }
        if (!TextUtils.isEmpty(stopTime)) {
            params.addBodyParameter("StopTime", stopTime);
        }
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.CONSUME_RECHARGE_LIST));
    }

    @Override
    public void onRequestDataFinished(boolean success, String result, int requestCode, String msg) {
        super.onRequestDataFinished(success, result, requestCode, msg);

        switch (requestCode) {
            case ConstantUtils.CONSUME_RECHARGE_LIST:
                // A refresh replaces all rows only on success; refreshResult receives the outcome
                // either way.
                if (isRefresh) {
                    if (success) {
                        List<ConsumeAndRecharge> cards = JSON.parseArray(result, ConsumeAndRecharge.class);
                        consumeAndRechargeListAdapter.setNewData(cards);
                        refreshResult(true);
                    } else {
                        refreshResult(false);
                    }
                } else if (isLoadMore) {
                    if (success) {
                        List<ConsumeAndRecharge> cards = JSON.parseArray(result, ConsumeAndRecharge.class);
                        // A non-empty page is appended. An empty or null page tells the adapter
                        // there is nothing more to load.
                        if (CheckUtils.listNotNull(cards)) {
                            consumeAndRechargeListAdapter.addData(cards);
                            consumeAndRechargeListAdapter.loadMoreComplete();
                        } else {
                            consumeAndRechargeListAdapter.loadMoreEnd();
                        }
                    } else {
                        // Stepping back lets the next load-more ask for the same page: if page 3
                        // fails the counter returns to 2, and the retry increments it to 3 again.
                        currentPageNumber--;
                        consumeAndRechargeListAdapter.loadMoreFail();
                    }
                }


                break;
            case ConstantUtils.DELETE_CONSUME_RECHARGE:
                // A failed delete only gets the base class handling, and the list is left as it
                // is.
                if (success) {
                    ToastUtils.showShort("删除成功");
                    refreshData();
                }
                break;
            default:
                break;
        }
    }

    private void deleteData(String id) {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.DELETE_CONSUME_RECHARGE);
        // The reply comes back to onRequestDataFinished under DELETE_CONSUME_RECHARGE.
        params.addBodyParameter("CarWashRecordId", id);
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.DELETE_CONSUME_RECHARGE));
    }

}
