/*
 * Queries vehicle income totals for an optional month range and an income type, and lists one row
 * per returned entry. onCreate sets up the list, both year-month pickers and the type listener,
 * then sends a first request with no dates. Picking a month or switching the radio only updates
 * fields; the request that uses them is sent when the search button is tapped. The reply refills,
 * in place, one list that a lazily created adapter is bound to, so later replies only need a
 * data-changed notice.
 */
package com.talnevio.repairbook.ui.consume_recharge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.VehicleIncomeInfo;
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
public class IncomeTotal2Activity extends HttpRequestActivity {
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

    @ViewInject(R.id.rb_yes)
    RadioButton radioButtonYes;

    @ViewInject(R.id.rb_no)
    RadioButton radioButtonNo;

    @ViewInject(R.id.rg_income_type)
    RadioGroup radioGroup;

    /**
     * Sent as the IsAdmin parameter: 1 when rb_yes is checked and 2 for rb_no. It starts at 1, so
     * the first request uses 1 whatever the layout checks initially.
     */
    int isChargeCardIncome = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is shared with IncomeTotalActivity, which never touches this group; only this
        // screen makes the income-type choice visible.
        radioGroup.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        titleBar_normal.setTitle("收入查询");
        initStartTimePicker();
        initEndTimePicker();
        // Both dates are still empty here, so the first query carries only IsAdmin.
        getData(startTime, endTime);

        // Changing the selection only stores the value; the list is not reloaded until the next
        // search.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_no:
                        isChargeCardIncome = 2;
                        break;
                    case R.id.rb_yes:
                        isChargeCardIncome = 1;
                        break;
                }
            }
        });
    }

    private void initEndTimePicker() {
        endDatePicker = new DatePicker(this, DatePicker.YEAR_MONTH);
        endDatePicker.setCanceledOnTouchOutside(true);
        endDatePicker.setUseWeight(true);
        endDatePicker.setTopPadding(ConvertUtils.toPx(this, 10));
        // The end picker allows 2016-08-29 through 2111-01-11, a wider window than the start
        // picker's 2019-05-01 through 2029-10-01.
        endDatePicker.setRangeEnd(2111, 1, 11);
        endDatePicker.setRangeStart(2016, 8, 29);
        endDatePicker.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth() - 1);
        endDatePicker.setResetWhileWheel(false);
        endDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                // Builds the month by plain concatenation, e.g. year "2024" and month "05" give
                // "2024-05". The label shows the same text that will be sent as EndTime.
                endTime = year + "-" + month;
                tv_end_time.setText(endTime);
            }
        });

    }

    /**
     * Created in initEndTimePicker, which onCreate runs before the screen can take clicks, so the
     * show() call in btnSearchIncomeListener finds it set.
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
     * xUtils routes clicks on these three views to this private method. The time labels open their
     * pickers, and the button reruns the query with whatever has been picked.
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

    List<VehicleIncomeInfo> incomeInfoListTotal = new ArrayList<>();
    CommonAdapter commonAdapter = null;

    private void getData(String startTime, String endTime) {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.INCOME_TOTAL_VEHICLE);
        // The type goes out as text, "1" or "2".
        params.addBodyParameter("IsAdmin", "" + isChargeCardIncome);

        // An empty bound is left out of the request rather than sent as an empty string.
        if (!TextUtils.isEmpty(startTime)) {
            params.addBodyParameter("StartTime", startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            params.addBodyParameter("EndTime", endTime);
        }
        // Request code 2 must match the case in onRequestDataFinished; it is the only code this
        // screen sends.
        sendPost(params, new MyHttpRequestCallBack(this, 2));

    }

    @Override
    public void onRequestDataFinished(boolean success, String result, int requestCode, String msg) {
        super.onRequestDataFinished(success, result, requestCode, msg);
        switch (requestCode) {
            case 2:
                if (success) {
                    // Cleared before parsing so each successful reply replaces the previous rows
                    // instead of adding to them. A failed reply skips this and keeps the old rows
                    // on screen.
                    incomeInfoListTotal.clear();
                    List<VehicleIncomeInfo> incomeInfoList = JSON.parseArray(result, VehicleIncomeInfo.class);
                    if (CheckUtils.listNotNull(incomeInfoList)) {
                        incomeInfoListTotal.addAll(incomeInfoList);
                        // The adapter is built on the first non-empty reply and keeps a reference
                        // to incomeInfoListTotal. The list must therefore be refilled in place
                        // rather than reassigned, or notifyDataSetChanged would show stale data.
                        if (commonAdapter == null) {
                            commonAdapter = new CommonAdapter<VehicleIncomeInfo>(this, R.layout.item_vehicle_total_income, incomeInfoListTotal) {

                                @Override
                                protected void convert(ViewHolder holder, VehicleIncomeInfo vehicleIncomeInfo, int position) {

                                    // Falls back to the row number when the entry has no type.
                                    holder.setText(R.id.item_vehicle_type, TextUtils.isEmpty(vehicleIncomeInfo.getType())?vehicleIncomeInfo.getRownumber():vehicleIncomeInfo.getType());

                                    // The amount is shown with a 元 suffix, and the number itself
                                    // is not reformatted.
                                    holder.setText(R.id.item_vehicle_money, vehicleIncomeInfo.getMoney()+"元");
                                    holder.setText(R.id.item_vehicle_number, vehicleIncomeInfo.getVehicleNumber());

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
                }
                break;

        }
    }
}
