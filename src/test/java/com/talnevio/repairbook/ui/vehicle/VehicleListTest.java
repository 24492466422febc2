/*
 * Exercises the vehicle list, the detail screen and the paged list against one signed-up account.
 * Vehicles and recharges are seeded through the API, then each screen's rows, buttons and reloads
 * are checked. The list shows the newest vehicle first, so row 0 is always the last one added. The
 * paged test follows the adapter's data, not the laid-out rows, because not every loaded item is
 * laid out.
 */
package com.talnevio.repairbook.ui.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.talnevio.repairbook.ui.consume_recharge.AddConsumeRechargeActivity;
import com.talnevio.repairbook.ui.repair.AddAndEditRepairActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VehicleListTest extends AppTestBase {
    /**
     * Token of the account created in signIn, used for every seeding and checking call.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        token = signUp("13800000001", "abc123");
    }

    private static RecyclerView rv(Activity a) {
        return a.findViewById(R.id.recycle_view);
    }

    private static String cell(Activity a, int row, int id) {
        return ((TextView) rv(a).getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsRowsOpensTheirScreensAndDeletes() throws Exception {
        addVehicle(token, "豫A11111", "VehicleColorId", "2", "VehicleBrandName", "大众");
        String id = addVehicle(token, "豫B22222", "VehicleColorId", "1", "VehicleBrandName", "丰田");
        // The second vehicle is recharged with 5 washes, so its row reads 剩余：5次 while the other
        // has none.
        api(API.ADD_CONSUME_RECHARGE, "AccessToken", token, "ConsumeType", "充值", "VehicleId", id, "CarWashNumber", "5", "Price", "100");
        VehicleListManageActivity a = start(VehicleListManageActivity.class);
        waitUntil(() -> rv(a).getChildCount() == 2);
        // Newest first: 豫B22222 is row 0. Colour id 1 is shown as 白色 and 2 as 黑色.
        assertEquals("豫B22222", cell(a, 0, R.id.tv_vehicle_number));
        assertEquals("白色 丰田", cell(a, 0, R.id.tv_vehicle_color_brand));
        assertEquals("剩余：5次", cell(a, 0, R.id.tv_vehicle_Wash_number));
        assertEquals("黑色 大众", cell(a, 1, R.id.tv_vehicle_color_brand));
        // Each entry holds a row button, the screen it must start, the name of the boolean extra
        // it sets, and that extra's expected value.
        Object[][] buttons = {{R.id.btn_edit, AddAndEditVehicleActivity.class, "add", false},
                {R.id.btn_repair, AddAndEditRepairActivity.class, "add", true},
                {R.id.btn_recharge, AddConsumeRechargeActivity.class, "isConsume", false},
                {R.id.btn_consume, AddConsumeRechargeActivity.class, "isConsume", true}};
        for (Object[] b : buttons) {
            click(rv(a).getChildAt(1).findViewById((Integer) b[0]));
            Intent i = nextStarted();
            assertEquals(((Class<?>) b[1]).getName(), i.getComponent().getClassName());
            // The default passed is the opposite of the expected value, so a missing extra fails
            // the check instead of passing by chance.
            assertEquals(b[3], i.getBooleanExtra((String) b[2], !(Boolean) b[3]));
            assertEquals("豫A11111", ((Vehicle) i.getSerializableExtra("vehicle")).getVehicleNumber());
            // The captured intent is launched for real to check that the opened screen shows the
            // vehicle it was given.
            Activity opened = start((Class<? extends Activity>) b[1], i);
            settle();
            assertTrue(String.join("|", texts(opened)).contains("A11111"));
        }
        // Resuming the list again, as happens on returning from those screens, must reload without
        // duplicating rows: still two items.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        settle();
        assertEquals(2, rv(a).getAdapter().getItemCount());
        // Deleting row 0 removes 豫B22222, leaving only 豫A11111 on screen and in the backend.
        click(rv(a).getChildAt(0).findViewById(R.id.tv_delete_linked_man));
        waitUntil(() -> "删除成功！".equals(toast()) && rv(a).getChildCount() == 1);
        assertEquals("豫A11111", cell(a, 0, R.id.tv_vehicle_number));
        assertEquals(1, api(API.GET_VEHICLE_LIST, "AccessToken", token).getJSONArray("appendData").size());
    }

    @Test
    public void refusedDeleteShowsBackendMessageAndLastDeleteEmptiesList() throws Exception {
        addVehicle(token, "豫A11111");
        String gone = addVehicle(token, "豫B22222");
        VehicleListManageActivity a = start(VehicleListManageActivity.class);
        waitUntil(() -> rv(a).getChildCount() == 2);
        // Row 0's vehicle is deleted through the API behind the screen's back. Tapping its delete
        // then shows the backend's "车辆不存在" message.
        api(API.DELETE_VEHICLE, "AccessToken", token, "VehicleId", gone);
        click(rv(a).getChildAt(0).findViewById(R.id.tv_delete_linked_man));
        waitUntil(() -> "车辆不存在".equals(toast()));
        click(rv(a).getChildAt(1).findViewById(R.id.tv_delete_linked_man));
        waitUntil(() -> "删除成功！".equals(toast()));
        // After the successful delete the list holds nothing, including the row whose vehicle was
        // already gone from the backend.
        waitUntil(() -> rv(a).getAdapter().getItemCount() == 0 && rv(a).getChildCount() == 0);
        // Pulling to refresh on the empty list must end back in the None state.
        assertEquals(RefreshState.None, pullToRefresh(a));
    }

    @Test
    public void detailShowsVehicleAtOnceAndOwnerAfterReply() throws Exception {
        String id = addVehicle(token, "豫A11111", "VehicleColorId", "1", "VehicleBrandName", "大众", "ClientName", "张三",
                "NextMaintainTime", "2025-06-01", "NextMaintainKM", "5000", "InsuranceStopTime", "2025-12-31", "Remark", "老客户");
        Vehicle v = JSON.parseArray(api(API.GET_VEHICLE_LIST, "AccessToken", token).getString("appendData"), Vehicle.class).get(0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VehicleDetailActivity.class).putExtra("id", id).putExtra("vehicle", v);
        VehicleDetailActivity a = start(VehicleDetailActivity.class, i);
        // These fields are filled from the vehicle passed in the intent, so they are checked right
        // away without waiting.
        assertEquals(Arrays.asList("豫A11111", "白色 大众", "剩余：0次", "2025/06/01", "5000KM", "2025/12/31"),
                Arrays.asList(text(a, R.id.tv_vehicle_number), text(a, R.id.tv_vehicle_color_brand), text(a, R.id.tv_vehicle_Wash_number),
                        text(a, R.id.tv_vehicle_client_nex_day_by), text(a, R.id.tv_vehicle_client_nex_day_km), text(a, R.id.tv_vehicle_client_next_day_bx)));
        // The owner's name comes from a later reply, so it is waited on. The phone and note are
        // then checked after it.
        waitUntil(() -> text(a, R.id.tv_vehicle_client_name).equals("张三"));
        assertEquals("13900000000", text(a, R.id.tv_vehicle_client_phone));
        assertEquals("老客户", text(a, R.id.tv_vehicle_client_note));
    }

    @Test
    public void pagedListLoadsMoreFromPageZeroAndRefreshesAfterAnAdd() throws Exception {
        // Twelve vehicles, 豫A00000 through 豫A00011. The last one added, 豫A00011, comes first.
        for (int n = 0; n < 12; n++) addVehicle(token, String.format("豫A%05d", n));
        VehicleListManageActivityCopy a = start(VehicleListManageActivityCopy.class);
        VehicleListAdapter adapter = (VehicleListAdapter) rv(a).getAdapter();
        // The first page brings in at least 10 of the 12.
        waitUntil(() -> adapter.getData().size() >= 10);
        assertEquals("豫A00011", adapter.getData().get(0).getVehicleNumber());
        // Once position 9 is reached, the remaining two arrive, for all 12 in total.
        scrollAfterFailedPage(rv(a), 9);
        waitUntil(() -> adapter.getData().size() == 12);
        // Scrolling to the last item must not fetch any more. The count stays at 12, with the
        // oldest vehicle last.
        rv(a).scrollToPosition(11);
        settle();
        assertEquals(12, adapter.getData().size());
        assertEquals("豫A00000", adapter.getData().get(11).getVehicleNumber());
        rv(a).scrollToPosition(0);
        click(byText(a, "添加"));
        AddAndEditVehicleActivity f = follow(AddAndEditVehicleActivity.class);
        type(f, R.id.et_vehicle_number, "B12345");
        type(f, R.id.et_vehicle_holder_phone, "13900000001");
        click(byText(f, "提交"));
        // After the add the list reloads from its first page: the new plate is on top and only 10
        // items are held.
        waitUntil(() -> "豫B12345".equals(adapter.getData().get(0).getVehicleNumber()));
        settle();
        assertEquals(10, adapter.getData().size());
        assertEquals(RefreshState.None, pullToRefresh(a));
    }
}
