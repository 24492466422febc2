/*
 * Searches vehicles by number text and an optional start and end date, then lists the matches with
 * edit, delete, repair, recharge and consume actions per row. onCreate builds both date pickers
 * and, when a "vn" extra is present, runs the first search at once. Every search goes through
 * doSearch, which posts the current filters tagged REQUEST_VEHICLE_LIST. onRequestDataFinished
 * sends each reply on by its request code. The fields searchContent, startTime and endTime hold
 * the filters, so a delete, a matching event-bus event or pull-to-refresh each repeat the last
 * query unchanged.
 */
package com.talnevio.repairbook.ui.vehicle;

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
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.talnevio.repairbook.ui.consume_recharge.AddConsumeRechargeActivity;
import com.talnevio.repairbook.ui.repair.AddAndEditRepairActivity;
import com.talnevio.repairbook.ui.view.ClearEditText;
import com.talnevio.repairbook.util.CalendarUtils;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.Event;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.TitleBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.vehicle_search)
public class VehicleSearchActivity extends HttpRequestActivity {

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;
    @ViewInject(R.id.recycle_view)
    RecyclerView recyclerView;
    /**
     * Set by onRecycleRefresh; when a list reply arrives, it makes the handler call refreshResult
     * before the rows are processed.
     */
    boolean isRefresh = false;
    @ViewInject(R.id.layout_search)
    LinearLayout layoutSearch;
    @ViewInject(R.id.et_search_content)
    ClearEditText et_search_content;
    @ViewInject(R.id.tv_start_time)
    TextView tv_start_time;
    @ViewInject(R.id.tv_end_time)
    TextView tv_end_time;

