/*
 * Lists all vehicles through one unpaged GET_VEHICLE_LIST request. The list reloads on every
 * onResume, on pull-to-refresh, after a successful delete and on a Vehicle event with code 1. Each
 * successful reply empties vehicleList and refills it. The adapter built once in getAdapter shows
 * that same list, so notifyDataSetChanged is enough afterwards. Row buttons open the edit, repair,
 * recharge and consume screens or post a delete, and the scan icon hands the current list to
 * CarORCActivity so a scanned number can be matched against it.
 */
package com.talnevio.repairbook.ui.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.talnevio.repairbook.ui.consume_recharge.AddConsumeRechargeActivity;
import com.talnevio.repairbook.ui.repair.AddAndEditRepairActivity;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.vehicle_list_main)
public class VehicleListManageActivity extends HttpRequestActivity {


    @ViewInject(R.id.ic_back_custom)
    ImageView imageViewBack;

    @ViewInject(R.id.recycle_view)
    RecyclerView recyclerView;

    /**
     * Built lazily by getAdapter when the first non-empty list arrives. Until then the
     * RecyclerView has no adapter.
     */
    CommonAdapter<Vehicle> recycleAdapter;
    /**
     * Every shown call to getData sets this to true first and nothing here resets it, so each
     * successful list reply replaces the list rather than appending.
     */
    boolean isRefresh = false;

    /**
     * Handed to the adapter as its data, so changes here show after notifyDataSetChanged. Also
     * passed to the scanner as its match list.
     */
    List<Vehicle> vehicleList = new ArrayList<>();


