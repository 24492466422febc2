/*
 * Checks where the splash screen leads after three seconds: to the login screen with no stored
 * token, and to the home screen once signUp has stored one.
 */
package com.talnevio.repairbook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.ui.user.LoginActivity;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTestBase {

    /**
     * Runs the splash clock forward three seconds, requires the splash screen to finish, and
     * answers the class it asked to start.
     */
    private String after3s() {
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void opensLoginWithoutTokenAndHomeWithOne() throws Exception {
        SPUtils.getInstance().clear();
        assertEquals(LoginActivity.class.getName(), after3s());
        signUp("13800000001", "secret1");
        assertEquals(MainActivity.class.getName(), after3s());
    }
}
