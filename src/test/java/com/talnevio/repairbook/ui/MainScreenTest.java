/*
 * Drives the home screen after a fresh sign-up. It waits for the VIP line and the latest notice to
 * arrive from the backend. It then clicks each tile and checks the activity the app asked to start
 * and its type extra. Last come the add-vehicle shortcut, the VIP page address built from the
 * token, and the two-press exit.
 */
package com.talnevio.repairbook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.ui.consume_recharge.IncomeTotalActivity;
import com.talnevio.repairbook.ui.consume_recharge.RechargeOrConsumeListManageActivity;
import com.talnevio.repairbook.ui.consume_recharge.VehicleWashCarTotalActivity;
import com.talnevio.repairbook.ui.message.HadSendMessageListActivity;
import com.talnevio.repairbook.ui.message.NotifyActivity;
import com.talnevio.repairbook.ui.message.VehicleMessageManageActivity;
import com.talnevio.repairbook.ui.repair.RepairListManageActivity;
import com.talnevio.repairbook.ui.user.BusinessManageActivity;
import com.talnevio.repairbook.ui.vehicle.AddAndEditVehicleActivity;
import com.talnevio.repairbook.ui.vehicle.CarORCActivity;
import com.talnevio.repairbook.ui.vehicle.VehicleListManageActivity;
import com.talnevio.repairbook.ui.vehicle.VehicleSearchActivity;

import java.time.Duration;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

    @Test
    public void homeScreen() throws Exception {
        // Clears stored preferences so the token from signUp below is the only one stored.
        SPUtils.getInstance().clear();
        String token = signUp("13800000006", "secret6");
        MainActivity main = start(MainActivity.class);
        // The VIP line is filled in only after the backend replies; a new business shows 未开通.
        waitUntil(() -> text(main, R.id.tv_vip_expire).equals("VIP到期日期：未开通"));
        waitUntil(() -> text(main, R.id.tv_consume_notify).equals("短信提醒功能上线"));
        // Lets the remaining replies of the start arrive before any tile is clicked.
        settle();
        // A flat array of pairs, read two at a time: a view id, then the activity its click must
        // start.
        Object[] tiles = {R.id.tv_business_manage, BusinessManageActivity.class, R.id.tv_car_list, VehicleListManageActivity.class,
                R.id.tv_consume_list, RechargeOrConsumeListManageActivity.class, R.id.tv_recharge_list, RechargeOrConsumeListManageActivity.class,
                R.id.tv_message_send, VehicleMessageManageActivity.class, R.id.tv_message_send_list, HadSendMessageListActivity.class,
                R.id.tv_repair_list, RepairListManageActivity.class, R.id.tv_about_app, AboutUsActivity.class,
                R.id.tv_income, IncomeTotalActivity.class, R.id.et_vehicle_search, VehicleSearchActivity.class,
                R.id.iv_scan, CarORCActivity.class, R.id.tv_consume_notify, NotifyActivity.class,
                R.id.tv_repair_wx, WXGZHActivity.class, R.id.tv_wash_card_use_info, VehicleWashCarTotalActivity.class};
        for (int i = 0; i < tiles.length; i += 2) {
            click(main, (Integer) tiles[i]);
            Intent next = nextStarted();
            assertEquals(((Class<?>) tiles[i + 1]).getName(), next.getComponent().getClassName());
            // Both list tiles open the same activity and differ only by this extra: i == 4 is the
            // third pair and must send 消费, i == 6 is the fourth and must send 充值, and every other
            // tile sends no type.
            assertEquals(i == 4 ? "消费" : i == 6 ? "充值" : null, next.getStringExtra("type"));
        }
        // The add-vehicle entry is found by its visible text rather than an id.
        click(byText(main, "添加车辆"));
        Intent add = nextStarted();
        assertEquals(AddAndEditVehicleActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("isFromHome", false));

        click(main, R.id.tv_open_vip);
        Intent vip = nextStarted();
        assertEquals(Intent.ACTION_VIEW, vip.getAction());
        // The VIP page opens as a VIEW intent whose address carries the stored token as
        // AccessToken.
        assertEquals(API.HOST_SERVER + "/Recharge/WapIndex?AccessToken=" + token, vip.getDataString());

        // Advances the looper clock two seconds so delayed tasks already posted run before the
        // back presses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.onBackPressed();
        // The first back press only shows a toast and keeps the screen; the second one, right
        // after, finishes it.
        assertEquals("再按一次退出！", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
