/*
 * Shows a form to add a new vehicle or edit an existing one. Edit mode needs the "add" extra to be
 * false and a Vehicle passed in the intent. onCreate fills the form from that vehicle, from a "vn"
 * extra, or from a default province fetched from the server. It then builds the date pickers and
 * requests the color list. The color picker, and in some paths the province picker, are built only
 * when their data arrives. Every request returns through onRequestDataFinished, keyed by request
 * code. Picker callbacks write into shared string fields such as the plate prefix, color id and
 * dates. btnClickSubmit reads those fields, and submit turns them into a request body that leaves
 * out empty optional values. On success the screen posts an event, may open the vehicle list, and
 * finishes.
 */
package com.talnevio.repairbook.ui.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.OptionPicker;
import cn.qqtheme.framework.picker.SinglePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.CarPro;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.Event;
import com.talnevio.repairbook.util.EventBusUtil;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_editvehicle)
public class AddAndEditVehicleActivity extends HttpRequestActivity {
    @ViewInject(R.id.tv_car_number_pre)
    TextView tv_car_number_pre;
    @ViewInject(R.id.et_vehicle_number)
    EditText et_vehicle_number;

    @ViewInject(R.id.et_vehicle_holder_name)
    EditText et_vehicle_holder_name;
    @ViewInject(R.id.et_vehicle_holder_phone)
    EditText et_vehicle_holder_phone;
    @ViewInject(R.id.et_vehicle_next_maintain_KM)
    EditText et_vehicle_next_maintain_KM;
    @ViewInject(R.id.et_vehicle_remarks)
    EditText et_vehicle_remarks;
    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar_normal;
    @ViewInject(R.id.tv_car_color)
    TextView tv_car_color;
    @ViewInject(R.id.et_car_brand)
    EditText et_car_brand;
    @ViewInject(R.id.tv_vehicle_next_maintain)
    TextView tv_vehicle_next_maintain;//下次保养时间

    @ViewInject(R.id.tv_vehicle_next_Insure)
    TextView tv_vehicle_next_Insure;//保险到期时间
    @ViewInject(R.id.et_vehicle_desc)
    EditText et_vehicle_desc;

    @ViewInject(R.id.layout_next_maintain)
    LinearLayout layoutNextMaintain;
    @ViewInject(R.id.layout_next_km)
    LinearLayout layoutNextKM;
    @ViewInject(R.id.layout_next_insure)
    LinearLayout layoutNextInsure;

    /**
     * Chooses both the endpoint in submit and whether initColorSelector preselects the stored
     * color.
     */
    boolean isAdd = true;
    Vehicle vehicle = null;
    String VehicleBrandName = "";
    String VehicleColorName = "";
    String VehicleColorId = "";
    /**
     * Plate prefix. It may be replaced by the first character of "vn", the server's default area,
     * the stored plate, or a picker choice.
     */
    String VehicleNumberPre = "豫";
    String VehicleNextMaintainDate = "";//下次保养时间
    String VehicleNextInsureDate = "";//保险到期时间
    String description = "";

    /**
     * onCreate overwrites this initial value with the extra, which defaults to false when absent.
     */
    boolean isFromHome = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAdd = getIntent().getBooleanExtra("add", true);
        vehicle = (Vehicle) getIntent().getSerializableExtra("vehicle");
        isFromHome = getIntent().getBooleanExtra("isFromHome", false);

