/*
 * Checks the income and wash-card statistics screens against data seeded through the backend
 * before each test: three vehicles, wash-card recharges of 100 and 300, a consume of 2 washes and
 * a repair of 50. These fix the sums the tests look for: repairs 50, recharges 400, together 450.
 * The tests change the month range, the income type or a plate search and read the screens by
 * joining visible texts with | and by counting adapter rows. pick sets the year and month wheels
 * of the date dialog and confirms it.
 */
package com.talnevio.repairbook.ui.consume_recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.API;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

public class IncomeTest extends AppTestBase {

    /**
     * Taken from the clock, so ranges built from it cover the month the seeded records fall in.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Calendar months start at 0, so 1 is added to get the month shown on screen.
     */
    private static final int MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1;
    private String token;
    private String a;

    @Before
    public void seed() throws Exception {
        token = signUp("13800000005", "secret5");
        a = addVehicle(token, "豫A11111");
        String b = addVehicle(token, "豫B22222");
        addVehicle(token, "豫C33333");
        wash(a, "充值", 5, "100");
        // A consume sends an empty price, since it carries no money.
        wash(a, "消费", 2, "");
        wash(b, "充值", 3, "300");
        api(API.ADD_REPAIR, "AccessToken", token, "VehicleId", a, "Money", "50", "Result", "换机油", "Type", "2");
    }

    private void wash(String id, String kind, int count, String price) throws Exception {
        api(API.ADD_CONSUME_RECHARGE, "AccessToken", token, "VehicleId", id, "ConsumeType", kind,
                "CarWashNumber", "" + count, "Price", price);
    }

    private static String all(Activity a) {
        return String.join("|", texts(a));
    }

    private static int rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycle_view);
        // Counts 0 while no reply has set an adapter yet.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private void pick(Activity a, int id, int year, int month) {
        click(a, id);
        wheel("year").setValue(year);
        wheel("month").setValue(month);
        confirm();
    }

    @Test
    public void incomeByMonthRange() {
        IncomeTotalActivity income = start(IncomeTotalActivity.class);
        assertEquals(View.GONE, income.findViewById(R.id.rg_income_type).getVisibility());
        // Repair 50, recharges 100 + 300 = 400, and 450 in all.
        waitUntil(() -> all(income).contains("50元|400元|450元"));
        // An end month one year back puts every seeded record outside the range, so all three sums
        // drop to 0元.
        pick(income, R.id.tv_end_time, YEAR - 1, MONTH);
        click(income, R.id.btn_search);
        waitUntil(() -> all(income).contains("0元|0元|0元"));
        pick(income, R.id.tv_start_time, YEAR, MONTH);
        pick(income, R.id.tv_end_time, YEAR, MONTH);
        // The end field shows year and zero-padded month, so month 6 reads 06.
        assertEquals(String.format("%d-%02d", YEAR, MONTH), text(income, R.id.tv_end_time));
        click(income, R.id.btn_search);
        waitUntil(() -> all(income).contains("50元|400元|450元"));
    }

    @Test
    public void incomePerVehicleByType() {
        IncomeTotal2Activity income = start(IncomeTotal2Activity.class);
        // By default only recharges are listed: two vehicles, the larger amount first, so 300
        // comes before 100.
        waitUntil(() -> rows(income) == 2);
        assertTrue(all(income).contains("豫B22222|洗车卡充值|300元|豫A11111|洗车卡充值|100元"));
        // Switching the radio button alone sends nothing; the rows change only after search, to
        // the single repair of 50.
        click(income, R.id.rb_no);
        settle();
        assertEquals(2, rows(income));
        click(income, R.id.btn_search);
        waitUntil(() -> rows(income) == 1);
        assertTrue(all(income).contains("豫A11111|维修|50元"));
    }

    @Test
    public void washCardUsageWithTotalAndPlateSearch() {
        VehicleWashCarTotalActivity usage = start(VehicleWashCarTotalActivity.class);
        // Vehicle C has no wash records and is left out, so the three rows are A, B and the total
        // row.
        waitUntil(() -> rows(usage) == 3);
        assertEquals("洗车卡使用情况", texts(usage).get(1));
        String shown = all(usage);
        // B: 3 in, none used, 3 left; A: 5 in, 2 used, 3 left; total 6 left of 8.
        assertTrue(shown.contains("豫B22222|13900000000|剩余：3次|充值：3次|消费：0次"));
        assertTrue(shown.contains("豫A11111|13900000000|剩余：3次|充值：5次|消费：2次"));
        assertTrue(shown.contains("合计|剩余：6次|充值：8次|消费：2次"));
        assertFalse(shown.contains("豫C33333"));
        // The lowercase a111 still finds 豫A11111, leaving its row plus the total.
        type(usage, R.id.et_search_content, "a111");
        click(usage, R.id.btn_search_content);
        waitUntil(() -> rows(usage) == 2);
        assertTrue(all(usage).contains("合计|剩余：3次|充值：5次|消费：2次"));
    }

    @Test
    public void emptyResultsClearRowsButAnEmptySearchSendsNothing() {
        IncomeTotal2Activity income = start(IncomeTotal2Activity.class);
        waitUntil(() -> rows(income) == 2);
        // An end of last December leaves no records, and the list is emptied rather than keeping
        // its old rows.
        pick(income, R.id.tv_end_time, YEAR - 1, 12);
        click(income, R.id.btn_search);
        waitUntil(() -> rows(income) == 0);

        VehicleWashCarTotalActivity usage = start(VehicleWashCarTotalActivity.class);
        waitUntil(() -> rows(usage) == 3);
        // A plate no vehicle has empties the list.
        type(usage, R.id.et_search_content, "豫Z");
        click(usage, R.id.btn_search_content);
        waitUntil(() -> rows(usage) == 0);
        // An empty search box sends no request, so the list stays empty instead of reloading all
        // three rows.
        type(usage, R.id.et_search_content, "");
        click(usage, R.id.btn_search_content);
        settle();
        assertEquals(0, rows(usage));
    }

    @Test
    public void aRefusedQueryClearsTotalsButKeepsVehicleRows() {
        IncomeTotalActivity income = start(IncomeTotalActivity.class);
        IncomeTotal2Activity perCar = start(IncomeTotal2Activity.class);
        // The totals screen shows one row and the per-vehicle screen two before the token is
        // replaced.
        waitUntil(() -> rows(income) == 1 && rows(perCar) == 2);
        // Replacing the stored token makes the next queries be refused with 请先登录; the totals
        // screen drops its row while the per-vehicle screen keeps both of its rows.
        SPUtils.getInstance().put("token", "0123456789abcdef0123456789abcdef");
        click(income, R.id.btn_search);
        waitUntil(() -> rows(income) == 0);
        assertEquals("请先登录", toast());
        click(perCar, R.id.btn_search);
        settle();
        assertEquals(2, rows(perCar));
    }
}