    /**
     * xUtils routes clicks on these three view ids to this method.
     */
    @Event({R.id.et_vehicle_search, R.id.ic_back_custom, R.id.iv_scan})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.et_vehicle_search:
                ActivityUtils.startActivity(VehicleSearchActivity.class);
                break;
            case R.id.ic_back_custom:
                finish();
                break;
            case R.id.iv_scan:
                if (vehicleList == null) {
                    addVehicle(null);
                } else {
                    Intent intent = new Intent(this, CarORCActivity.class);
                    // The list goes as a Serializable extra (ArrayList is Serializable), so the
                    // scanner gets the vehicles loaded at this moment. A scan before the first
                    // reply gets an empty list and sends every number to the add screen.
                    intent.putExtra("vehicleList", (Serializable) vehicleList);
                    startActivity(intent);
                }
                break;
        }
    }


    public void clickBack(View view) {
        finish();
    }

    /**
     * The view argument is not read, which is why btnClick can pass null.
     */
    public void addVehicle(View view) {
        ActivityUtils.startActivity(AddAndEditVehicleActivity.class);
    }

    @Override
    protected void onRecycleRefresh() {
        super.onRecycleRefresh();
        isRefresh = true;
        getData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不隐藏返回健
        imageViewBack.setVisibility(View.VISIBLE);
        // Only the layout manager is set here. The first list request comes from onResume, which
        // follows onCreate.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, including from the edit, repair and recharge
        // screens opened by the rows.
        isRefresh = true;
        getData();
    }

    private void getData() {
        RequestParams rp = HttpUtils.getDefaultRequestParams(API.GET_VEHICLE_LIST);
        sendPost(rp, new MyHttpRequestCallBack(this, ConstantUtils.REQUEST_VEHICLE_LIST));
    }

    @Override
    public void onRequestDataFinished(boolean isSuc, String result, int requestCode, String msg) {
        super.onRequestDataFinished(isSuc, result, requestCode, msg);
        if (requestCode == ConstantUtils.REQUEST_VEHICLE_LIST) {
            // A failed list request keeps the current rows and does not call refreshResult.
            if (isSuc) {
                List<Vehicle> vehicles = JSON.parseArray(result, Vehicle.class);
                // Clearing comes before the empty check, so an empty reply still empties the shown
                // list.
                if (isRefresh) {
                    vehicleList.clear();
                    refreshResult(true);
                }
                if (CheckUtils.listNotNull(vehicles)) {
                    vehicleList.addAll(vehicles);
                    // On the first non-empty reply the adapter built over vehicleList is attached.
                    // Later replies only need a notify, since the adapter holds the same list
                    // object.
                    if (recycleAdapter == null) {
                        recyclerView.setAdapter(getAdapter(vehicleList));
                    } else {
                        recycleAdapter.notifyDataSetChanged();
                    }
                } else if (recycleAdapter != null) {
                    // Covers a reply with no vehicles after the list was cleared, so the emptied
                    // list is redrawn.
                    recycleAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == ConstantUtils.DELETE_VEHICLE) {  //删除车辆返回
            // A failed delete shows nothing and keeps the list as it is.
            if (isSuc) {
                ToastUtils.showShort("删除成功！");
                isRefresh = true;
                getData();
            }
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        // Returning true opts this activity in to the base class's event registration, through
        // which receiveEvent is called.
        return true;
    }

    @Override
    protected void receiveEvent(com.talnevio.repairbook.util.Event event) {
        super.receiveEvent(event);
        // The event's data is compared by reference with the Vehicle class object. Other events
        // and codes are ignored.
        if (event.getData() == Vehicle.class) {
            if (event.getCode() == 1) {
                isRefresh = true;
                getData();
            }
        }
    }

    public CommonAdapter<Vehicle> getAdapter(List<Vehicle> datas) {
        if (recycleAdapter == null) {
            // Created once; later calls return the same adapter and ignore datas.
            recycleAdapter = new CommonAdapter<Vehicle>(this, R.layout.item_vehicle, datas) {
                @Override
                protected void convert(ViewHolder holder, final Vehicle vehicle, int position) {
                    holder.setText(R.id.tv_vehicle_number, vehicle.getVehicleNumber());
                    String color_brand = vehicle.getVehicleColorName() + " " + vehicle.getVehicleBrandName();
                    holder.setText(R.id.tv_vehicle_color_brand, color_brand);
                    holder.setText(R.id.tv_vehicle_Wash_number, "剩余：" + vehicle.getCarWashNumber() + "次");
                    holder.setOnClickListener(R.id.btn_edit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(VehicleListManageActivity.this, AddAndEditVehicleActivity.class);
                            intent.putExtra("add", false);
                            intent.putExtra("vehicle", vehicle);
                            startActivity(intent);
                        }
                    });
                    //删除
                    holder.setOnClickListener(R.id.tv_delete_linked_man, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The list reloads only after the server reports success, in the
                            // DELETE_VEHICLE branch.
                            deleteVehicle(vehicle.getId());
                        }
                    });
                    holder.setOnClickListener(R.id.btn_repair, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(VehicleListManageActivity.this, AddAndEditRepairActivity.class);
                            intent.putExtra("add", true);
                            intent.putExtra("vehicle", vehicle);
                            startActivity(intent);
                        }
                    });
                    holder.setOnClickListener(R.id.btn_recharge, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(VehicleListManageActivity.this, AddConsumeRechargeActivity.class);
                            intent.putExtra("isConsume", false);
                            intent.putExtra("vehicle", vehicle);
                            startActivity(intent);
                        }
                    });
                    holder.setOnClickListener(R.id.btn_consume, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(VehicleListManageActivity.this, AddConsumeRechargeActivity.class);
                            intent.putExtra("isConsume", true);
                            intent.putExtra("vehicle", vehicle);
                            startActivity(intent);
                        }
                    });
                }
            };
        }
        return recycleAdapter;
    }


    //删除车辆
    private void deleteVehicle(String id) {
        // Posts the id as "VehicleId" under request code DELETE_VEHICLE, which
        // onRequestDataFinished answers with a toast and a reload.
        RequestParams rp = HttpUtils.getDefaultRequestParams(API.DELETE_VEHICLE);
        rp.addBodyParameter("VehicleId", id);
        sendPost(rp, new MyHttpRequestCallBack(this, ConstantUtils.DELETE_VEHICLE));
    }
}
