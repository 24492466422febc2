/*
 * Drives the vehicle SMS screens against the test server, under one account signed up before each
 * test. Helpers seed vehicles and wash-card recharges through the API. Each test then opens
 * VehicleMessageManageActivity or HadSendMessageListActivity, filters or pages the list, and
 * checks the rows, the toasts and the texts the server records as sent. A send is the button, an
 * optional type choice in a dialog and a confirmation, in that order.
 */
package com.talnevio.repairbook.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.API;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MessageTest extends AppTestBase {

    /**
     * Today as yyyy-MM-dd, the form the screens and the sent texts use for dates; it is computed
     * once when the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private String token;

    @Before
    public void signIn() throws Exception {
        token = signUp("13800000006", "secret6");
    }

    /**
     * Adds a vehicle with no wash balance and returns its id from appendData.
     */
    private String car(String plate, String phone, String maintain) throws Exception {
        return api(API.ADD_VEHICLE, "AccessToken", token, "VehicleNumber", plate, "ClientPhone", phone,
                "NextMaintainTime", maintain).getString("appendData");
    }

    /**
     * Gives the car count washes, so 豫A11111 shows 1 left in the first test.
     */
    private void recharge(String id, int count) throws Exception {
        api(API.ADD_CONSUME_RECHARGE, "AccessToken", token, "VehicleId", id, "ConsumeType", "充值",
                "CarWashNumber", "" + count, "Price", "10");
    }

    private static int rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycle_view);
        // Answers 0 while no adapter is attached, so polling can begin before the first load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String all(Activity a) {
        // Joining with | lets one contains check assert neighbouring texts, such as a plate
        // followed by its row's delete label.
        return String.join("|", texts(a));
    }

    /**
     * In these tests a choice of 0 picked the wash-card text and 1 the maintenance text; a
     * negative choice skips the pick, to test a send with no type.
     */
    private void send(Activity a, int choice) {
        click(a, R.id.btn_send_message);
        if (choice >= 0) {
            shadowOf((AlertDialog) latestDialog()).clickOnItem(choice);
        }
        confirm();
    }

    @Test
    public void remindersFilterSendAndTakeOff() throws Exception {
        recharge(car("豫A11111", "13900000001", ""), 1);
        recharge(car("豫B22222", "13900000002", ""), 10);
        VehicleMessageManageActivity screen = start(VehicleMessageManageActivity.class);
        waitUntil(() -> rows(screen) == 2);
        assertTrue(all(screen).contains("车主短信提醒"));
        type(screen, R.id.et_surplus_wash_count, "99999999999");
        click(screen, R.id.btn_search);
        assertEquals("剩余次数格式不正确", toast());
        type(screen, R.id.et_surplus_wash_count, "2");
        click(screen, R.id.btn_search);
        // A limit of 2 keeps the car with 1 wash left and drops the one with 10.
        waitUntil(() -> rows(screen) == 1);
        assertTrue(all(screen).contains("豫A11111| |删除"));
        assertTrue(all(screen).contains("剩余：1次"));
        // Counting first isolates the new text, which the server stores as phone, colon, message.
        int before = server.sentTexts().size();
        send(screen, 0);
        waitUntil(() -> "发送成功".equals(toast()));
        List<String> sent = server.sentTexts();
        assertEquals(before + 1, sent.size());
        assertEquals("13900000001:【车行0006】尊敬的车主，您的车辆豫A11111洗车卡剩余1次，欢迎到店充值。", sent.get(before));

        // Removing the car must keep the filter value, and a later pull-to-refresh settles back to
        // None.
        click(screen.findViewById(R.id.tv_vehicle_Wash_number));
        waitUntil(() -> "已删除".equals(toast()));
        settle();
        assertEquals(0, rows(screen));
        assertEquals("2", text(screen, R.id.et_surplus_wash_count));
        assertEquals(RefreshState.None, pullToRefresh(screen));
    }

    @Test
    public void pickedFiltersChooseWhoGetsTheMaintenanceReminder() throws Exception {
        car("豫A11111", "13900000001", TODAY);
        car("豫B22222", "13900000002", (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-01-01");
        recharge(car("豫C33333", "13900000003", TODAY), 6);
        VehicleMessageManageActivity screen = start(VehicleMessageManageActivity.class);
        waitUntil(() -> rows(screen) == 3);
        // Confirming the count picker unchanged sets 5, so searching drops 豫C33333 with its 6
        // washes.
        click(screen, R.id.tv_surplus_wash_count);
        confirm();
        assertEquals("5", text(screen, R.id.tv_surplus_wash_count));
        click(screen, R.id.btn_search);
        waitUntil(() -> rows(screen) == 2);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // With both bounds set to this year the end lands on today, which excludes 豫B22222, due
        // next 1 January.
        pickYear(screen, R.id.tv_start_time1, year);
        pickYear(screen, R.id.tv_end_time1, year);
        assertEquals(TODAY, text(screen, R.id.tv_end_time1));
        click(screen, R.id.btn_search);
        waitUntil(() -> rows(screen) == 1);
        assertTrue(all(screen).contains("豫A11111"));
        int before = server.sentTexts().size();
        send(screen, 1);
        waitUntil(() -> "发送成功".equals(toast()));
        assertEquals(before + 1, server.sentTexts().size());
        assertTrue(server.sentTexts().get(before).startsWith("13900000001:"));
        assertTrue(server.sentTexts().get(before).contains("下次保养日期为" + TODAY));
    }

    @Test
    public void sendWithoutTypeOrBeyondTheBalanceIsRefused() throws Exception {
        for (int i = 10; i < 31; i++) {
            car("豫A111" + i, "139000000" + i, "");
        }
        VehicleMessageManageActivity screen = start(VehicleMessageManageActivity.class);
        // 21 cars, one more than the 20 messages left.
        waitUntil(() -> rows(screen) == 21);
        int before = server.sentTexts().size();
        offline(() -> send(screen, -1));
        assertEquals("请选择短信类型", toast());
        send(screen, 0);
        // With too few messages the send is refused, and nothing reaches the sent log.
        waitUntil(() -> "短信余量不足（剩余20条，需要21条）".equals(toast()));
        assertEquals(before, server.sentTexts().size());
    }

    @Test
    public void sentMessagesFilterAndPage() throws Exception {
        for (int i = 10; i < 21; i++) {
            car("豫A111" + i, "139000000" + i, "");
        }
        car("豫B22222", "13900000002", "");
        // Sends the wash-card text to all 12 cars: a first page of 10, then 2 more.
        api(API.GET_VEHICLE_LIST_TO_MESSAGE, "AccessToken", token);
        api(API.SEND_MESSAGE_TO_VEHICLE, "AccessToken", token, "MessageContent", "SendWashCard");
        HadSendMessageListActivity list = start(HadSendMessageListActivity.class);
        waitUntil(() -> rows(list) == 10);
        assertTrue(all(list).contains("已发送短信"));
        assertTrue(all(list).matches(".*豫A11110\\|" + TODAY + " [0-9:]{8}\\|【车行0006】尊敬的车主，您的车辆豫A11110洗车卡剩余0次.*"));
        RecyclerView view = list.findViewById(R.id.recycle_view);
        // Scrolling to row 9 pages in the last 2 sent texts, for 12 in all.
        scrollAfterFailedPage(view, 9);
        waitUntil(() -> rows(list) == 12);
        view.scrollToPosition(0);
        // 豫A matches the 11 A plates, 10 of them on the first page.
        type(list, R.id.et_search_content, "豫A");
        click(list, R.id.btn_search);
        waitUntil(() -> rows(list) == 10);
        view.scrollToPosition(9);
        waitUntil(() -> rows(list) == 11);
        pickYear(list, R.id.tv_end_time, Calendar.getInstance().get(Calendar.YEAR) - 1);
        click(list, R.id.btn_search);
        waitUntil(() -> rows(list) == 0);
    }
}
