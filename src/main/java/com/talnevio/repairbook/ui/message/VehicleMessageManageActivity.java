/*
 * Lets the user filter a list of vehicles by plate text, remaining wash count and two date ranges,
 * remove a vehicle from that list, and send a chosen message type. Filter values live in fields
 * written by the date pickers, the number picker and the search button; doSearch reads them and
 * posts the list request. Every request goes through sendPost with a request code, and
 * onRequestDataFinished switches on that code to refill the list, confirm a send, or confirm a
 * delete and search again. vehicleListTotal is the one list the adapter displays, so each search
 * result replaces its contents in place.
 */
package com.talnevio.repairbook.ui.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.NumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.talnevio.repairbook.ui.view.ClearEditText;
import com.talnevio.repairbook.util.CalendarUtils;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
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

@ContentView(R.layout.vehicle_message_manage)
public class VehicleMessageManageActivity extends HttpRequestActivity {

    @ViewInject(value = R.id.titleBar_normal)
    TitleBar titleBar;
    @ViewInject(value = R.id.tv_start_time1)
    TextView tv_start_time1;
    @ViewInject(value = R.id.tv_end_time1)
    TextView tv_end_time1;
    @ViewInject(value = R.id.tv_start_time2)
    TextView tv_start_time2;
    @ViewInject(value = R.id.tv_end_time2)
    TextView tv_end_time2;
    @ViewInject(value = R.id.tv_surplus_wash_count)
    TextView tv_surplus_wash_count;
    @ViewInject(value = R.id.et_search_content)
    ClearEditText et_search_content;
    @ViewInject(value = R.id.recycle_view)
    RecyclerView recyclerView;
    @ViewInject(value = R.id.et_surplus_wash_count)
    ClearEditText et_surplus_wash_count;
    /**
     * The four date strings stay empty until a picker sets them, and doSearch skips empty ones, so
     * an unset date adds no date parameter to the request.
     */
    String startTime1 = "";
    String endTime1 = "";
    String startTime2 = "";
    String endTime2 = "";
    String searchContent = "";
    String selectedMessageType = "";
    /**
     * -1 means "no wash-count filter": doSearch only sends CarWashNumber when surplus is not -1.
     * Once the number picker or the search box sets it, nothing in this class sets it back to -1.
     */
    int surplus = -1;
    DatePicker startDatePicker1 = null;
    DatePicker endDatePicker1 = null;
    DatePicker startDatePicker2 = null;
    DatePicker endDatePicker2 = null;
    /**
     * messageType holds the labels shown to the user and messageValue the matching request values,
     * matched by index. Both arrays must keep the same length and order, because a picked index
     * from either picker is used directly on messageValue.
     */
    String[] messageType = new String[]{"洗车卡次数不足提醒", "保养到期提醒", "保险到期提醒"};
    String[] messageValue = new String[]{"SendWashCard", "SendMaintain", "SendInsurance"};

