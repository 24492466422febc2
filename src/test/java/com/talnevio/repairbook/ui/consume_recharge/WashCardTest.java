/*
 * Covers wash-card recharges and consumes from start to finish: entering them from the vehicle
 * list, refusing a consume larger than what is left, the record lists with paging, plate and date
 * filters, and deleting records. Each test signs up a business, seeds vehicles and wash records
 * through the backend, and then drives the screens. It checks the remaining count both on screen
 * and in the vehicle detail the backend returns. Helpers join visible texts with |, count adapter
 * data, open a record list by type and press the submit button found next to the remarks field.
 */
package com.talnevio.repairbook.ui.consume_recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.bar.TitleBar;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.talnevio.repairbook.ui.vehicle.VehicleListManageActivity;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WashCardTest extends AppTestBase {

    private String token;

    @Before
    public void signIn() throws Exception {
        // Resets EventBus's default instance by reflection; the next getDefault call builds a new
        // one with no subscribers.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        token = signUp("13800000004", "secret4");
    }

    private String car(String plate) throws Exception {
        // Every vehicle is given the remark 老客户, which the consume form must show after loading it
        // from the server.
        return addVehicle(token, plate, "Remark", "老客户");
    }

    private void wash(String id, String kind, int count, String price) throws Exception {
        api(API.ADD_CONSUME_RECHARGE, "AccessToken", token, "VehicleId", id, "ConsumeType", kind,
                "CarWashNumber", "" + count, "Price", price);
    }

    private Vehicle vehicle(String id) throws Exception {
        // The detail arrives as a JSON array inside appendData; its first element is the vehicle.
        return JSON.parseArray(api(API.GET_VEHICLE_DETAIL, "AccessToken", token, "VehicleId", id)
                .getString("appendData"), Vehicle.class).get(0);
    }

    private static String all(Activity a) {
        return String.join("|", texts(a));
    }

    /**
     * The submit button has no id used here; it is found as the view right after the remarks field
     * in the same parent.
     */
    private void submit(Activity a) {
        View remarks = a.findViewById(R.id.et_consume_recharge_remarks);
        ViewGroup form = (ViewGroup) remarks.getParent();
        click(form.getChildAt(form.indexOfChild(remarks) + 1));
    }

    private static int rows(Activity a) {
        // Counts the adapter's data list rather than getItemCount, so any extra views the adapter
        // adds are not counted.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.recycle_view)).getAdapter()).getData().size();
    }

    private RechargeOrConsumeListManageActivity records(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeOrConsumeListManageActivity.class);
        // The type extra chooses between recharge and consume records.
        return start(RechargeOrConsumeListManageActivity.class, intent.putExtra("type", type));
    }

    @Test
    public void rechargeThenConsumeFromVehicleList() throws Exception {
        String id = car("豫A12345");
        VehicleListManageActivity list = start(VehicleListManageActivity.class);
        // A new vehicle first shows 0 washes left.
        waitUntil(() -> all(list).contains("剩余：0次"));
        click(list, R.id.btn_recharge);
        AddConsumeRechargeActivity add = follow(AddConsumeRechargeActivity.class);
        assertTrue(all(add).contains("充值"));
        assertEquals("豫A12345", text(add, R.id.tv_vehicle_number));
        type(add, R.id.et_consume_recharge_count, "5");
        submit(add);
        // With a count but no money, the form asks for money; with money but no count, it asks for
        // the count. Neither sends anything.
        assertEquals("请输入金额", toast());
        type(add, R.id.et_consume_recharge_money, "100");
        type(add, R.id.et_consume_recharge_count, "");
        submit(add);
        assertEquals("请输入次数", toast());
        type(add, R.id.et_consume_recharge_count, "5");
        submit(add);
        // A successful submit finishes the form, and the list, still open, then shows 5 left
        // without being restarted.
        waitUntil(add::isFinishing);
        assertEquals("充值成功", toast());
        waitUntil(() -> all(list).contains("剩余：5次"));

        click(list, R.id.btn_consume);
        AddConsumeRechargeActivity use = follow(AddConsumeRechargeActivity.class);
        // The consume form hides the money field, so only a count is entered.
        assertEquals(View.GONE, use.findViewById(R.id.layout_money).getVisibility());
        type(use, R.id.et_consume_recharge_count, "2");
        submit(use);
        waitUntil(use::isFinishing);
        assertEquals("消费成功", toast());
        waitUntil(() -> all(list).contains("剩余：3次"));
        // The backend agrees: 5 in, 2 used, 3 left.
        assertEquals("3", vehicle(id).getCarWashNumber());
    }

    @Test
    public void consumeBeyondRemainingIsRefusedAndScreenShowsServerRemark() throws Exception {
        String id = car("豫A12345");
        wash(id, "充值", 3, "60");
        // A vehicle read from the backend gets a different remark before being passed in; seeing
        // 老客户 proves the screen reloads the vehicle from the server instead of using the extra.
        Vehicle stale = vehicle(id);
        stale.setRemark("旧备注");
        AddConsumeRechargeActivity use = start(AddConsumeRechargeActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), AddConsumeRechargeActivity.class).putExtra("isConsume", true).putExtra("vehicle", stale));
        waitUntil(() -> text(use, R.id.tv_vehicle_Wash_number).equals("老客户"));
        type(use, R.id.et_consume_recharge_count, "4");
        submit(use);
        // Asking for 4 washes when 3 are left is refused with the server's message; the form stays
        // open and the count is unchanged.
        waitUntil(() -> "洗车卡剩余次数不足（剩余3次）".equals(toast()));
        assertFalse(use.isFinishing());
        assertEquals("3", vehicle(id).getCarWashNumber());
    }

    @Test
    public void rechargeRecordsFilterPageAndDelete() throws Exception {
        String a = car("豫A11111");
        String b = car("豫B22222");
        // Eleven recharges of A plus one of B make 12 recharge rows, more than the first page of
        // 10; the consume does not appear in this list.
        for (int i = 0; i < 11; i++) {
            wash(a, "充值", 1, "10");
        }
        wash(a, "消费", 1, "");
        wash(b, "充值", 4, "40");
        RechargeOrConsumeListManageActivity list = records("充值");
        assertTrue(all(list).contains("充值记录"));
        waitUntil(() -> rows(list) == 10);
        RecyclerView view = list.findViewById(R.id.recycle_view);
        // The page after row 9 fails while offline; the retry then loads the other 2, so 10 + 2 =
        // 12.
        scrollAfterFailedPage(view, 9);
        waitUntil(() -> rows(list) == 12);

        // The plate search narrows the list to B's single recharge of 4 washes for 40.
        type(list, R.id.et_search_content, "b222");
        click(list, R.id.btn_search);
        waitUntil(() -> rows(list) == 1);
        assertTrue(all(list).matches(".*豫B22222\\|.*\\|次数：4\\|金额：40\\|.*"));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // An end year of last year leaves no rows; with start and end both set to this year, the
        // one row of B returns, since the plate filter stays in place.
        pickYear(list, R.id.tv_end_time, year - 1);
        click(list, R.id.btn_search);
        waitUntil(() -> rows(list) == 0);
        pickYear(list, R.id.tv_start_time, year);
        pickYear(list, R.id.tv_end_time, year);
        click(list, R.id.btn_search);
        waitUntil(() -> rows(list) == 1);

        // Deleting B's only recharge removes the row and takes B's count from 4 back to 0.
        click(list, R.id.tv_delete_linked_man);
        waitUntil(() -> rows(list) == 0);
        assertEquals("删除成功", toast());
        assertEquals("0", vehicle(b).getCarWashNumber());
    }

    @Test
    public void consumeRecordsOfOneCarFromConsumeScreenAndDeleteGivesWashesBack() throws Exception {
        String a = car("豫A11111");
        String b = car("豫B22222");
        // A ends with 3 left from 5 in and 2 used; B has its own consume, which must not show in
        // A's list.
        wash(a, "充值", 5, "50");
        wash(a, "消费", 2, "");
        wash(b, "充值", 1, "10");
        wash(b, "消费", 1, "");
        AddConsumeRechargeActivity use = start(AddConsumeRechargeActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), AddConsumeRechargeActivity.class).putExtra("vehicle", vehicle(a)));
        // The third child of the title bar opens the consume records of this vehicle only, and the
        // list opened this way hides its search bar.
        click(((TitleBar) use.findViewById(R.id.titleBar_normal)).getChildAt(2));
        RechargeOrConsumeListManageActivity list = follow(RechargeOrConsumeListManageActivity.class);
        assertEquals(View.GONE, list.findViewById(R.id.layout_search).getVisibility());
        waitUntil(() -> rows(list) == 1);
        assertTrue(all(list).contains("消费记录"));
        assertTrue(all(list).contains("次数：2|备注："));
        assertEquals("3", vehicle(a).getCarWashNumber());
        // Deleting the consume of 2 gives the washes back: 3 + 2 = 5.
        click(list, R.id.tv_delete_linked_man);
        waitUntil(() -> rows(list) == 0);
        assertEquals("5", vehicle(a).getCarWashNumber());
    }

    @Test
    public void deletingARechargeWhoseWashesWereUsedIsRefused() throws Exception {
        String a = car("豫A11111");
        // The recharge of 2 is fully used by the consume of 2, so deleting it is refused, the row
        // stays and the count stays 0.
        wash(a, "充值", 2, "20");
        wash(a, "消费", 2, "");
        RechargeOrConsumeListManageActivity list = records("充值");
        waitUntil(() -> rows(list) == 1);
        click(list, R.id.tv_delete_linked_man);
        waitUntil(() -> "该充值的次数已被使用，不能删除".equals(toast()));
        settle();
        assertEquals(1, rows(list));
        assertEquals("0", vehicle(a).getCarWashNumber());
    }
}
