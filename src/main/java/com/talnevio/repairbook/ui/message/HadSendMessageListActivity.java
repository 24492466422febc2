/*
 * Lists sent text messages page by page, filtered by vehicle number and an optional start and end
 * date. The two pickers write their dates straight into startTime and endTime, while the search
 * box text is copied into searchContent only when the search button is pressed. refreshData and
 * the adapter's load-more listener set the mode flags and call doSearch, which posts one request;
 * onRequestDataFinished then replaces or appends rows by that mode. onCreate builds the adapter
 * before the first refreshData, because the response handler writes into it.
 */
package com.talnevio.repairbook.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.HadSendedMessage;
import com.talnevio.repairbook.ui.view.ClearEditText;
import com.talnevio.repairbook.util.CalendarUtils;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.repair_list_manage)
public class HadSendMessageListActivity extends HttpRequestActivity {

    @ViewInject(R.id.recycle_view)
    RecyclerView recyclerView;

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;

    @ViewInject(R.id.et_search_content)
    ClearEditText et_search_content;

    @ViewInject(R.id.tv_start_time)
    TextView tv_start_time;

    @ViewInject(R.id.tv_end_time)
    TextView tv_end_time;

    /**
     * Empty strings mean "no filter": doSearch leaves out the matching body parameter while a
     * value is empty, so the first request goes out with paging only.
     */
    String startTime = "";
    String endTime = "";
    String searchContent = "";

    DatePicker endDatePicker = null;

    DatePicker startDatePicker = null;

    /**
     * Page last requested; doSearch overwrites it, and a failed load-more takes it back by one.
     */
    int currentPageNumber = 1;
    /**
     * The list request is shared by refresh and load-more. Exactly one of these flags is set before
     * each request, so onRequestDataFinished knows whether to replace the rows or append them.
     */
    boolean isRefresh = false;
    boolean isLoadMore = false;

    List<HadSendedMessage> hadSendedMessageArrayList = new ArrayList<>();

