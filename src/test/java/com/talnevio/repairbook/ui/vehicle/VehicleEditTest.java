/*
 * Checks the vehicle add/edit form against a live backend account created for each test. Vehicles
 * are seeded with addVehicle, the form is driven from the list screen or started directly, and the
 * stored records are read back with vehicles(). The tests cover the picker dialogs, client-side
 * checks on the plate and phone, loading an existing vehicle, and showing the backend's own
 * refusal message.
 */
package com.talnevio.repairbook.ui.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.data.entity.Vehicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VehicleEditTest extends AppTestBase {
    /**
     * This token comes from the account created in signIn. Each test uses it to seed vehicles and
     * to query them.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        token = signUp("13800000002", "abc123");
    }

    /**
     * This returns the account's stored vehicles straight from the backend, independent of what
     * any screen shows.
     */
    private JSONArray vehicles() throws Exception {
        return api(API.GET_VEHICLE_LIST, "AccessToken", token).getJSONArray("appendData");
    }

    private static RecyclerView rv(Activity a) {
        return a.findViewById(R.id.recycle_view);
    }

    /**
     * The row index counts the RecyclerView's laid-out child views, not adapter positions. So it
     * only reaches rows that are currently on screen.
     */
    private static String cell(Activity a, int row, int id) {
        return ((TextView) rv(a).getChildAt(row).findViewById(id)).getText().toString();
    }

    private void submit(Activity f) {
        click(byText(f, "提交"));
    }

    @Test
    public void addFromListTakesBackendProvincePickersAndPhoneCheck() throws Exception {
        addVehicle(token, "京A00001");
        VehicleListManageActivity list = start(VehicleListManageActivity.class);
        waitUntil(() -> rv(list).getChildCount() == 1);
        click(byText(list, "添加"));
        AddAndEditVehicleActivity f = follow(AddAndEditVehicleActivity.class);
        waitUntil(() -> text(f, R.id.tv_car_number_pre).equals("京"));
        click(f, R.id.tv_car_color);
        // Wheel value 1 selects 黑色 in the colour picker.
        wheel("item").setValue(1);
        confirm();
        assertEquals("黑色", text(f, R.id.tv_car_color));
        click(f, R.id.tv_car_number_pre);
        // The province picker opens at the position of the current prefix, 1 for 京. Value 3 then
        // gives 沪.
        assertEquals(1, wheel("item").getValue());
        wheel("item").setValue(3);
        confirm();
        assertEquals("沪", text(f, R.id.tv_car_number_pre));
        type(f, R.id.et_vehicle_number, "C12345");
        type(f, R.id.et_car_brand, "大众");
        // A 10-digit phone number is refused on the client, so the backend still holds just the
        // one seeded vehicle.
        type(f, R.id.et_vehicle_holder_phone, "1390000000");
        submit(f);
        // The refusal toast is shown without a server round trip, so draining the looper is enough
        // before reading it.
        settle();
        assertEquals("请输入车主手机号", toast());
        assertEquals(1, vehicles().size());
        type(f, R.id.et_vehicle_holder_phone, "13900000009");
        submit(f);
        // Saving closes the form and makes the list reload. The new vehicle then appears first, in
        // row 0, with zero washes remaining.
        waitUntil(() -> f.isFinishing() && rv(list).getChildCount() == 2);
        assertEquals("添加成功", toast());
        assertEquals("沪C12345", cell(list, 0, R.id.tv_vehicle_number));
        assertEquals("黑色 大众", cell(list, 0, R.id.tv_vehicle_color_brand));
        assertEquals("剩余：0次", cell(list, 0, R.id.tv_vehicle_Wash_number));
        assertEquals("13900000009", vehicles().getJSONObject(0).getString("clientPhone"));
    }

    @Test
    public void editLoadsDetailsAndSavesChanges() throws Exception {
        // These are seeded in hyphenated date form. The form shows them with slashes, and colour
        // id 1 comes back as 白色.
        addVehicle(token, "豫A12345", "VehicleColorId", "1", "VehicleBrandName", "大众", "ClientName", "张三", "NextMaintainTime", "2025-06-01",
                "NextMaintainKM", "5000", "InsuranceStopTime", "2025-12-31", "Remark", "老客户", "description", "轿车");
        VehicleListManageActivity list = start(VehicleListManageActivity.class);
        waitUntil(() -> rv(list).getChildCount() == 1);
        click(rv(list).getChildAt(0).findViewById(R.id.btn_edit));
        AddAndEditVehicleActivity f = follow(AddAndEditVehicleActivity.class);
        // The remarks field is waited on because the details fill in only after the form's load
        // reply.
        waitUntil(() -> text(f, R.id.et_vehicle_remarks).equals("老客户"));
        assertEquals(Arrays.asList("豫", "A12345", "白色", "大众", "张三", "13900000000", "5000", "2025/06/01", "2025/12/31", "轿车"),
                Arrays.asList(text(f, R.id.tv_car_number_pre), text(f, R.id.et_vehicle_number), text(f, R.id.tv_car_color),
                        text(f, R.id.et_car_brand), text(f, R.id.et_vehicle_holder_name), text(f, R.id.et_vehicle_holder_phone),
                        text(f, R.id.et_vehicle_next_maintain_KM), text(f, R.id.tv_vehicle_next_maintain),
                        text(f, R.id.tv_vehicle_next_Insure), text(f, R.id.et_vehicle_desc)));
        click(f, R.id.tv_vehicle_next_maintain);
        // The date picker opens on the stored date. Setting the day to 15 gives 2025/06/15 as the
        // saved next-maintenance date.
        assertEquals(Arrays.asList(2025, 6, 1), Arrays.asList(wheel("year").getValue(), wheel("month").getValue(), wheel("day").getValue()));
        wheel("day").setValue(15);
        confirm();
        type(f, R.id.et_car_brand, "丰田");
        type(f, R.id.et_vehicle_holder_phone, "13700000000");
        type(f, R.id.et_vehicle_next_maintain_KM, "8000");
        submit(f);
        waitUntil(() -> f.isFinishing() && cell(list, 0, R.id.tv_vehicle_color_brand).equals("白色 丰田"));
        assertEquals("修改成功", toast());
        JSONObject v = vehicles().getJSONObject(0);
        // The fields left untouched (colour, insurance date, remark, description) must come back
        // unchanged next to the edited ones.
        assertEquals(Arrays.asList("豫A12345", "白色", "丰田", "13700000000", "8000", "2025/06/15", "2025/12/31", "老客户", "轿车"),
                Arrays.asList(v.getString("vehicleNumber"), v.getString("vehicleColorName"), v.getString("vehicleBrandName"),
                        v.getString("clientPhone"), v.getString("nextMaintainKM"), v.getString("nextMaintainTime"),
                        v.getString("insuranceStopTime"), v.getString("remark"), v.getString("description")));
    }

    @Test
    public void editOpensWithoutStoredDatesOrColorList() throws Exception {
        addVehicle(token, "豫A12345");
        // The vehicle passed to the form carries only an id and a plate, so it has no dates and no
        // colour.
        Vehicle v = JSON.parseObject("{\"id\":\"" + vehicles().getJSONObject(0).getString("id") + "\",\"vehicleNumber\":\"豫A12345\"}", Vehicle.class);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddAndEditVehicleActivity.class).putExtra("add", false).putExtra("vehicle", v);
        List<AddAndEditVehicleActivity> f = new ArrayList<>();
        // The form is started while offline, so its colour list cannot load. The one-element list
        // gets the activity out of the lambda, where a local could not be assigned.
        offline(() -> f.add(start(AddAndEditVehicleActivity.class, edit)));
        // Joining both date texts and comparing with "" checks that both are empty.
        assertEquals("", text(f.get(0), R.id.tv_vehicle_next_Insure) + text(f.get(0), R.id.tv_vehicle_next_maintain));
        click(f.get(0), R.id.tv_car_color);
        // The colour picker still opens even though no colour list was loaded.
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void formRefusesMissingPlateAndShowsBackendRefusalOfTakenPlate() throws Exception {
        addVehicle(token, "豫A12345");
        AddAndEditVehicleActivity f = start(AddAndEditVehicleActivity.class);
        waitUntil(() -> text(f, R.id.tv_car_number_pre).equals("豫"));
        type(f, R.id.et_vehicle_holder_phone, "13900000001");
        // The phone is valid but the plate is blank, so this submit is stopped on the client.
        submit(f);
        settle();
        assertEquals("请输入车牌号", toast());
        // The plate is typed in lower case, yet it is refused as the already-taken 豫A12345. The
        // form stays open and no second vehicle is stored.
        type(f, R.id.et_vehicle_number, "a12345");
        submit(f);
        waitUntil(() -> toast().equals("车牌号豫A12345已存在"));
        assertFalse(f.isFinishing());
        assertEquals(1, vehicles().size());
    }
}
