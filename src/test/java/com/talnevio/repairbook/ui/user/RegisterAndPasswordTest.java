/*
 * Drives the sign-up, forgotten-password and change-password screens end to end under Robolectric,
 * acting on real views and then checking both the toasts and the backend's stored state. Each test
 * clears the shared preferences and begins from a launched screen. It follows each started
 * activity with follow, and waits on replies that arrive asynchronously with waitUntil. The SMS
 * code typed into each form is read back from the test server with lastCode, so a code must first
 * be requested with btn_get_msg_code.
 */
package com.talnevio.repairbook.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.blankj.utilcode.util.SPUtils;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.ui.MainActivity;
import com.talnevio.repairbook.ui.TeamOfServiceActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;

public class RegisterAndPasswordTest extends AppTestBase {

    @Before
    public void freshPrefs() {
        // The preferences are shared across tests, so a token or other value saved by an earlier
        // test would otherwise change which screen opens or which request is sent.
        SPUtils.getInstance().clear();
        SPUtils.getInstance().put("SP_IS_FIRST_ENTER_APP", false);
    }

    @Test
    public void registerBusiness() throws Exception {
        click(start(LoginActivity.class), R.id.tv_register);
        BusinessRegisterActivity reg = follow(BusinessRegisterActivity.class);
        TextView agreement = reg.findViewById(R.id.tv_agree_agreement);
        // Both taps must start exactly one terms screen. The second nextStarted being null catches
        // the link and the whole-text click both opening it for the same tap.
        for (float x : new float[] {agreement.getLayout().getLineRight(0) - 1, 1}) { // the 《隐私政策》 link, then plain text
            // Layout x positions do not include the view's padding, so the left padding is added
            // to turn them into touch coordinates on the view.
            tap(agreement, agreement.getTotalPaddingLeft() + x);
            assertEquals(TeamOfServiceActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertNull(nextStarted());
        }
        // A 7-digit number is refused before anything is sent, so the server's list of sent texts
        // stays empty.
        type(reg, R.id.et_linked_man_phone, "1380000");
        click(reg, R.id.btn_get_msg_code);
        assertEquals("手机号格式错误", toast());
        assertTrue(server.sentTexts().isEmpty());
        type(reg, R.id.et_linked_man_phone, "13800000003");
        click(reg, R.id.btn_get_msg_code);
        // The code request goes to the server, so the confirmation toast only appears once the
        // reply is handled.
        waitUntil(() -> "验证码已发送！".equals(toast()));
        countdownEndsWhileStopped(reg);
        type(reg, R.id.et_linked_man_name, "好车行");
        type(reg, R.id.et_phone_code, lastCode("13800000003"));
        type(reg, R.id.et_linked_man_password, "secret3");
        // Every field is filled, but the agreement box is not yet ticked, so the submit is
        // refused.
        click(reg, R.id.btn_bottom_button);
        assertEquals("请同意用户协议", toast());
        click(reg, R.id.cb_agree);
        click(reg, R.id.btn_bottom_button);
        waitUntil(reg::isFinishing);
        // Registering signs the user in by storing a token but not the password. The token is then
        // used to read the business back from the backend.
        assertFalse(SPUtils.getInstance().contains("password"));
        String token = SPUtils.getInstance().getString("token");
        assertEquals("好车行", api(API.GET_BUSINESS, "AccessToken", token).getJSONArray("appendData").getJSONObject(0).getString("name"));
        follow(MainActivity.class);
    }

    @Test
    public void resetPasswordFromLogin() throws Exception {
        signUp("13800000004", "oldpass");
        // Dropping the token leaves the account in place but signed out, so the login screen is
        // what opens.
        SPUtils.getInstance().remove("token");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_reset_password);
        UpdatePasswordActivity reset = follow(UpdatePasswordActivity.class);
        type(reset, R.id.et_login_account, "13800000004");
        click(reset, R.id.btn_get_msg_code);
        waitUntil(() -> "验证码已发送！".equals(toast()));
        countdownEndsWhileStopped(reset);
        type(reset, R.id.et_phone_code, lastCode("13800000004"));
        // Five characters falls below the 6-to-16 rule. The next submit passes the length check
        // but fails because the two entries differ.
        submit(reset, "12345", "12345");
        assertEquals("请输入6到16位密码", toast());
        submit(reset, "newpass", "newpas2");
        assertEquals("两次输入密码不一致，重新输入", toast());
        submit(reset, "newpass", "newpass");
        waitUntil(reset::isFinishing);
        assertEquals("密码重置完成，请重新登录", toast());
        login = follow(LoginActivity.class);
        type(login, R.id.et_account, "13800000004");
        // After the reset the old password is refused by the backend, and only the new one signs
        // in.
        type(login, R.id.et_password, "oldpass");
        click(login, R.id.button_login);
        waitUntil(() -> "账号或密码错误".equals(toast()));
        type(login, R.id.et_password, "newpass");
        click(login, R.id.button_login);
        waitUntil(login::isFinishing);
        follow(MainActivity.class);
    }

    @Test
    public void changePasswordSignedIn() throws Exception {
        signUp("13800000005", "oldpass");
        click(start(BusinessManageActivity.class), R.id.tv_update_password);
        UpdatePasswordActivity change = follow(UpdatePasswordActivity.class);
        // When signed in, the SMS-code row is hidden, so the change needs only the new password
        // twice.
        assertFalse(change.findViewById(R.id.layout_message_code).isShown());
        submit(change, "newpass", "newpass");
        waitUntil(change::isFinishing);
        follow(LoginActivity.class);
        // The backend login reports resultType 1 for the old password and 0 for the new one, which
        // shows the change reached the server.
        assertEquals(1, api(API.LOGIN, "UserName", "13800000005", "PassWord", "oldpass").getIntValue("resultType"));
        assertEquals(0, api(API.LOGIN, "UserName", "13800000005", "PassWord", "newpass").getIntValue("resultType"));
    }

    /**
     * A tap on the text: the touch runs a link under it; on a device the same tap also clicks the whole
     * text, which Robolectric's touch path leaves out, so that click is sent by hand.
     */
    private void tap(TextView text, float x) {
        // The tap lands halfway down the first line: the top padding plus half that line's bottom
        // edge.
        float y = text.getTotalPaddingTop() + text.getLayout().getLineBottom(0) / 2f;
        // The down and up events share the same point, so the text's movement method sees a
        // complete tap on whatever span lies there.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        click(text);
    }

    /** The screen stops while the code's countdown runs; back after a minute, a new code may be asked for. */
    private static void countdownEndsWhileStopped(Activity screen) {
        // The screen is stopped first, so the countdown has to finish while it is not visible.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        // The main looper is advanced by 61 seconds, just past the one-minute countdown. After
        // that the button must be enabled again and show its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(screen.findViewById(R.id.btn_get_msg_code).isEnabled());
        assertEquals("发送验证码", text(screen, R.id.btn_get_msg_code));
    }

    private void submit(UpdatePasswordActivity screen, String password, String again) {
        type(screen, R.id.et_new_password, password);
        type(screen, R.id.et_re_new_password, again);
        // The submit button is found by its label.
        click(byText(screen, "提交"));
    }
}