        // The add layout is also used when no vehicle was passed, even if "add" was false.
        if (isAdd || null == vehicle) {
            titleBar_normal.setTitle("添加车辆");
            layoutNextMaintain.setVisibility(View.GONE);
            layoutNextKM.setVisibility(View.GONE);
            layoutNextInsure.setVisibility(View.GONE);


            // The first character is taken as the province prefix and the rest as the number; for
            // "豫A12345" the prefix is "豫" and the field gets "A12345".
            String vn = getIntent().getStringExtra("vn");
            if (!TextUtils.isEmpty(vn)) {
                VehicleNumberPre = vn.substring(0, 1);
                Log.d("wfs", VehicleNumberPre + "--");
                tv_car_number_pre.setText(VehicleNumberPre);
                et_vehicle_number.setText(vn.substring(1));
                initCarProSelector(VehicleNumberPre);
            } else {
                // In this path the prefix label and province picker are set up only when the
                // GET_VEHICLE_MAX_AREA reply arrives.
                getDefaultVehicleArea();
            }


        } else {//编辑车辆
            titleBar_normal.setTitle("修改车辆信息");
            VehicleBrandName = vehicle.getVehicleBrandName();
            VehicleColorName = vehicle.getVehicleColorName();
            // The first character of the stored plate is the province prefix, matching how
            // btnClickSubmit joins prefix and number.
            VehicleNumberPre = vehicle.getVehicleNumber().substring(0, 1);
            VehicleNextMaintainDate = vehicle.getNextMaintainTime();
            VehicleNextInsureDate = vehicle.getInsuranceStopTime();
            description = vehicle.getDescription();
            initView(vehicle);
            // The detail reply later overwrites the client name, phone, remark and description
            // already shown by initView.
            getVehicleDetail(vehicle.getId());

            initCarProSelector(VehicleNumberPre);
        }
        // Both date pickers are built after the date fields are set, so in edit mode they can
        // preselect the stored dates.
        initDateSelector();
        initDateNextInsureDateSelector();
        // pickerColor stays null until this request returns and initColorSelector runs.
        getColorList();
    }

    private void getDefaultVehicleArea() {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.GET_VEHICLE_MAX_AREA);
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.GET_VEHICLE_MAX_AREA));
    }

    private void getVehicleDetail(String vehicleId) {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.GET_VEHICLE_DETAIL);
        params.addBodyParameter("VehicleId", vehicleId);
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.GET_VEHICLE_DETAIL));
    }

    private void getColorList() {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.GET_VEHICLE_COLOR_LIST);
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.GET_VEHICLE_COLOR_LIST));
    }


    @Override
    public void onRequestDataFinished(boolean isSuccess, String result, int requestCode, String msg) {
        super.onRequestDataFinished(isSuccess, result, requestCode, msg);
        switch (requestCode) {
            case ConstantUtils.ADD_OR_UPDATE_VEHICLE://添加车辆  编辑车辆
                if (isSuccess) {
                    ToastUtils.showShort(isAdd ? "添加成功" : "修改成功");
                    EventBusUtil.sendEvent(new Event<>(1, Vehicle.class));
                    if (isFromHome) {
                        startActivity(new Intent(this, VehicleListManageActivity.class));
                    }
                    finish();
                }
                break;
            case ConstantUtils.GET_VEHICLE_COLOR_LIST://车色
                // A failed request or a null parse still builds the picker, with an empty list.
                List<CarPro> colors = isSuccess ? JSON.parseArray(result, CarPro.class) : null;
                initColorSelector(null == colors ? new ArrayList<CarPro>() : colors);
                break;
            case ConstantUtils.GET_VEHICLE_DETAIL://编辑车辆信息
                if (isSuccess) {
                    // The reply is parsed as an array and only its first element is used.
                    List<Vehicle> vehicles = JSON.parseArray(result, Vehicle.class);
                    if (null != vehicles && vehicles.size() > 0) {
                        Vehicle detail = vehicles.get(0);
                        if (null != detail) {
                            et_vehicle_holder_name.setText(detail.getClientName());
                            et_vehicle_holder_phone.setText(detail.getClientPhone());
                            et_vehicle_remarks.setText(detail.getRemark());
                            et_vehicle_desc.setText(detail.getDescription());
                        }
                    }

                }

                break;
            case ConstantUtils.GET_VEHICLE_MAX_AREA:
                // A failed or empty reply keeps the current prefix; either way the label is set
                // and the province picker is built.
                if (isSuccess && !TextUtils.isEmpty(result)) {
                    VehicleNumberPre = result;
                }
                tv_car_number_pre.setText(VehicleNumberPre);
                initCarProSelector(VehicleNumberPre);
                break;
        }
    }

    /**
     * The xUtils annotation binds clicks on these four views to this method, and each opens the
     * matching picker.
     */
    @org.xutils.view.annotation.Event({R.id.tv_car_color, R.id.tv_car_number_pre, R.id.tv_vehicle_next_maintain, R.id.tv_vehicle_next_Insure})
    private void clickListener(View view) {
        switch (view.getId()) {
            case R.id.tv_car_color:
                pickerColor.show();
                break;
            case R.id.tv_car_number_pre:
                pickerCarNumberPre.show();
                break;
            case R.id.tv_vehicle_next_maintain:
                pickerNextMaintain.show();
                break;
            case R.id.tv_vehicle_next_Insure:
                pickerNextInsureDate.show();
                break;
        }
    }

    public void btnClickSubmit(View view) {
        if (TextUtils.isEmpty(VehicleNumberPre)) {
            ToastUtils.showShort("请选择车车牌所在省份");
            return;
        }
        String num = CheckUtils.getEditTextValue(et_vehicle_number);
        if (TextUtils.isEmpty(num)) {
            ToastUtils.showShort("请输入车牌号");
            return;
        }
        // The plate is sent as prefix plus typed number, e.g. "豫" + "A12345".
        String vehicleNumber = VehicleNumberPre + num;
        VehicleBrandName = CheckUtils.getEditTextValue(et_car_brand);
        String clientName = CheckUtils.getEditTextValue(et_vehicle_holder_name);
        String desc = CheckUtils.getEditTextValue(et_vehicle_desc);
        String clientPhone = CheckUtils.getEditTextValue(et_vehicle_holder_phone);
        // The phone is required and must be exactly 11 characters long; its characters are not
        // checked.
        if (TextUtils.isEmpty(clientPhone) || clientPhone.length() != 11) {
            ToastUtils.showShort("请输入车主手机号");
            return;
        }

        // Sent as typed text, with no numeric check.
        String nextMaintainKM = CheckUtils.getEditTextValue(et_vehicle_next_maintain_KM);

        String remark = CheckUtils.getEditTextValue(et_vehicle_remarks);
        remark = TextUtils.isEmpty(remark) ? "" : remark;
        // Color id and both dates come from fields set by the pickers or by edit-mode loading, not
        // from the text shown in the views.
        submit(vehicleNumber, VehicleBrandName, VehicleColorId, clientName, clientPhone, VehicleNextMaintainDate, nextMaintainKM, VehicleNextInsureDate, remark, desc);
    }

    private void submit(String vehicleNumber, String vBrandName, String vColorId, String clientName, String clientPhone,
                        String vehicleNextMaintainDate, String vNextMaintainKm,
                        String nextInsureDate, String remark, String desc) {//添加或修改车辆
        // The endpoint depends only on isAdd, not on whether a vehicle was passed.
        String url = isAdd
                ? API.ADD_VEHICLE
                : API.UPDATE_VEHICLE;
        RequestParams params = HttpUtils.getDefaultRequestParams(url);
        if (!isAdd) {//修改车辆
            // Only an update sends the Id, built from the vehicle passed in the intent.
            params.addBodyParameter("Id", vehicle.getId() + "");
        }
        params.addBodyParameter("VehicleNumber", vehicleNumber);
        // Optional values are added only when non-empty, so a cleared field is left out of the
        // body rather than sent as an empty string.
        if (!TextUtils.isEmpty(vBrandName)) {
            params.addBodyParameter("VehicleBrandName", vBrandName);
        }
        if (!TextUtils.isEmpty(vColorId)) {
            params.addBodyParameter("VehicleColorId", vColorId);
        }
        if (!TextUtils.isEmpty(clientName)) {
            params.addBodyParameter("ClientName", clientName);
        }
        params.addBodyParameter("ClientPhone", clientPhone);
        if (!TextUtils.isEmpty(vehicleNextMaintainDate)) {
            params.addBodyParameter("NextMaintainTime", vehicleNextMaintainDate);
        }
        if (!TextUtils.isEmpty(vNextMaintainKm)) {
            params.addBodyParameter("NextMaintainKM", vNextMaintainKm);
        }
        if (!TextUtils.isEmpty(nextInsureDate)) {
            params.addBodyParameter("InsuranceStopTime", nextInsureDate);
        }
        if (!TextUtils.isEmpty(remark)) {
            params.addBodyParameter("Remark", remark);
        }
        if (!TextUtils.isEmpty(desc)) {
            params.addBodyParameter("description", desc);
        }

        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.ADD_OR_UPDATE_VEHICLE));
    }


    /**
     * Both pickers are null until their init methods run; clickListener calls show() on them
     * directly.
     */
    SinglePicker<CarPro> pickerColor = null;
    OptionPicker pickerCarNumberPre = null;

    private void initColorSelector(List<CarPro> options) {
        pickerColor = new SinglePicker<CarPro>(this, options);
        pickerColor.setTextSize(20);
        pickerColor.setCanceledOnTouchOutside(false);
        // In add mode the first color is preselected, but VehicleColorId stays empty until the
        // user picks one. In edit mode, matching the stored color name also restores its id, so
        // resubmitting keeps the color without opening the picker.
        int defaultIndex = 0;
        if (!isAdd) {
            for (int i = 0, size = options.size(); i < size; i++) {
                CarPro c = options.get(i);
                if (c.getName().equals(VehicleColorName)) {
                    defaultIndex = i;
                    VehicleColorId = c.getId();
                    break;
                }
            }
        }
        pickerColor.setSelectedIndex(defaultIndex);

        pickerColor.setCycleDisable(false);

        pickerColor.setOnItemPickListener(new SinglePicker.OnItemPickListener<CarPro>() {
            @Override
            public void onItemPicked(int index, CarPro item) {
                VehicleColorId = item.getId();
                tv_car_color.setText(item.getName());
            }
        });
    }

    private void initCarProSelector(String province) {

        // The stored prefix is matched against this resource array by exact string equality; if
        // nothing matches, index 0 is selected.
        String[] provinces = getResources().getStringArray(R.array.province_simple);

        int defaultIndex = 0;

        if (!TextUtils.isEmpty(province)) {
            for (int i = 0; i < provinces.length; i++) {
                if (province.equals(provinces[i])) {
                    defaultIndex = i;
                    break;
                }
            }
        } else {
            // An empty prefix falls back to the first entry of the array.
            VehicleNumberPre = provinces[0];
        }


        pickerCarNumberPre = new OptionPicker(this, provinces);
        pickerCarNumberPre.setCanceledOnTouchOutside(false);
        pickerCarNumberPre.setDividerRatio(0);
        pickerCarNumberPre.setSelectedIndex(defaultIndex);
        pickerCarNumberPre.setCycleDisable(true);

        pickerCarNumberPre.setTextSize(20);
        pickerCarNumberPre.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                VehicleNumberPre = item;
                tv_car_number_pre.setText(item);
            }
        });
    }


    DatePicker pickerNextMaintain = null;

    private void initDateSelector() {
        pickerNextMaintain = new DatePicker(this);
        pickerNextMaintain.setCanceledOnTouchOutside(true);
        pickerNextMaintain.setUseWeight(true);
        pickerNextMaintain.setTextSize(20);
        pickerNextMaintain.setTopPadding(ConvertUtils.toPx(this, 10));
        pickerNextMaintain.setRangeEnd(2030, 10, 1);
        pickerNextMaintain.setRangeStart(2018, 9, 5);
        // A stored value of the form "year/month/day time" is cut at the first space and split on
        // slashes into year, month and day to preselect the wheel. A value without "/" leaves the
        // default selection.
        if (!TextUtils.isEmpty(VehicleNextMaintainDate)) {
            String day = VehicleNextMaintainDate;
            if (VehicleNextMaintainDate.contains(" ")) {
                day = VehicleNextMaintainDate.split(" ")[0];
            }
            if (day.contains("/")) {
                String[] ds = day.split("/");
                int y = Integer.parseInt(ds[0]);
                int m = Integer.parseInt(ds[1]);
                int d = Integer.parseInt(ds[2]);
                pickerNextMaintain.setSelectedItem(y, m, d);
            }
        }

        pickerNextMaintain.setResetWhileWheel(false);
        pickerNextMaintain.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // A picked date is stored with dashes, not the slash form parsed above, and this
                // dash form is what submit sends.
                VehicleNextMaintainDate = year + "-" + month + "-" + day;
                tv_vehicle_next_maintain.setText(VehicleNextMaintainDate);
            }
        });
    }


    DatePicker pickerNextInsureDate = null;//下次保险时间

    private void initDateNextInsureDateSelector() {
        pickerNextInsureDate = new DatePicker(this);
        pickerNextInsureDate.setCanceledOnTouchOutside(true);
        pickerNextInsureDate.setUseWeight(true);
        pickerNextInsureDate.setTextSize(20);
        pickerNextInsureDate.setTopPadding(ConvertUtils.toPx(this, 10));
        pickerNextInsureDate.setRangeEnd(2030, 10, 1);
        pickerNextInsureDate.setRangeStart(2018, 9, 5);
        // Parses the stored insurance date the same way as the maintenance date in
        // initDateSelector.
        if (!TextUtils.isEmpty(VehicleNextInsureDate)) {
            String day = VehicleNextInsureDate;
            if (VehicleNextInsureDate.contains(" ")) {
                day = VehicleNextInsureDate.split(" ")[0];
            }
            if (VehicleNextInsureDate.contains("/")) {
                String[] ds = day.split("/");
                int y = Integer.parseInt(ds[0]);
                int m = Integer.parseInt(ds[1]);
                int d = Integer.parseInt(ds[2]);
                pickerNextInsureDate.setSelectedItem(y, m, d);
            }
        }

        pickerNextInsureDate.setResetWhileWheel(false);
        pickerNextInsureDate.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Like the maintenance picker, a choice here is stored in dash form and later sent
                // by submit.
                VehicleNextInsureDate = year + "-" + month + "-" + day;
                tv_vehicle_next_Insure.setText(VehicleNextInsureDate);
            }
        });
    }

    /**
     * Fills the form from the intent's vehicle. The mileage value is converted to text with + "",
     * and both date labels drop their time part through getDate.
     */
    private void initView(Vehicle vehicle) {
        et_vehicle_number.setText(vehicle.getVehicleNumber().substring(1));
        et_vehicle_holder_name.setText(vehicle.getClientName());
        et_vehicle_holder_phone.setText(vehicle.getClientPhone());
        et_vehicle_next_maintain_KM.setText(vehicle.getNextMaintainKM() + "");
        et_car_brand.setText(vehicle.getVehicleBrandName());
        tv_car_color.setText(vehicle.getVehicleColorName());
        tv_vehicle_next_Insure.setText(getDate(vehicle.getInsuranceStopTime()));

        tv_car_number_pre.setText(VehicleNumberPre);
        tv_vehicle_next_maintain.setText(getDate(VehicleNextMaintainDate));
        et_vehicle_desc.setText(vehicle.getDescription());
    }

    /**
     * Returns the part before the first space, or the input unchanged if it has no space or is
     * null; for "a b" it returns "a".
     */
    public String getDate(String s) {
        return null != s && s.contains(" ") ? s.split(" ")[0] : s;
    }

}