    HadSendMessageListAdapter hadSendMessageListAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle("已发送短信");
        initAdapter();
        initStartTimePicker();
        initEndTimePicker();
        refreshData();
    }

    /**
     * Both pickers are built once with the same fixed range and open on today's date; only the
     * listener differs. A picked date takes effect on the next request of either kind, without
     * pressing search.
     */
    private void initEndTimePicker(){
        // ------------------格式化时间选择器---------------------
        endDatePicker = new DatePicker(this);
        endDatePicker.setCanceledOnTouchOutside(true);
        endDatePicker.setUseWeight(true);
        endDatePicker.setTopPadding(ConvertUtils.toPx(this,10));
        endDatePicker.setRangeEnd(2111, 1, 11);
        endDatePicker.setRangeStart(2016, 8, 29);
        endDatePicker.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentDay());
        endDatePicker.setResetWhileWheel(false);
        endDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The date is joined as year-month-day from the strings the picker hands back, and
                // the same text is both shown and sent as EndTime.
                endTime =  year + "-" + month + "-" + day;
                tv_end_time.setText(endTime);
            }
        });
    }

    /**
     * Same setup as initEndTimePicker, writing startTime and tv_start_time instead.
     */
    private void initStartTimePicker(){
        // ------------------格式化时间选择器---------------------
        startDatePicker = new DatePicker(this);
        startDatePicker.setCanceledOnTouchOutside(true);
        startDatePicker.setUseWeight(true);
        startDatePicker.setTopPadding(ConvertUtils.toPx(this,10));
        startDatePicker.setRangeEnd(2111, 1, 11);
        startDatePicker.setRangeStart(2016, 8, 29);
        startDatePicker.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentDay());
        startDatePicker.setResetWhileWheel(false);
        startDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                startTime =  year + "-" + month + "-" + day;
                tv_start_time.setText(startTime);
            }
        });
    }

    @Event(value = {R.id.tv_start_time, R.id.tv_end_time, R.id.btn_search})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_start_time:
                startDatePicker.show();
                break;
            case R.id.tv_end_time:
                endDatePicker.show();
                break;
            case R.id.btn_search:
                // The box is read only here, so load-more pages keep the text of the last search
                // even if the box has since been edited.
                searchContent = CheckUtils.getEditTextValue(et_search_content);
                refreshData();
                break;
        }
    }

    @Override
    protected void onRecycleRefresh() {
        refreshData();
    }

    private void initAdapter(){
        hadSendMessageListAdapter = new HadSendMessageListAdapter(R.layout.item_had_send_message,hadSendedMessageArrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(hadSendMessageListAdapter);
        hadSendMessageListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                isLoadMore = true;
                isRefresh = false;
                // This increments before the request, so doSearch always asks for the page after
                // the last one loaded (a failed page steps back).
                currentPageNumber++;
                doSearch(searchContent,startTime,endTime,currentPageNumber);
            }
        }, recyclerView);
        // The adapter offers no load-more while the rows don't fill the screen, and
        // setPreLoadNumber(3) asks for the next page when the list is three items from its end.
        hadSendMessageListAdapter.disableLoadMoreIfNotFullPage();
        hadSendMessageListAdapter.setPreLoadNumber(3);
        hadSendMessageListAdapter.openLoadAnimation();
    }

    /**
     * A refresh always restarts at startPageNumber with the current filters. For example, with
     * startPageNumber 1: refresh asks for page 1, scrolling asks for page 2, a failure drops back
     * to 1, and the next scroll asks for page 2 again.
     */
    private void refreshData(){
        this.isLoadMore = false;
        this.isRefresh = true;
        doSearch(searchContent,startTime,endTime,startPageNumber);
    }

    /**
     * The parameters shadow the fields of the same names; only the page number is written back, so
     * the response handler and the next load-more see the page actually sent.
     */
    private void doSearch(String searchContent,String startTime,String endTime,int currentPageNumber){
        this.currentPageNumber = currentPageNumber;
        RequestParams params = HttpUtils.getDefaultRequestParams(API.GET_HAD_SEND_MESSAGE_LIST);
        params.addBodyParameter("PageNumber",this.currentPageNumber + "");
        params.addBodyParameter("PageSize",defaultPageSize + "");
        if(!TextUtils.isEmpty(searchContent)){
            params.addBodyParameter("VehicleNumber",searchContent);
        }
        if(!TextUtils.isEmpty(startTime)){
            params.addBodyParameter("StartTime",startTime);
        }
        if(!TextUtils.isEmpty(endTime)){
            params.addBodyParameter("EndTime",endTime);
        }

        sendPost(params, new MyHttpRequestCallBack(HadSendMessageListActivity.this,ConstantUtils.GET_HAD_SEND_MESSAGE_LIST));
    }

    @Override
    public void onRequestDataFinished(boolean success, String result, int callType,String errorMsg) {
        super.onRequestDataFinished(success, result, callType,errorMsg);
        if(callType == ConstantUtils.GET_HAD_SEND_MESSAGE_LIST){
            if(isRefresh){
                if(success) {
                    // A refresh swaps in the new page whole, and refreshResult reports success or
                    // failure so the pull indicator ends.
                    List<HadSendedMessage> list = JSON.parseArray(result, HadSendedMessage.class);
                    hadSendMessageListAdapter.setNewData(list);
                    refreshResult(true);
                }else{
                    refreshResult(false);
                }
            }else if(isLoadMore){
                if(success) {
                    List<HadSendedMessage> list = JSON.parseArray(result, HadSendedMessage.class);
                    // An empty or missing page ends paging with loadMoreEnd; a non-empty one is
                    // appended and the footer is reset for the next page.
                    if(CheckUtils.listNotNull(list)) {
                        hadSendMessageListAdapter.addData(list);
                        hadSendMessageListAdapter.loadMoreComplete();
                    }else{
                        hadSendMessageListAdapter.loadMoreEnd();
                    }
                }else{
                    // Undoes the increment made by the load-more listener, so the retry asks for
                    // the same page.
                    currentPageNumber--;
                    hadSendMessageListAdapter.loadMoreFail();
                }
            }
        }
    }
}
