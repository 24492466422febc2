package com.talnevio.repairbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.talnevio.repairbook.data.API;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Runs the app under Robolectric against a fresh backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        SPUtils.getInstance().clear();
        // screens of earlier tests must not stay subscribed to the bus
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = BackendServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Posts a form to the backend as the app would and answers the reply envelope. */
    protected JSONObject api(String url, String... namesAndValues) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return JSON.parseObject(bytes.toString(StandardCharsets.UTF_8));
        }
    }

    /** Adds a vehicle (owner phone 13900000000, plus any further fields) through the backend and answers its id. */
    protected String addVehicle(String token, String plate, String... more) throws Exception {
        List<String> fields = new ArrayList<>(Arrays.asList("AccessToken", token, "VehicleNumber", plate, "ClientPhone", "13900000000"));
        fields.addAll(Arrays.asList(more));
        return api(API.ADD_VEHICLE, fields.toArray(new String[0])).getString("appendData");
    }

    /** Registers a business through the backend and stores its token as a signed-in app would. */
    protected String signUp(String phone, String password) throws Exception {
        api(API.GET_VERIFICATION_CODE, "PhoneNumber", phone);
        api(API.REGISTER, "PhoneNumber", phone, "PassWord", password, "VerificationCode", lastCode(phone),
                "BusinessName", "车行" + phone.substring(7));
        String token = api(API.LOGIN, "UserName", phone, "PassWord", password).getString("appendData");
        SPUtils.getInstance().put("token", token);
        return token;
    }

    /** The verification code in the last text the backend sent to this phone. */
    protected String lastCode(String phone) {
        List<String> texts = server.sentTexts();
        for (int i = texts.size() - 1; i >= 0; i--) {
            if (texts.get(i).startsWith(phone + ":")) {
                java.util.regex.Matcher code = java.util.regex.Pattern.compile("(\\d{6})")
                        .matcher(texts.get(i).substring(phone.length() + 1));
                if (code.find()) {
                    return code.group(1);
                }
            }
        }
        throw new AssertionError("no text to " + phone);
    }

    protected <A extends Activity> A start(Class<A> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A follow(Class<A> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        return start(expected, intent);
    }

    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (replies of the backend arrive there). */
    protected void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for every request the screen sent to be answered. */
    protected void settle() {
        long until = System.currentTimeMillis() + 400;
        waitUntil(() -> System.currentTimeMillis() > until);
    }

    /** Runs the steps while the backend can't be reached: their requests fail as network errors. */
    protected void offline(Runnable steps) {
        System.setProperty("http.proxyPort", "1");
        try {
            steps.run();
            settle();
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** Scrolls to the row while offline, so the next page fails, then asks again as the list's retry does. */
    protected void scrollAfterFailedPage(RecyclerView list, int row) {
        offline(() -> list.scrollToPosition(row));
        list.getAdapter().notifyItemChanged(row);
    }

    /** Pulls the screen's list down to refresh and answers the state of the pull once the reply is in. */
    protected RefreshState pullToRefresh(Activity screen) {
        SmartRefreshLayout pull = screen.findViewById(R.id.refreshLayout);
        pull.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return pull.getState();
    }

    /** Clicks as a user would: xUtils drops a second click on a screen within 300 ms. */
    protected void click(View view) {
        settle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** Every visible text of a view tree, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The text of the latest toast: the app's toasts carry it in a view of their own. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : String.join("", texts(toast.getView()));
    }

    /** The wheel of the latest picker dialog with this tag: year, month, day, item or number. */
    protected static NumberPicker wheel(String tag) {
        return latestDialog().getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Presses 确定 on the latest dialog. */
    protected static void confirm() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a date picker by its field and confirms it with another year. */
    protected void pickYear(Activity activity, int id, int year) {
        click(activity, id);
        wheel("year").setValue(year);
        confirm();
    }

    /** The view under root that shows exactly this text. */
    protected static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = byText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static View byText(Activity screen, String text) {
        return byText(screen.getWindow().getDecorView(), text);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
