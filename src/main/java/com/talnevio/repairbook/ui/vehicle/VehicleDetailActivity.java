/*
 * Shows one vehicle's details in two stages. Fields carried by the optional "vehicle" extra are
 * filled at once by initView: plate, colour and brand, wash count, next maintenance date and
 * mileage, and insurance end. The client name, phone and remark come only from a
 * GET_VEHICLE_DETAIL post keyed by the "id" extra, whose reply arrives in onRequestDataFinished.
 */
package com.talnevio.repairbook.ui.vehicle;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.TitleBar;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.vehicle_detail)
public class VehicleDetailActivity extends HttpRequestActivity {

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;
    @ViewInject(R.id.tv_vehicle_number)
    TextView tv_vehicle_number;
    @ViewInject(R.id.tv_vehicle_color_brand)
    TextView tv_vehicle_color_brand;
    @ViewInject(R.id.tv_vehicle_Wash_number)
    TextView tv_vehicle_Wash_number;
    @ViewInject(R.id.tv_vehicle_client_nex_day_by)
    TextView tv_vehicle_client_nex_day_by;
    @ViewInject(R.id.tv_vehicle_client_nex_day_km)
    TextView tv_vehicle_client_nex_day_km;
    @ViewInject(R.id.tv_vehicle_client_next_day_bx)
    TextView tv_vehicle_client_next_day_bx;

    @ViewInject(R.id.tv_vehicle_client_name)
    TextView tv_vehicle_client_name;
    @ViewInject(R.id.tv_vehicle_client_phone)
    TextView tv_vehicle_client_phone;
    @ViewInject(R.id.tv_vehicle_client_note)
    TextView tv_vehicle_client_note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is sent even when the "vehicle" extra is absent, and in that case only the client
        // section gets filled.
        String vehicleId = getIntent().getStringExtra("id");
        titleBar.setTitle("维修详情");
        Vehicle vehicle = (Vehicle) getIntent().getSerializableExtra("vehicle");
        if (vehicle != null) {
            //UI显示
            initView(vehicle);
        }
        //HTTP请求
        getData(vehicleId);
    }

    private void initView(Vehicle vehicle) {
        tv_vehicle_number.setText(vehicle.getVehicleNumber());
        String color_brand = vehicle.getVehicleColorName() + " " + vehicle.getVehicleBrandName();
        tv_vehicle_color_brand.setText(color_brand);
        // Example: a wash count of 3 shows "剩余：3次", and a next-maintenance mileage of 5000 shows
        // "5000KM".
        tv_vehicle_Wash_number.setText("剩余：" + vehicle.getCarWashNumber() + "次");
        tv_vehicle_client_nex_day_by.setText(vehicle.getNextMaintainTime());
        tv_vehicle_client_nex_day_km.setText(vehicle.getNextMaintainKM() + "KM");
        tv_vehicle_client_next_day_bx.setText(vehicle.getInsuranceStopTime());
    }


    private void getData(String vehicleId) {
        RequestParams rp = HttpUtils.getDefaultRequestParams(API.GET_VEHICLE_DETAIL);
        // Posted as a body field named "VehicleId". The request code lets onRequestDataFinished
        // tell this reply apart from others.
        rp.addBodyParameter("VehicleId", vehicleId);
        sendPost(rp, new MyHttpRequestCallBack(this, ConstantUtils.REQUEST_VEHICLE_DETAIL));
    }

    @Override
    public void onRequestDataFinished(boolean isSuc, String result, int requestCode, String msg) {
        super.onRequestDataFinished(isSuc, result, requestCode, msg);
        // Other request codes and failed requests leave the client fields untouched.
        if (requestCode == ConstantUtils.REQUEST_VEHICLE_DETAIL && isSuc) {
            //获取成功
            List<Vehicle> vehicleDetail = JSON.parseArray(result, Vehicle.class);
            // The reply is parsed as a JSON array and only its first vehicle is used. A null or
            // empty array changes nothing.
            if (vehicleDetail != null && vehicleDetail.size() > 0) {
                Vehicle v = vehicleDetail.get(0);
                if (v != null) {
                    tv_vehicle_client_name.setText(v.getClientName());
                    tv_vehicle_client_phone.setText(v.getClientPhone());
                    tv_vehicle_client_note.setText(v.getRemark());
                }
            }
        }
    }
}
