/*
 * Queries income totals for an optional month range and lists the returned entries, each showing
 * maintenance, wash and selected-period amounts. onCreate wires the list and both year-month
 * pickers and sends a first request with no dates. Later requests go out only from the search
 * button, using the months chosen in the pickers. The reply clears and refills, in place, one list
 * that a lazily created adapter is bound to. A failed reply also clears it, so an error empties
 * the screen instead of keeping old rows.
 */
package com.talnevio.repairbook.ui.consume_recharge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.IncomeInfo;
import com.talnevio.repairbook.util.CalendarUtils;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.TitleBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_income_total)
public class IncomeTotalActivity extends HttpRequestActivity {
    @ViewInject(R.id.recycle_view)
    RecyclerView recyclerView;

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar_normal;

    @ViewInject(R.id.tv_end_time)
    TextView tv_end_time;
    @ViewInject(R.id.tv_start_time)
    TextView tv_start_time;

    private String startTime = "";
    private String endTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        titleBar_normal.setTitle("收入查询");
        initStartTimePicker();
        initEndTimePicker();
        // Both dates are empty at this point, so the first query carries no range parameters.
        getData(startTime, endTime);
    }

    private void initEndTimePicker() {
        endDatePicker = new DatePicker(this, DatePicker.YEAR_MONTH);
        endDatePicker.setCanceledOnTouchOutside(true);
        endDatePicker.setUseWeight(true);
        endDatePicker.setTopPadding(ConvertUtils.toPx(this, 10));
        // The end picker allows 2016-08-29 through 2111-01-11, while the start picker allows only
        // 2019-05-01 through 2029-10-01.
        endDatePicker.setRangeEnd(2111, 1, 11);
        endDatePicker.setRangeStart(2016, 8, 29);
        endDatePicker.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth() - 1);
        endDatePicker.setResetWhileWheel(false);
        endDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                // For example, year "2024" and month "05" give "2024-05", the same text later
                // posted as EndTime. Picking a month does not trigger a query.
                endTime = year + "-" + month;
                tv_end_time.setText(endTime);
            }
        });

    }

    /**
     * Assigned in initEndTimePicker during onCreate; btnSearchIncomeListener calls show() on it
     * when the end label is tapped.
     */
    DatePicker endDatePicker = null;

    private void initStartTimePicker() {

        startDatepicker = new DatePicker(this, DatePicker.YEAR_MONTH);
        startDatepicker.setRangeStart(2019, 5, 1);
        startDatepicker.setRangeEnd(2029, 10, 1);
        startDatepicker.setTextSize(20);
        startDatepicker.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth() - 1);
        startDatepicker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                startTime = year + "-" + month;
                tv_start_time.setText(startTime);
            }
        });

    }

    DatePicker startDatepicker = null;

    /**
     * xUtils routes clicks on the search button and both time labels to this private method.
     */
    @Event(value = {R.id.btn_search, R.id.tv_end_time, R.id.tv_start_time})
    private void btnSearchIncomeListener(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                getData(startTime, endTime);
                break;
            case R.id.tv_end_time:
                endDatePicker.show();
                break;
            case R.id.tv_start_time:
                startDatepicker.show();
                break;
        }
    }

    List<IncomeInfo> incomeInfoListTotal = new ArrayList<>();
    CommonAdapter commonAdapter = null;

    private void getData(String startTime, String endTime) {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.INCOME_TOTAL);
        // Each bound is sent only when picked, so either end of the range can be left open.
        if (!TextUtils.isEmpty(startTime)) {
            params.addBodyParameter("StartTime", startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            params.addBodyParameter("EndTime", endTime);
        }
        // Request code 2 ties the reply to the only case handled in onRequestDataFinished.
        sendPost(params, new MyHttpRequestCallBack(this, 2));

    }

    @Override
    public void onRequestDataFinished(boolean success, String result, int requestCode, String msg) {
        super.onRequestDataFinished(success, result, requestCode, msg);
        switch (requestCode) {
            case 2:
                if (success) {
                    // Clearing first makes each successful reply replace the rows instead of
                    // appending to them.
                    incomeInfoListTotal.clear();
                    List<IncomeInfo> incomeInfoList = JSON.parseArray(result, IncomeInfo.class);
                    // Rows are added only when the parsed list has entries; otherwise the
                    // now-empty list is shown through an existing adapter.
                    if (CheckUtils.listNotNull(incomeInfoList) && incomeInfoList.size() > 0) {
                        incomeInfoListTotal.addAll(incomeInfoList);
                        // Built once on the first non-empty reply and bound to
                        // incomeInfoListTotal, so later replies must refill that same list object
                        // for notifyDataSetChanged to show them.
                        if (commonAdapter == null) {
                            commonAdapter = new CommonAdapter<IncomeInfo>(this, R.layout.item_total_income, incomeInfoListTotal) {

                                @Override
                                protected void convert(ViewHolder holder, IncomeInfo incomeInfoAll, int position) {
                                    // Each of the three amounts shows "无" when the server sends it
                                    // empty, and otherwise the value followed by "元".
                                    holder.setText(R.id.tv_total_month_maintain_income, TextUtils.isEmpty(incomeInfoAll.getMaintainMoneyCount()) ? "无" : incomeInfoAll.getMaintainMoneyCount() + "元");

                                    holder.setText(R.id.tv_total_month_wash_income, TextUtils.isEmpty(incomeInfoAll.getCarsWashMoneyCount()) ? "无" : incomeInfoAll.getCarsWashMoneyCount() + "元");

                                    holder.setText(R.id.tv_select_month_maintain_income, !TextUtils.isEmpty(incomeInfoAll.getMoneyCount()) ? incomeInfoAll.getMoneyCount() + "元" : "无");
                                }
                            };
                            recyclerView.setAdapter(commonAdapter);

                        } else {
                            commonAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (commonAdapter != null) {
                            commonAdapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    // A failed query clears the rows too, so the list never mixes an old result
                    // with a failed search.
                    if (incomeInfoListTotal != null){
                        incomeInfoListTotal.clear();

                    }
                    if (commonAdapter != null) {
                        commonAdapter.notifyDataSetChanged();
                    }
                }
                break;

        }
    }
}
