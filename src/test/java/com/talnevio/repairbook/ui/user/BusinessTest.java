/*
 * Checks the business info screen and the staff contact list, add form and delete actions for a
 * freshly signed-up account. Shared preferences are cleared before sign-up so the stored business
 * id starts empty. business() reads the account's first business record from the server, to
 * compare with what the screens show and store.
 */
package com.talnevio.repairbook.ui.user;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.ui.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class BusinessTest extends AppTestBase {

    private String token;

    @Before
    public void signedIn() throws Exception {
        SPUtils.getInstance().clear();
        token = signUp("13800000007", "secret7");
    }

    private JSONObject business() throws Exception {
        return api(API.GET_BUSINESS, "AccessToken", token).getJSONArray("appendData").getJSONObject(0);
    }

    @Test
    public void businessInfo() throws Exception {
        click(start(BusinessManageActivity.class), R.id.tv_business);
        BusinessInfoActivity info = follow(BusinessInfoActivity.class);
        // Waits for the business name loaded for the account before reading the other fields.
        waitUntil(() -> text(info, R.id.tv_business_name).equals("车行0007"));
        JSONObject b = business();
        // Expected values in view order: phone, yearly price 298, the date part of stopTime, 20
        // messages in total, 0 sent, 20 left and the trial remark.
        assertEquals(Arrays.asList("13800000007", "298", b.getString("stopTime").substring(0, 10), "20", "0", "20", "试用商户"),
                Arrays.asList(text(info, R.id.tv_business_phone), text(info, R.id.tv_year_price), text(info, R.id.tv_stop_time),
                        text(info, R.id.tv_message_total_count), text(info, R.id.tv_message_send_count),
                        text(info, R.id.tv_message_residue), text(info, R.id.tv_message_remark)));
        // Opening the info screen stores the business id under the key bussinessId.
        assertEquals(b.getString("id"), SPUtils.getInstance().getString("bussinessId"));
    }

    @Test
    public void staffContacts() throws Exception {
        api(API.ADD_LINK_MAN, "AccessToken", token, "BusinessId", business().getString("id"), "RealName", "张三",
                "Phone", "13900000001", "Password", "pass01", "RePassword", "pass01", "Remark", "前台");
        MainActivity main = start(MainActivity.class);
        // The main screen stores the business id, and the staff flow waits for it before
        // navigating.
        waitUntil(() -> !SPUtils.getInstance().getString("bussinessId").isEmpty());
        click(main, R.id.tv_business_manage);
        click(follow(BusinessManageActivity.class), R.id.tv_member_mange);
        BusinessLinkedManListActivity list = follow(BusinessLinkedManListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycle_view);
        waitUntil(() -> rows.getChildCount() == 1);
        assertEquals(Arrays.asList("张三", "13900000001", "前台", "删除"), texts(rows.getChildAt(0)));

        click(((ViewGroup) list.findViewById(R.id.titleBar_normal)).getChildAt(2));
        AddBusinessLinkManActivity add = follow(AddBusinessLinkManActivity.class);
        String[] missing = {"姓名不能为空", "电话不能为空", "登录密码不能为空"};
        int[] fields = {R.id.et_linked_man_name, R.id.et_linked_man_phone, R.id.et_linked_man_password};
        String[] values = {"李四", "13900000002", "pass02"};
        // Each submit names the first empty field, in the order name, phone, password; the test
        // fills that field and submits again.
        for (int i = 0; i < 3; i++) {
            click(byText(add, "提交"));
            assertEquals(missing[i], toast());
            type(add, fields[i], values[i]);
        }
        click(byText(add, "提交"));
        waitUntil(add::isFinishing);
        assertEquals("添加成功", toast());
        waitUntil(() -> rows.getChildCount() == 2);
        // The new contact is listed first.
        assertEquals("李四", texts(rows.getChildAt(0)).get(0));

        // Deleting the older contact in row 1 leaves the new one, and the server agrees that one
        // contact remains; deleting that one empties the list, and a pull-to-refresh then settles
        // to None.
        click(rows.getChildAt(1).findViewById(R.id.tv_delete_linked_man));
        waitUntil(() -> "删除成功".equals(toast()) && rows.getChildCount() == 1);
        assertEquals("李四", texts(rows.getChildAt(0)).get(0));
        assertEquals(1, api(API.GET_BUSINESS_LINKED_MAN_LIST, "AccessToken", token).getJSONArray("appendData").size());
        click(rows.getChildAt(0).findViewById(R.id.tv_delete_linked_man));
        waitUntil(() -> rows.getChildCount() == 0);
        assertEquals(RefreshState.None, pullToRefresh(list));
    }
}
