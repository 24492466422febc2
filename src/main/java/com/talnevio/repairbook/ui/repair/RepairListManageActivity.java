/*
 * Shows a paged list of repair records from the server, filtered by vehicle number and an optional
 * start and end date. When the screen is opened with a VehicleNumber extra, the filter is fixed to
 * that vehicle and the search bar is hidden. refreshData and the adapter's load-more listener both
 * go through doSearch. onRequestDataFinished then reads the isRefresh and isLoadMore flags to
 * decide whether the response replaces the list or extends it. Bus events trigger a refresh, a
 * delete request or the edit screen, and a successful delete reloads from the first page.
 */
package com.talnevio.repairbook.ui.repair;

import android.content.Intent;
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
import com.talnevio.repairbook.data.entity.Repair;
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
public class RepairListManageActivity extends HttpRequestActivity {


    @ViewInject(R.id.et_search_content)
    ClearEditText et_search_content;
    @ViewInject(R.id.layout_search)
    LinearLayout layoutSearch;
    @ViewInject(R.id.recycle_view)
    RecyclerView recyclerView;

    /**
     * Filter state shared by every request: doSearch only sends a date or vehicle number when it
     * is non-empty, so the empty defaults mean no filter.
     */
    String startTime = "";
    String endTime = "";
    String searchContent = "";
    /**
     * True when a vehicle number came in the launch intent; the search button then keeps that
     * number and ignores the hidden text box.
     */
    boolean isFixedCar = false;
    DatePicker endDatePicker = null;
    DatePicker startDatePicker = null;
    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;

    @ViewInject(R.id.tv_end_time)
    TextView tv_end_time;
    @ViewInject(R.id.tv_start_time)
    TextView tv_start_time;
    /**
     * Page last requested; load-more pre-increments it, and a failed load-more decrements it back.
     */
    int currentPageNumber = 1;
    /**
     * Exactly one of these is set before each list request, so the shared REPAIR_LIST response can
     * tell a refresh from a page append.
     */
    boolean isRefresh = false;
    boolean isLoadMore = false;


    /**
     * Backing list handed to the adapter at construction.
     */
    List<Repair> totalRepairList = new ArrayList<>();

    RepairListAdapter repairListAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty extra locks the list to one vehicle for the life of this screen.
        String VehicleNumber = getIntent().getStringExtra("VehicleNumber");
        if (!TextUtils.isEmpty(VehicleNumber)) {
            isFixedCar = true;
            searchContent = VehicleNumber;
            layoutSearch.setVisibility(View.GONE);
        }
        titleBar.setTitle("维修记录");

