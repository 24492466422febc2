/*
 * Lets the user record either a consume or a recharge for one vehicle and posts it to the server.
 * onCreate reads the mode flag and the vehicle from the launching intent and fills the header from
 * that vehicle. It then requests the vehicle detail, whose reply only refreshes the remark line.
 * Submitting validates the fields and sends the record. Both replies come back through
 * onRequestDataFinished, told apart by their request codes, and the mode flag set in onCreate
 * drives the title, the money field's visibility, the validation, the posted type and the toast
 * text.
 */
package com.talnevio.repairbook.ui.consume_recharge;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.Event;
import com.talnevio.repairbook.util.EventBusUtil;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.acitivty_recharge)
public class AddConsumeRechargeActivity extends HttpRequestActivity {

    @ViewInject(R.id.tv_vehicle_number)
    TextView tv_vehicle_number;
    @ViewInject(R.id.tv_vehicle_color_brand)
    TextView tv_vehicle_color_brand;
    @ViewInject(R.id.tv_vehicle_Wash_number)
    TextView tv_vehicle_Wash_number;
    @ViewInject(R.id.layout_vehicle_info)
    LinearLayout layout_vehicle_info;
    @ViewInject(R.id.et_consume_recharge_money)
    EditText et_consume_recharge_money;
    @ViewInject(R.id.et_consume_recharge_count)
    EditText et_consume_recharge_count;
    @ViewInject(R.id.et_consume_recharge_remarks)
    EditText et_consume_recharge_remarks;
    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBarRecharge;
    @ViewInject(R.id.layout_money)
    LinearLayout layout_money;


    /**
     * Filled by initVehicle; if the intent carries no vehicle it stays empty and is still posted
     * as VehicleId.
     */
    private String vehicleId="";

    /**
     * Passed to the record list opened from the title bar's right button; it stays empty when no
     * vehicle came in the intent.
     */
    private String VehicleNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, since every later title, visibility and request decision in this activity
        // depends on it; the default true means a missing extra opens the consume mode.
        isConsume = getIntent().getBooleanExtra("isConsume", true);
        Vehicle vehicle = (Vehicle) getIntent().getSerializableExtra("vehicle");
        tv_vehicle_Wash_number.setTextSize(12);
        // Without a vehicle the header keeps its layout defaults and no detail request is sent.
        if (vehicle != null){
            VehicleNumber = vehicle.getVehicleNumber();
            initVehicle(vehicle);
            getVehicleDetail(vehicle.getId());
        }
        titleBarRecharge.setTitle(isConsume ? "消费" : "充值");
        // Consume records carry no amount, so the money field is hidden in that mode.
        layout_money.setVisibility(isConsume ? View.GONE : View.VISIBLE);

        titleBarRecharge.setRightTitle("记录");

        titleBarRecharge.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                // Opens the record list with the same mode label and the current vehicle number.
                Intent intent = new Intent(AddConsumeRechargeActivity.this,RechargeOrConsumeListManageActivity.class);
                intent.putExtra("type",isConsume ? "消费" : "充值");
                intent.putExtra("VehicleNumber",VehicleNumber);
                startActivity(intent);
            }
        });

    }

    private void getVehicleDetail(String vehicleId) {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.GET_VEHICLE_DETAIL);
        params.addBodyParameter("VehicleId", vehicleId);
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.GET_VEHICLE_DETAIL));
    }

    private void initVehicle(Vehicle vehicle) {
        vehicleId = vehicle.getId();
        // View.setPadding takes pixels, so these are raw pixel values.
        layout_vehicle_info.setPadding(16, 12, 16, 12);
        tv_vehicle_number.setTextSize(24);
        tv_vehicle_number.setTextColor(Color.BLACK);
        // The remark from the intent is shown at once and is replaced by the server copy if the
        // detail request succeeds.
        tv_vehicle_Wash_number.setText(vehicle.getRemark());
        tv_vehicle_number.setText(vehicle.getVehicleNumber());
        tv_vehicle_color_brand.setText(vehicle.getVehicleColorName() + " " + vehicle.getVehicleBrandName());
    }

    private boolean isConsume = true ;/*true 是消费，false 是充值*/

    /**
     * Count is required in both modes and money only for a recharge. For example, a recharge with
     * money "100" and count "5" posts Price "100" and CarWashNumber "5", while a consume with
     * count "2" posts Price "0" whatever the hidden money field holds.
     */
    public void btnClickSubmit(View view) {
        String money = CheckUtils.getEditTextValue(et_consume_recharge_money);
        String count = CheckUtils.getEditTextValue(et_consume_recharge_count);
        String remarks = CheckUtils.getEditTextValue(et_consume_recharge_remarks);
        if (!isConsume) {
            if (TextUtils.isEmpty(money)) {
                ToastUtils.showShort("请输入金额");
                return;
            }
        }
        if (TextUtils.isEmpty(count)) {
            ToastUtils.showShort("请输入次数");
            return;
        }
        doRecharge(isConsume ? "0" :money, count, remarks);
    }

    private void doRecharge(String money, String count, String remarks) {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.ADD_CONSUME_RECHARGE);
        // The server receives the Chinese mode label itself as ConsumeType, the same string used
        // for the title.
        params.addBodyParameter("ConsumeType", isConsume ? "消费" : "充值");
        params.addBodyParameter("VehicleId", "" + vehicleId);
        params.addBodyParameter("CarWashNumber", count);
        params.addBodyParameter("Price", money);
        params.addBodyParameter("Remark", remarks);
        // The RECHARGE request code ties this reply to the first case in onRequestDataFinished.
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.RECHARGE));
    }

    @Override
    public void onRequestDataFinished(boolean success, String result, int requestCode, String msg) {
        super.onRequestDataFinished(success, result, requestCode, msg);
        switch (requestCode) {
            case ConstantUtils.RECHARGE:
                if (success) {
                    ToastUtils.showShort(isConsume ? "消费成功" : "充值成功");
                    // On success an event with code 1 carrying Vehicle.class is posted on the
                    // event bus before the screen closes; a failed submit leaves the form open
                    // with its input.
                    EventBusUtil.sendEvent(new Event<Class<?>>(1, Vehicle.class));
                    finish();
                }
                break;
            case ConstantUtils.GET_VEHICLE_DETAIL:
                if (success) {
                    // Only the first entry's remark is used. A failed or empty reply leaves the remark
                    // from the intent.
                    List<Vehicle> list = JSON.parseArray(result, Vehicle.class);
                    if (list != null && list.size() > 0) {
                        Vehicle vehicleDB = list.get(0);
                        if (vehicleDB != null) {
                            tv_vehicle_Wash_number.setText(vehicleDB.getRemark());
                        }
                    }
                }
                break;
        }
    }
}