    /**
     * An empty string means "no filter": doSearch leaves the matching body parameter out.
     */
    String startTime = "";
    String endTime = "";
    String searchContent = "";
    /**
     * Both pickers are built in onCreate, so they exist before any tap on a time field calls
     * show().
     */
    DatePicker endDatePicker = null;
    DatePicker startDatePicker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle("车辆筛选");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initStartTimePicker();
        initEndTimePicker();
        // Here only the number filter can be set, because the dates are still empty, so the first
        // request carries just VehicleNumber.
        String vehicleNumber = getIntent().getStringExtra("vn");
        if(!TextUtils.isEmpty(vehicleNumber)){
            searchContent = vehicleNumber;
            et_search_content.setText(vehicleNumber);
            doSearch(searchContent,startTime,endTime);
        }
    }
    private void initEndTimePicker() {
        //结束时间；
        endDatePicker = new DatePicker(this);
        endDatePicker.setCanceledOnTouchOutside(true);
        endDatePicker.setUseWeight(true);
        endDatePicker.setTopPadding(ConvertUtils.toPx(this, 10));
        endDatePicker.setRangeEnd(2111, 1, 11);
        endDatePicker.setRangeStart(2016, 8, 29);
        // Opens on today's date. Nothing is stored in endTime until the user confirms a pick.
        endDatePicker.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentDay());
        endDatePicker.setResetWhileWheel(false);
        endDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The year, month and day strings are joined with hyphens. Picking a date only
                // updates the field and label; a new search waits for the search button.
                endTime = year+"-"+month+"-"+day;
                tv_end_time.setText(endTime);
            }
        });
    }

    private void initStartTimePicker() {
        //开始时间；
        startDatePicker = new DatePicker(this);
        startDatePicker.setCanceledOnTouchOutside(true);
        startDatePicker.setUseWeight(true);
        startDatePicker.setTopPadding(ConvertUtils.toPx(this, 10));
        startDatePicker.setRangeEnd(2111, 1, 11);
        startDatePicker.setRangeStart(2016, 8, 29);
        // Same setup as the end picker. The two pickers are independent, so nothing here checks
        // that the start comes before the end.
        startDatePicker.setSelectedItem(CalendarUtils.getCurrentYear(), CalendarUtils.getCurrentMonth(), CalendarUtils.getCurrentDay());
        startDatePicker.setResetWhileWheel(false);
        startDatePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                startTime = year+"-"+month+"-"+day;
                tv_start_time.setText(startTime);
            }
        });
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void receiveEvent(Event event) {
        super.receiveEvent(event);
        // Only events whose data is Vehicle.class and whose code is 1 trigger a new search with
        // the stored filters; any other event is left to the superclass.
        if (event.getData() == Vehicle.class && event.getCode() == 1) {
            doSearch(searchContent,startTime,endTime);
        }

    }

    @Override
    protected void onRecycleRefresh() {
        super.onRecycleRefresh();
        isRefresh = true;
        // Reuses the stored filters, so a refresh repeats the last query and does not read the
        // edit box again.
        doSearch(searchContent,startTime,endTime);
    }

    /**
     * 网络请求回调；
     */
    @Override
    public void onRequestDataFinished(boolean isSuccess, String result, int requestCode, String msg) {
        super.onRequestDataFinished(isSuccess, result, requestCode, msg);

        // requestCode is the constant given to MyHttpRequestCallBack in doSearch or deleteVehicle,
        // which routes the reply to the right case.
        switch (requestCode) {
            case ConstantUtils.DELETE_VEHICLE:
                if (isSuccess) {
                    //删除车辆成功
                    ToastUtils.showShort("删除成功！");
                    // After a successful delete, the list is loaded again with the same filters so
                    // the removed row disappears. A failed delete does nothing here.
                    doSearch(searchContent,startTime,endTime);
                }
                break;
            case ConstantUtils.REQUEST_VEHICLE_LIST:
                //搜索车辆
                if (isRefresh) {
                    // Called whether or not the request succeeded, so the refresh is ended in both
                    // cases.
                    refreshResult(isSuccess);
                }
                //处理车辆列表；
                if (isSuccess) {
                    List<Vehicle> list = JSON.parseArray(result, Vehicle.class);
                    // Clearing first makes each result replace the old rows instead of adding to
                    // them. vehicleList is the same list the adapter was built on, so a notify is
                    // enough to redraw.
                    vehicleList.clear();
                    if (CheckUtils.listNotNull(list)) {
                        vehicleList.addAll(list);
                        // The adapter is created on the first non-empty result. If the first
                        // result is empty, there is no adapter yet and nothing is shown.
                        if (recycleAdapter == null) {
                            recyclerView.setAdapter(getAdapter(vehicleList));
                        } else {
                            recycleAdapter.notifyDataSetChanged();
                        }
                    } else if (recycleAdapter != null) {
                        recycleAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure, rows already on screen are cleared so old results are not shown
                    // as current.
                    if (null != recycleAdapter) {
                        vehicleList.clear();
                        recycleAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    //点击事件
    @org.xutils.view.annotation.Event({R.id.tv_end_time, R.id.tv_start_time, R.id.btn_search, 2131296744, 2131296711})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_start_time:
                startDatePicker.show();
                break;
            case R.id.tv_end_time:
                endDatePicker.show();
                break;
            case R.id.btn_search:
                // Stores the edit-box text in searchContent, so later refreshes, deletes and
                // events reuse it along with the chosen dates.
                searchContent = CheckUtils.getEditTextValue(et_search_content);
                doSearch(searchContent,startTime,endTime);
                break;
        }
    }
    /**
     * Adds each filter only when it is non-empty. For example, vn "A12" with no dates sends just
     * VehicleNumber=A12, and setting only the end date adds EndTime alone.
     */
    private void doSearch(String vn,String startTime,String endTime) {
        RequestParams requestParams = HttpUtils.getDefaultRequestParams(API.GET_VEHICLE_LIST);
        if(!TextUtils.isEmpty(vn)){
            requestParams.addBodyParameter("VehicleNumber", vn);
        }
        if(!TextUtils.isEmpty(startTime)){
            requestParams.addBodyParameter("StartTime", startTime);
        }
        if(!TextUtils.isEmpty(endTime)){
            requestParams.addBodyParameter("EndTime", endTime);
        }
        sendPost(requestParams, new MyHttpRequestCallBack(VehicleSearchActivity.this, ConstantUtils.REQUEST_VEHICLE_LIST));
    }

    /**
     * Built lazily by getAdapter on the first non-empty result and kept for the life of the
     * screen. vehicleList is its backing data.
     */
    CommonAdapter<Vehicle> recycleAdapter;
    List<Vehicle> vehicleList = new ArrayList<>();

    public CommonAdapter<Vehicle> getAdapter(List<Vehicle> vehicles) {
        // Returns the existing adapter on later calls, so the vehicles argument only matters the
        // first time.
        if (recycleAdapter == null) {
            recycleAdapter = new CommonAdapter<Vehicle>(this, R.layout.item_vehicle, vehicles) {
                @Override
                protected void convert(ViewHolder holder, final Vehicle vehicle, int position) {
                    holder.setText(R.id.tv_vehicle_number, vehicle.getVehicleNumber());
                    // Shows the color name and brand name separated by one space.
                    holder.setText(R.id.tv_vehicle_color_brand, vehicle.getVehicleColorName()+" "+vehicle.getVehicleBrandName());
                    // Shows the remaining wash count as "剩余：N次".
                    holder.setText(R.id.tv_vehicle_Wash_number, "剩余："+vehicle.getCarWashNumber()+"次");

                    holder.setOnClickListener(R.id.btn_edit, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the vehicle editor in edit mode (add=false) with this row's
                            // vehicle. Passing the vehicle object as an extra requires Vehicle to
                            // be Serializable or Parcelable.
                            startActivity(new Intent(VehicleSearchActivity.this, AddAndEditVehicleActivity.class).putExtra("add", false).putExtra("vehicle",vehicle));
                        }
                    });

                    holder.setOnClickListener(R.id.tv_delete_linked_man, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends the delete request straight away, with no confirmation. The
                            // reply is handled in the DELETE_VEHICLE case.
                            deleteVehicle(vehicle.getId());
                        }
                    });

                    holder.setOnClickListener(R.id.btn_repair, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the repair screen in add mode, already linked to this vehicle.
                            startActivity(new Intent(VehicleSearchActivity.this, AddAndEditRepairActivity.class).putExtra("add", true).putExtra("vehicle", vehicle));
                        }
                    });

                    holder.setOnClickListener(R.id.btn_recharge, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Recharge and consume open the same screen; only the isConsume flag
                            // differs (false here, true below).
                            startActivity(new Intent(VehicleSearchActivity.this, AddConsumeRechargeActivity.class).putExtra("isConsume", false).putExtra("vehicle", vehicle));
                        }
                    });

                    holder.setOnClickListener(R.id.btn_consume, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(VehicleSearchActivity.this, AddConsumeRechargeActivity.class).putExtra("isConsume", true).putExtra("vehicle", vehicle));
                        }
                    });
                }
            };
        }
        return recycleAdapter;
    }

    /**
     * 删除车辆；
     *
     * @param vehicleId
     */
    private void deleteVehicle(String vehicleId) {
        // The vehicle's id is sent as VehicleId. The callback tag DELETE_VEHICLE is what triggers
        // the list reload on success.
        RequestParams requestParams = HttpUtils.getDefaultRequestParams(API.DELETE_VEHICLE);
        requestParams.addBodyParameter("VehicleId", vehicleId);
        sendPost(requestParams, new MyHttpRequestCallBack(VehicleSearchActivity.this, ConstantUtils.DELETE_VEHICLE));
    }

}
