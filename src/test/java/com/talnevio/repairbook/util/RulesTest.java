/*
 * Checks the shared helpers: the HTTP callback's outcome reporting, the default request
 * parameters, CheckUtils, and the ActivityCollector stack. Each test starts from cleared
 * preferences, because the default parameters read the stored token. Requests go to the test
 * backend, and results are collected through a context that also receives the callback.
 */
package com.talnevio.repairbook.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.ui.AboutUsActivity;
import com.talnevio.repairbook.ui.WXGZHActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class RulesTest extends AppTestBase {

    static class Reply extends ContextWrapper implements MyHttpRequestCallBack.HttpCallbackResult {
        Object[] got;

        Reply() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onRequestDataFinished(boolean isSuccess, String result, int requestCode, String msg) {
            got = new Object[]{isSuccess, result, requestCode, msg};
        }
    }

    @Before
    public void freshPrefs() {
        SPUtils.getInstance().clear();
    }

    /**
     * This builds the default parameters for the url and adds the name/value pairs. It then posts
     * with request code 7, optionally cancels at once, and waits until the callback has fired.
     */
    private Object[] post(String url, boolean cancel, String... namesAndValues) {
        RequestParams params = HttpUtils.getDefaultRequestParams(url);
        // Names and values alternate, so the arguments must come in pairs.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.addBodyParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
        Reply reply = new Reply();
        Callback.Cancelable request = HttpUtils.post(params, new MyHttpRequestCallBack(reply, 7));
        if (cancel) {
            request.cancel();
        }
        waitUntil(() -> reply.got != null);
        return reply.got;
    }

    @Test
    public void callbackReportsEachOutcomeOnce() throws Exception {
        signUp("13800000008", "secret8");
        // Clearing again removes the token that signUp stored, so the login request goes out
        // without one.
        SPUtils.getInstance().clear();
        Object[] ok = post(API.LOGIN, false, "UserName", "13800000008", "PassWord", "secret8");
        assertEquals(Arrays.asList(true, 7, "登录成功"), Arrays.asList(ok[0], ok[2], ok[3]));
        // The successful login's result is a 32-character lowercase hex string.
        assertTrue(((String) ok[1]).matches("[0-9a-f]{32}"));
        // A refused login still gets a reply: the result is empty and the backend's message is
        // passed on.
        assertEquals(Arrays.asList(false, "", 7, "账号或密码错误"),
                Arrays.asList(post(API.LOGIN, false, "UserName", "13800000008", "PassWord", "nope00")));
        // These two failures come through with a null result and differ only in the message.
        assertEquals(Arrays.asList(false, null, 7, "服务器异常"), Arrays.asList(post(API.HOST_SERVER + "/Recharge/WapIndex", false)));
        assertEquals(Arrays.asList(false, null, 7, "网络异常"), Arrays.asList(post(API.HOST_SERVER + "/No/Such", false)));
        // Cancelling right after posting is reported as a failure with the 请求取消 message.
        assertEquals(Arrays.asList(false, null, 7, "请求取消"), Arrays.asList(post(API.GET_NEWS_LIST, true)));
        assertThrows(ClassCastException.class, () -> new MyHttpRequestCallBack(RuntimeEnvironment.getApplication(), 1));
    }

    @Test
    public void defaultParamsCarryStoredToken() {
        // With no token stored, the parameters have no body values. Cookies are on and retries are
        // off.
        RequestParams anonymous = HttpUtils.getDefaultRequestParams(API.LOGIN);
        assertEquals(API.LOGIN, anonymous.getUri());
        assertTrue(anonymous.isUseCookie());
        assertEquals(0, anonymous.getMaxRetryCount());
        assertTrue(anonymous.getBodyParams().isEmpty());
        SPUtils.getInstance().put("token", "abc123");
        RequestParams signedIn = HttpUtils.getDefaultRequestParams(API.GET_NEWS_LIST);
        // A stored token is added as the single AccessToken body parameter.
        assertEquals(1, signedIn.getBodyParams().size());
        assertEquals("abc123", signedIn.getParams("AccessToken").get(0).value);
        // addParams adds to the same object and returns it, so calls can be chained.
        assertSame(signedIn, HttpUtils.addParams(signedIn, "Name", "v"));
        assertEquals(2, signedIn.getBodyParams().size());
    }

    @Test
    public void checkUtils() {
        assertFalse(CheckUtils.listNotNull(null));
        assertFalse(CheckUtils.listNotNull(Collections.emptyList()));
        assertTrue(CheckUtils.listNotNull(Collections.singletonList(1)));
        // A date-time string is cut to its date part, and a string with no time part comes back as
        // is.
        assertEquals("2024-05-01", CheckUtils.getDate("2024-05-01 10:00:00"));
        assertEquals("2024/5/1", CheckUtils.getDate("2024/5/1"));
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText("  豫A 12345 ");
        // Only the outer spaces are trimmed. The space inside the plate is kept.
        assertEquals("豫A 12345", CheckUtils.getEditTextValue(field));
    }

    @Test
    public void activityCollectorTracksLiveScreens() {
        ActivityCollector collector = ActivityCollector.getInstance();
        assertSame(collector, ActivityCollector.getInstance());
        // The collector is a single shared instance, so it is emptied first to remove screens left
        // by earlier tests.
        while (collector.getCurrentActivity() != null) {
            collector.remove(collector.getCurrentActivity());
        }
        ActivityController<AboutUsActivity> first = Robolectric.buildActivity(AboutUsActivity.class).setup();
        ActivityController<WXGZHActivity> second = Robolectric.buildActivity(WXGZHActivity.class).setup();
        // The screen set up most recently is the current one.
        assertSame(second.get(), collector.getCurrentActivity());
        second.pause().stop().destroy();
        // Destroying the second screen removes it, so a later remove finds nothing and returns
        // false.
        assertSame(first.get(), collector.getCurrentActivity());
        assertFalse(collector.remove(second.get()));
        // clear finishes the remaining screen without untracking it, so it is still reported as
        // current.
        collector.clear();
        assertTrue(first.get().isFinishing());
        assertSame(first.get(), collector.getCurrentActivity());
    }
}