    CommonAdapter<Vehicle> recycleAdapter;
    /**
     * The adapter is built on this list object, so results are put in with clear and addAll rather
     * than by assigning a new list.
     */
    List<Vehicle> vehicleListTotal = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle("车主短信提醒");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // All four date pickers are built here, before any click, because clickEvent calls show()
        // on these fields directly.
        initStartTimePicker1();
        initEndTimePicker1();
        initStartTimePicker2();
        initEndTimePicker2();
        // The first search runs with every filter empty and surplus at -1, so the request carries
        // no filter parameters.
        doSearch(searchContent, startTime1, endTime1, startTime2, endTime2, surplus);
    }

    /**
     * Builds the start picker for the first date range, preselected to today. Its pick becomes
     * startTime1, which doSearch sends as StartTime.
     */
    private void initStartTimePicker1() {
        startDatePicker1 = new DatePicker(this);
        startDatePicker1.setCanceledOnTouchOutside(true);
        startDatePicker1.setUseWeight(true);
        startDatePicker1.setTextSize(20);
        startDatePicker1.setTopPadding(ConvertUtils.toPx(this, 10));
        startDatePicker1.setRangeEnd(2129, 10, 1);
        startDatePicker1.setRangeStart(2016, 8, 29);
        startDatePicker1.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentDay());
        startDatePicker1.setResetWhileWheel(false);
        startDatePicker1.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The parts are joined with dashes exactly as the picker passes them, e.g. year
                // "2020", month "03", day "05" gives "2020-03-05".
                startTime1 = year + "-" + month + "-" + day;
                tv_start_time1.setText(startTime1);
            }
        });
    }

    /**
     * Builds the end picker for the first date range, sent as EndTime. Its upper bound is set
     * differently from the start picker's.
     */
    private void initEndTimePicker1() {
        endDatePicker1 = new DatePicker(this);
        endDatePicker1.setCanceledOnTouchOutside(true);
        endDatePicker1.setUseWeight(true);
        endDatePicker1.setTextSize(20);
        endDatePicker1.setTopPadding(ConvertUtils.toPx(this, 10));
        endDatePicker1.setRangeEnd(2111, 1, 11);
        endDatePicker1.setRangeStart(2016, 8, 29);
        endDatePicker1.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentDay());
        endDatePicker1.setResetWhileWheel(false);
        endDatePicker1.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                endTime1 = year + "-" + month + "-" + day;
                tv_end_time1.setText(endTime1);
            }
        });
    }

    /**
     * Builds the start picker for the second date range; doSearch sends its value as
     * InsuranceStartTime rather than StartTime.
     */
    private void initStartTimePicker2() {
        startDatePicker2 = new DatePicker(this);
        startDatePicker2.setCanceledOnTouchOutside(true);
        startDatePicker2.setUseWeight(true);
        startDatePicker2.setTextSize(20);
        startDatePicker2.setTopPadding(ConvertUtils.toPx(this, 10));
        startDatePicker2.setRangeEnd(2129, 10, 1);
        startDatePicker2.setRangeStart(2016, 8, 29);
        startDatePicker2.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentDay());
        startDatePicker2.setResetWhileWheel(false);
        startDatePicker2.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                startTime2 = year + "-" + month + "-" + day;
                tv_start_time2.setText(startTime2);
            }
        });
    }

    /**
     * Builds the end picker for the second date range, sent as InsuranceEndTime.
     */
    private void initEndTimePicker2() {
        endDatePicker2 = new DatePicker(this);
        endDatePicker2.setCanceledOnTouchOutside(true);
        endDatePicker2.setUseWeight(true);
        endDatePicker2.setTextSize(20);
        endDatePicker2.setTopPadding(ConvertUtils.toPx(this, 10));
        endDatePicker2.setRangeEnd(2111, 1, 11);
        endDatePicker2.setRangeStart(2016, 8, 29);
        endDatePicker2.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentDay());
        endDatePicker2.setResetWhileWheel(false);
        endDatePicker2.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                endTime2 = year + "-" + month + "-" + day;
                tv_end_time2.setText(endTime2);
            }
        });
    }

    /**
     * A new number picker is built on every tap of the wash-count field. It offers whole numbers
     * from 0 to 30 and starts on 5.
     */
    private void initNumberPicker() {
        NumberPicker picker = new NumberPicker(this);
        picker.setCycleDisable(false);
        picker.setDividerVisible(false);
        picker.setOffset(3);// 偏移量
        picker.setTextSize(20);
        picker.setRange(0, 30, 1);//数字范围
        picker.setSelectedItem(5);
        picker.setLabel("次");
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                // Stores the pick in surplus so the next search filters on it. A non-empty
                // wash-count edit box will still override this value when the search button is
                // pressed.
                surplus = item.intValue();
                tv_surplus_wash_count.setText(surplus + "");
            }
        });
        picker.show();
    }

    /**
     * Shows the message types as a wheel with the second entry preselected. selectedMessageType
     * changes only when the user confirms a pick, through the listener below.
     */
    private void initMessageTypePicker() {
        OptionPicker picker = new OptionPicker(this, messageType);
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerRatio(0);
        picker.setSelectedIndex(1);
        picker.setCycleDisable(true);
        picker.setTextSize(20);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                selectedMessageType = messageValue[index];
            }
        });
        picker.show();
    }

    @Override
    protected void onRecycleRefresh() {
        super.onRecycleRefresh();
        doSearch(searchContent, startTime1, endTime1, startTime2, endTime2, surplus);
    }

    @Override
    public void onRequestDataFinished(boolean isOk, String jsonStr, int requestCode, String msg) {
        super.onRequestDataFinished(isOk, jsonStr, requestCode, msg);
        switch (requestCode) {
            case ConstantUtils.GET_VEHICLE_LIST_TO_MESSAGE:
                if (isOk) {
                    // The old list is cleared before parsing, so an empty or unusable result
                    // leaves the screen with no vehicles instead of stale rows.
                    vehicleListTotal.clear();
                    List<Vehicle> vehicleList = JSON.parseArray(jsonStr, Vehicle.class);
                    if (CheckUtils.listNotNull(vehicleList)) {
                        vehicleListTotal.addAll(vehicleList);
                        // The adapter is created and attached on the first non-empty result. After
                        // that, the same adapter is only told that the shared list has changed.
                        if (recycleAdapter == null) {
                            recyclerView.setAdapter(getAdapter(vehicleListTotal));
                        } else {
                            recycleAdapter.notifyDataSetChanged();
                        }
                    } else if (recycleAdapter != null) {
                        recycleAdapter.notifyDataSetChanged();
                    }
                    // refreshResult is given the request outcome on both branches, including an
                    // empty result counted as success.
                    refreshResult(true);
                } else {
                    refreshResult(false);
                }
                break;
            case ConstantUtils.SEND_MESSAGE_TO_VEHICLE:
                if (isOk) {
                    ToastUtils.showShort("发送成功");
                }
                break;
            case ConstantUtils.DELETE_VEHICLE_NOT_TO_MESSAGE:
                if (isOk) {
                    // A successful delete triggers a new search with the current filters, so the
                    // removed vehicle disappears from the list the server sends back.
                    doSearch(searchContent, startTime1, endTime1, startTime2, endTime2, surplus);
                    ToastUtils.showShort("已删除");
                }
                break;
        }
    }

    /**
     * Returns the adapter, creating it on the first call only; later calls return the existing
     * adapter even if another list is passed in.
     */
    public CommonAdapter<Vehicle> getAdapter(List<Vehicle> vehicleListTotal) {
        if (recycleAdapter == null) {
            recycleAdapter = new CommonAdapter<Vehicle>(this, R.layout.item_vehicle_message, vehicleListTotal) {
                @Override
                protected void convert(ViewHolder holder, Vehicle vehicle, int position) {
                    holder.setText(R.id.tv_vehicle_number, vehicle.getVehicleNumber());
                    holder.setText(R.id.tv_vehicle_color_brand, vehicle.getVehicleColorName() + " " + vehicle.getVehicleBrandName());
                    // This view is used as the delete button for the row: its text is replaced and
                    // its click sends the row vehicle's id to deleteMessageVehicle.
                    holder.setText(R.id.tv_vehicle_Wash_number, "删除");
                    // Insurance end and next maintenance times go through CheckUtils.getDate
                    // before display; the wash count is shown as "remaining N times" text.
                    holder.setText(R.id.tv_message_vehicle_next_insure, CheckUtils.getDate(vehicle.getInsuranceStopTime()));
                    holder.setText(R.id.tv_message_vehicle_next_maintain, CheckUtils.getDate(vehicle.getNextMaintainTime()));
                    holder.setText(R.id.tv_message_vehicle_count, "剩余：" + vehicle.getCarWashNumber() + "次");
                    holder.setOnClickListener(R.id.tv_vehicle_Wash_number, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMessageVehicle(vehicle.getId());
                        }
                    });
                }
            };
        }
        return recycleAdapter;
    }

    /**
     * xUtils binds this method as the click handler for each listed view id, and the switch sends
     * each id to its own action.
     */
    @Event(value = {R.id.btn_search, R.id.btn_send_message, R.id.tv_end_time1, R.id.tv_start_time1, R.id.tv_surplus_wash_count, R.id.tv_start_time2, R.id.tv_end_time2})
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_end_time1:
                endDatePicker1.show();
                break;
            case R.id.tv_start_time1:
                startDatePicker1.show();
                break;
            case R.id.tv_end_time2:
                endDatePicker2.show();
                break;
            case R.id.tv_start_time2:
                startDatePicker2.show();
                break;
            case R.id.tv_surplus_wash_count:
                initNumberPicker();
                break;
            case R.id.btn_search:
                // A number typed in the wash-count box replaces surplus before searching. An empty
                // box keeps whatever surplus held before.
                String surplusStr = CheckUtils.getEditTextValue(et_surplus_wash_count);
                if (!TextUtils.isEmpty(surplusStr)) {
                    try {
                        surplus = Integer.parseInt(surplusStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // Text that does not parse as an int shows a toast and returns early, so
                        // no search runs and surplus keeps its old value.
                        ToastUtils.showShort("剩余次数格式不正确");
                        return;
                    }
                }
                // Each search clears the chosen message type, so sending after a new search
                // requires choosing a type again.
                selectedMessageType = "";
                // The plate text is kept in searchContent so later refreshes and post-delete
                // searches reuse it.
                searchContent = CheckUtils.getEditTextValue(et_search_content);
                doSearch(searchContent, startTime1, endTime1, startTime2, endTime2, surplus);
                break;
            case R.id.btn_send_message:
                showSingleAlertDialog();
                break;
        }
    }

    /**
     * 提示选择短信内容
     */
    private void showSingleAlertDialog() {
        // Shows the message types as a single-choice list with nothing checked (index -1). Tapping
        // an item stores its request value at once; OK sends and Cancel only closes the dialog.
        AlertDialog.Builder singleChoiceDialog =
                new AlertDialog.Builder(this);
        singleChoiceDialog.setTitle("选择短信类型");
        singleChoiceDialog.setSingleChoiceItems(messageType,
                -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is stored before OK is pressed, so a type chosen earlier and
                        // not cleared by a search is still sent if the user presses OK without
                        // tapping an item.
                        selectedMessageType = messageValue[which];
                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendMessage();
                        dialog.dismiss();
                    }
                });
        singleChoiceDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        singleChoiceDialog.create();
        singleChoiceDialog.show();
    }


    /**
     * Adds each filter as a body parameter only when it is set: non-empty strings, and surplus
     * other than -1. The reply arrives in onRequestDataFinished under GET_VEHICLE_LIST_TO_MESSAGE.
     */
    private void doSearch(String vehicleNumber, String startTime1, String endTime1, String startTime2, String endTime2, int surplus) {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.GET_VEHICLE_LIST_TO_MESSAGE);
        if (!TextUtils.isEmpty(vehicleNumber)) {
            params.addBodyParameter("VehicleNumber", vehicleNumber);
        }
        if (surplus != -1) {
            params.addBodyParameter("CarWashNumber", surplus + "");
        }
        if (!TextUtils.isEmpty(startTime1)) {
            params.addBodyParameter("StartTime", startTime1);
        }
        if (!TextUtils.isEmpty(endTime1)) {
            params.addBodyParameter("EndTime", endTime1);
        }
        if (!TextUtils.isEmpty(startTime2)) {
            params.addBodyParameter("InsuranceStartTime", startTime2);
        }
        if (!TextUtils.isEmpty(endTime2)) {
            params.addBodyParameter("InsuranceEndTime", endTime2);
        }
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.GET_VEHICLE_LIST_TO_MESSAGE));
    }

    /**
     * Stops with a toast when no type is chosen. Otherwise it posts only the chosen type value as
     * MessageContent, with no vehicle ids or filter values.
     */
    private void sendMessage() {
        if (TextUtils.isEmpty(selectedMessageType)) {
            ToastUtils.showShort("请选择短信类型");
            return;
        }
        RequestParams params = HttpUtils.getDefaultRequestParams(API.SEND_MESSAGE_TO_VEHICLE);
        params.addBodyParameter("MessageContent", selectedMessageType);
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.SEND_MESSAGE_TO_VEHICLE));
    }

    /**
     * Posts the vehicle's id; on success onRequestDataFinished shows a toast and searches again.
     */
    private void deleteMessageVehicle(String vid) {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.DELETE_VEHICLE_NOT_TO_MESSAGE);
        params.addBodyParameter("VehicleId", vid);
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.DELETE_VEHICLE_NOT_TO_MESSAGE));
    }
}
