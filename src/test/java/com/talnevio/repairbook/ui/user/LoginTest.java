/*
 * Covers the privacy dialog shown on first entry and the password sign-in flow, with preferences
 * cleared before each test so the first-entry state starts fresh.
 */
package com.talnevio.repairbook.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.blankj.utilcode.util.SPUtils;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Before
    public void freshPrefs() {
        SPUtils.getInstance().clear();
    }

    @Test
    public void privacyDialogDeclineClosesAgreeStays() {
        LoginActivity login = start(LoginActivity.class);
        Dialog first = latestDialog();
        assertTrue(first.isShowing());
        // Declining closes the dialog and finishes the screen.
        click(first.findViewById(R.id.tv_cancel));
        assertFalse(first.isShowing());
        assertTrue(login.isFinishing());

        login = start(LoginActivity.class);
        Dialog second = latestDialog();
        assertTrue(second != first && second.isShowing());
        click(second.findViewById(R.id.tv_agree));
        assertFalse(second.isShowing());
        assertFalse(login.isFinishing());

        // After agreeing, a new start opens no dialog, so latestDialog still returns the second
        // one.
        start(LoginActivity.class);
        assertSame(second, latestDialog());
    }

    @Test
    public void signIn() throws Exception {
        signUp("13800000002", "secret2");
        // Drops the token left by sign-up and marks the app as entered, so the login form shows
        // without the privacy dialog.
        SPUtils.getInstance().remove("token");
        SPUtils.getInstance().put("SP_IS_FIRST_ENTER_APP", false);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, "13800000002");
        click(login, R.id.button_login);
        assertEquals("账号和密码不能为空", toast());
        type(login, R.id.et_password, "wrong1");
        click(login, R.id.button_login);
        waitUntil(() -> "账号或密码错误".equals(toast()));
        // A wrong password starts no activity.
        assertNull(nextStarted());
        type(login, R.id.et_password, "secret2");
        click(login, R.id.button_login);
        waitUntil(login::isFinishing);
        // A successful login stores a 32-hex-digit token and no password, then leads to
        // MainActivity.
        assertTrue(SPUtils.getInstance().getString("token").matches("[0-9a-f]{32}"));
        assertFalse(SPUtils.getInstance().contains("password"));
        follow(MainActivity.class);
    }
}
