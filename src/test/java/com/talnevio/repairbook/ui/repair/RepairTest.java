/*
 * Exercises adding, editing, listing, paging, deleting and filtering repair records while the app
 * under test talks to the test server. Records are seeded and read back through the API helpers,
 * all under the account from the @Before step, whose vehicle carA is 豫A12345. startAdd opens the
 * form for the first vehicle the server lists. submitButton, rows and item locate views and counts
 * for the tests, and records returns the server's list to confirm what a screen saved.
 */
package com.talnevio.repairbook.ui.repair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.Permission;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.data.entity.Vehicle;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class RepairTest extends AppTestBase {
    private String token;
    private String carA;

    @Before
    public void seed() throws Exception {
        token = signUp("13800000001", "123456");
        carA = addVehicle(token, "豫A12345");
    }

    @Test
    public void addRecordWithTypeAndPhoto() throws Exception {
        AddAndEditRepairActivity a = startAdd();
        assertEquals("豫A12345", text(a, R.id.tv_vehicle_number));
        // The repair-type picker is set some time after the screen starts, so the test polls the
        // private field by reflection before tapping the type view.
        Field picker = AddAndEditRepairActivity.class.getDeclaredField("pickerRepairType");
        picker.setAccessible(true);
        waitUntil(() -> {
            try {
                return picker.get(a) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        click(a, R.id.tv_repair_type);
        // Wheel position 2 is the third type, shown as 钣金喷漆.
        wheel("item").setValue(2);
        confirm();
        assertEquals("钣金喷漆", text(a, R.id.tv_repair_type));
        type(a, R.id.et_repair_spend, "120");
        type(a, R.id.et_repair_result, "换前保险杠");
        type(a, R.id.et_repair_reason, "追尾");
        type(a, R.id.et_repair_remarks, "客户自带配件");
        // Granting both permissions first lets the photo tap go straight to the content chooser;
        // the next test leaves them ungranted to reach the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE);
        click(a, R.id.iv_add_photo);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File png = new File(a.getCacheDir(), "pick.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Feeds the 4 by 4 PNG back as the chooser's result, which makes the preview visible.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_real_img).getVisibility());
        click(submitButton(a));
        waitUntil(a::isFinishing);
        assertEquals("添加成功", toast());
        JSONObject r = records().getJSONObject(0);
        // Fields are joined with / so one assertion reports every mismatch together.
        assertEquals("钣金喷漆/120/换前保险杠/追尾/客户自带配件/" + carA, r.getString("type") + "/" + r.getString("money") + "/"
                + r.getString("result") + "/" + r.getString("reason") + "/" + r.getString("remark") + "/" + r.getString("vehicleId"));
        // The uploaded photo must download from API.HOST plus its path with identical bytes.
        try (InputStream in = new URL(API.HOST + r.getString("access")).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void submitRulesRefusalAndDeniedPermissions() throws Exception {
        AddAndEditRepairActivity a = startAdd();
        click(submitButton(a));
        assertEquals("请填写维修费用", toast());
        // A lone dot passes the money-present check, so the next refusal is for the missing
        // content; only once content is filled does the dot fail the money format check, and no
        // record is created.
        type(a, R.id.et_repair_spend, ".");
        click(submitButton(a));
        assertEquals("请填写维修内容", toast());
        type(a, R.id.et_repair_result, "补胎");
        click(submitButton(a));
        waitUntil(() -> "维修费用格式不正确".equals(toast()));
        assertFalse(a.isFinishing());
        assertEquals(0, records().size());
        click(a, R.id.iv_add_photo);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Answers the permission request with every permission denied, then runs the main looper
        // so the result is handled before the toast and the settings Intent are read.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("被永久拒绝授权，请手动授予存储和相机权限", toast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void editRecordFromList() throws Exception {
        // Repairs are listed newest first, so row 0 is carA's record of 80.
        addRepair(addVehicle(token, "豫B54321"), "50");
        addRepair(carA, "80");
        RepairListManageActivity list = start(RepairListManageActivity.class);
        waitUntil(() -> rows(list) == 2);
        click(item(list, 0).findViewById(R.id.tv_update_repair));
        AddAndEditRepairActivity a = follow(AddAndEditRepairActivity.class);
        assertEquals("修改维修记录", ((TextView) ((ViewGroup) a.findViewById(R.id.titleBar_normal)).getChildAt(1)).getText());
        assertEquals("豫A12345|80|换机油", text(a, R.id.tv_vehicle_number) + "|" + text(a, R.id.et_repair_spend) + "|"
                + text(a, R.id.et_repair_result));
        // Title bar child 2 opens this vehicle's own repair list, with the search area hidden and
        // only its one record.
        click(((ViewGroup) a.findViewById(R.id.titleBar_normal)).getChildAt(2));
        RepairListManageActivity own = follow(RepairListManageActivity.class);
        assertEquals(View.GONE, own.findViewById(R.id.layout_search).getVisibility());
        waitUntil(() -> rows(own) == 1);
        // Back on the still-open form, the edit must update row 0 of the first list and keep type
        // 1 (保养) and the reason.
        type(a, R.id.et_repair_spend, "300");
        click(submitButton(a));
        waitUntil(a::isFinishing);
        assertEquals("修改成功", toast());
        waitUntil(() -> "￥300".equals(((TextView) item(list, 0).findViewById(R.id.tv_vehicle_Wash_number)).getText().toString()));
        assertEquals(2, records().size());
        JSONObject edited = records().getJSONObject(0);
        assertEquals("300|保养|漏油", edited.getString("money") + "|" + edited.getString("type") + "|" + edited.getString("reason"));
    }

    @Test
    public void listFiltersPagesDeletesAndOpensDetail() throws Exception {
        addRepair(addVehicle(token, "豫B54321"), "50");
        String newest = null;
        // Twelve records for carA with money 0 to 11 follow one for 豫B54321; newest ends up as the
        // id of the money-11 record.
        for (int i = 0; i < 12; i++) {
            newest = addRepair(carA, String.valueOf(i));
        }
        RepairListManageActivity list = start(RepairListManageActivity.class);
        // Pages hold 10 rows; scrolling to row 9 brings the total to 13, with the oldest record,
        // 豫B54321, last.
        waitUntil(() -> rows(list) == 10);
        assertEquals("￥11", ((TextView) item(list, 0).findViewById(R.id.tv_vehicle_Wash_number)).getText());
        RecyclerView rv = list.findViewById(R.id.recycle_view);
        scrollAfterFailedPage(rv, 9);
        waitUntil(() -> rows(list) == 13);
        assertEquals("豫B54321", list.repairListAdapter.getData().get(12).getVehicleNumber());
        rv.scrollToPosition(0);
        click(item(list, 0));
        Intent detail = nextStarted();
        assertEquals(RepairDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest, detail.getStringExtra("id"));
        // Deleting row 0 reloads the first page: money 10 is now first, and 12 records remain on
        // the server.
        click(item(list, 0).findViewById(R.id.tv_delete_linked_man));
        waitUntil(() -> "删除成功".equals(toast()) && rows(list) == 10);
        assertEquals("10", list.repairListAdapter.getData().get(0).getMoney());
        assertEquals(12, records().size());
        // Lower-case b54 still matches 豫B54321; a start year after the current one then leaves no
        // rows.
        type(list, R.id.et_search_content, "b54");
        click(list, R.id.btn_search);
        waitUntil(() -> rows(list) == 1 && "豫B54321".equals(list.repairListAdapter.getData().get(0).getVehicleNumber()));
        pickYear(list, R.id.tv_start_time, Calendar.getInstance().get(Calendar.YEAR) + 1);
        click(list, R.id.btn_search);
        waitUntil(() -> rows(list) == 0);
    }

    /**
     * The submit button is the last child of the form that holds the photo preview; it is
     * package-visible so RepairDetailTest can reuse it, and the text check fails at once if
     * another view is found.
     */
    static View submitButton(Activity a) {
        ViewGroup form = (ViewGroup) a.findViewById(R.id.iv_real_img).getParent();
        View button = form.getChildAt(form.getChildCount() - 1);
        assertEquals("提交", ((TextView) button).getText());
        return button;
    }

    private AddAndEditRepairActivity startAdd() throws Exception {
        Vehicle vehicle = api(API.GET_VEHICLE_LIST, "AccessToken", token).getJSONArray("appendData").getObject(0, Vehicle.class);
        return start(AddAndEditRepairActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddAndEditRepairActivity.class).putExtra("add", true).putExtra("vehicle", vehicle));
    }

    private static int rows(RepairListManageActivity list) {
        return list.repairListAdapter.getData().size();
    }

    /**
     * Idles the main looper so pending layout binds the row before its view holder is looked up.
     */
    private static View item(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.recycle_view);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Adds a repair of type 1 with fixed content and reason, and returns the new record's id.
     */
    private String addRepair(String vehicleId, String money) throws Exception {
        return api(API.ADD_REPAIR, "AccessToken", token, "VehicleId", vehicleId, "Money", money, "Result", "换机油",
                "Type", "1", "Reason", "漏油").getString("appendData");
    }

    /**
     * All of the account's repairs, newest first as the tests read them.
     */
    private JSONArray records() throws Exception {
        return api(API.REPAIR_LIST, "AccessToken", token).getJSONArray("appendData");
    }
}