        initStartTimePicker();
        initEndTimePicker();
        initAdapter();
        refreshData();

    }

    @Override
    protected void receiveEvent(Event event) {
        super.receiveEvent(event);

        // Code 1 only reloads; the data cast below still runs for it, and a null payload ends
        // handling there.
        if (event.getCode() == 1) {
            refreshData();
        }
        Repair repair = (Repair) event.getData();
        if (null == repair) {
            return;
        }
        // 11 posts a delete for the record's id, and 10 opens the editor with the record attached.
        switch (event.getCode()) {
            case 11:// 删除
                deleteData(repair.getId());
                break;
            case 10:// 编辑
                updateRepair(repair);
                break;
        }


    }

    /**
     * Opens the shared add/edit screen in edit mode; "add" set to false and the Repair extra tell
     * it which record to load.
     */
    private void updateRepair(Repair repair) {
        Intent intent = new Intent(this, AddAndEditRepairActivity.class);
        intent.putExtra("add", false);
        intent.putExtra("repair", repair);

        startActivity(intent);
    }

    /**
     * Builds the end-date picker once; tapping tv_end_time only shows it.
     */
    private void initEndTimePicker() {
        // 结束时间
        endDatePicker = new DatePicker(this);
        endDatePicker.setCanceledOnTouchOutside(true);
        endDatePicker.setUseWeight(true);
        // 文字大小
        endDatePicker.setTextSize(20);
        endDatePicker.setTopPadding(ConvertUtils.toPx(this, 10));

        endDatePicker.setRangeEnd(2111, 1, 11);
        endDatePicker.setRangeStart(2016, 8, 29);
        endDatePicker.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentDay());
        // 每次滑动联动月份和日期的处理
        endDatePicker.setResetWhileWheel(false);
        endDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Builds a year-month-day string such as 2020-05-07 from the wheel values; it is
                // stored but not sent until the next search or refresh.
                endTime = year + "-" + month + "-" + day;
                tv_end_time.setText(endTime);

            }
        });
    }

    /**
     * Same setup as the end picker, but with a different range start.
     */
    private void initStartTimePicker() {
        // 开始时间
        startDatePicker = new DatePicker(this);
        startDatePicker.setCanceledOnTouchOutside(true);
        startDatePicker.setUseWeight(true);
        // 文字大小
        startDatePicker.setTextSize(20);
        startDatePicker.setTopPadding(ConvertUtils.toPx(this, 10));


        startDatePicker.setRangeEnd(2111, 1, 11);
        startDatePicker.setRangeStart(2018, 8, 29);
        startDatePicker.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentDay());
        // 每次滑动联动月份和日期的处理
        startDatePicker.setResetWhileWheel(false);
        startDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                startTime = year + "-" + month + "-" + day;
                tv_start_time.setText(startTime);

            }
        });
    }


    /**
     * Clicks on the search button and on both date labels arrive here through xUtils event
     * injection.
     */
    @org.xutils.view.annotation.Event({R.id.btn_search, R.id.tv_end_time, R.id.tv_start_time})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                // In fixed-car mode the hidden box is skipped, so the vehicle number from the
                // intent stays the filter.
                if (!isFixedCar) {
                    searchContent = CheckUtils.getEditTextValue(et_search_content);
                }
                refreshData();
                break;
            case R.id.tv_end_time:
                endDatePicker.show();
                break;
            case R.id.tv_start_time:
                startDatePicker.show();
                break;
        }
    }

    /**
     * Pull-to-refresh from the base class restarts paging from the first page with the current
     * filters.
     */
    @Override
    protected void onRecycleRefresh() {

        refreshData();
    }

    private void initAdapter() {

        repairListAdapter = new RepairListAdapter(R.layout.item_vehicle_repair, totalRepairList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(repairListAdapter);
        // Each load-more bumps the page, for example 1 to 2, and requests it with the filters as
        // they stand now.
        repairListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                isLoadMore = true;
                isRefresh = false;
                currentPageNumber++;

                doSearch(searchContent, startTime, endTime, currentPageNumber);
            }
        }, recyclerView);

        //数据不足一页时不触发加载更多
        repairListAdapter.disableLoadMoreIfNotFullPage();
        //设置提前多少条开始加载数据
        repairListAdapter.setPreLoadNumber(3);
        repairListAdapter.openLoadAnimation();
    }

    /**
     * Marks the coming response as a refresh, so it replaces the adapter data instead of appending
     * to it.
     */
    private void refreshData() {
        isLoadMore = false;
        isRefresh = true;
        //刷新 从第一页获取数据
        doSearch(searchContent, startTime, endTime, startPageNumber);
    }

    /**
     * Records the page being fetched in currentPageNumber, then posts the page, the page size and
     * only the non-empty filters; the reply arrives in onRequestDataFinished tagged REPAIR_LIST.
     */
    private void doSearch(String content, String startTime, String endTime, int pageNumber) {
        currentPageNumber = pageNumber;
        RequestParams params = HttpUtils.getDefaultRequestParams(API.REPAIR_LIST);
        params.addBodyParameter("PageNumber", currentPageNumber + "");
        params.addBodyParameter("PageSize", defaultPageSize + "");
        if (!TextUtils.isEmpty(content)) {
            params.addBodyParameter("VehicleNumber", content);
        }
        if (!TextUtils.isEmpty(startTime)) {
            params.addBodyParameter("StartTime", startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            params.addBodyParameter("EndTime", endTime);
        }
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.REPAIR_LIST));
    }

    /**
     * Sends the record id as MaintainId; the reply returns tagged DELETE_REPAIR.
     */
    private void deleteData(String id) {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.DELETE_REPAIR);
        params.addBodyParameter("MaintainId", id);
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.DELETE_REPAIR));
    }

    @Override
    public void onRequestDataFinished(boolean isSuccess, String result, int requestCode, String msg) {
        super.onRequestDataFinished(isSuccess, result, requestCode, msg);
        if (ConstantUtils.REPAIR_LIST == requestCode) {

            // A refresh replaces all rows via setNewData and reports the outcome to the base
            // class's refreshResult.
            if (isRefresh) {
                if (isSuccess) {

                    List<Repair> repairList = JSON.parseArray(result, Repair.class);
                    repairListAdapter.setNewData(repairList);
                    refreshResult(true);
                } else {
                    refreshResult(false);
                }

            } else if (isLoadMore) {
                if (isSuccess) {
                    List<Repair> repairList = JSON.parseArray(result, Repair.class);
                    // An empty or null page means the end was reached, so loadMoreEnd stops
                    // further load-more calls.
                    if (CheckUtils.listNotNull(repairList)) {
                        repairListAdapter.addData(repairList);
                        repairListAdapter.loadMoreComplete();
                    } else {
                        repairListAdapter.loadMoreEnd();
                    }

                } else {
                    //加载失败
                    currentPageNumber--;
                    // With the decrement above, a failed page 3 sets the counter back to 2, so the
                    // next retry increments to 3 and asks for the same page again.
                    repairListAdapter.loadMoreFail();
                }
            }

        } else if (ConstantUtils.DELETE_REPAIR == requestCode) {
            if (isSuccess) {
                ToastUtils.showShort("删除成功");
                // The list reloads from the first page so the deleted row disappears.
                refreshData();
            }
        }
    }

    /**
     * Needed so receiveEvent gets the refresh, edit and delete events.
     */
    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }
}
