package com.talnevio.repairbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talnevio.repairbook.ui.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the app under Robolectric (the phone) against the backend stand-in, from
 * SplashActivity on, following each screen it opens and printing what the screen shows.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in on 127.0.0.1:" + server.port());
        Activity screen = start(SplashActivity.class);
        Dialog shown = null;
        while (screen != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
            System.out.println("== screen " + screen.getClass().getName());
            View titleBar = screen.findViewById(R.id.titleBar_normal);
            System.out.println("   title: " + (titleBar == null ? "(none)" : texts(titleBar)));
            System.out.println("   texts: " + texts(screen));
            Dialog dialog = latestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("   dialog over it: " + texts(dialog.getWindow().getDecorView()));
            }
            Intent next = nextStarted();
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
