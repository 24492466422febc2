/*
 * Checks the informational screens: the notice list and its detail, the about screen's links and
 * sign-out, the two QR code screens with long-press saving, and the screens that only load a web
 * page. Each test starts a screen with the helpers of AppTestBase and waits on the main looper for
 * backend replies. It then compares visible texts, the intents the app asked to start, or the
 * broadcasts it sent. The private title helper reads the title bar shared by these screens, and
 * FileDecoder is installed only for the QR test, so a saved picture can be decoded from a file.
 */
package com.talnevio.repairbook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.ui.message.NotifyActivity;
import com.talnevio.repairbook.ui.message.NotifyDetailActivity;
import com.talnevio.repairbook.ui.user.LoginActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

public class InfoScreensTest extends AppTestBase {

    @Test
    public void noticesListPublishedOnesAndOpenDetail() throws Exception {
        // signUp leaves the token in SPUtils, as a signed-in app would hold it, before the screen
        // starts.
        signUp("13800000003", "123456");
        NotifyActivity a = start(NotifyActivity.class);
        RecyclerView rv = a.findViewById(R.id.recycle_view);
        // The backend answers with two notices; the adapter is set only once the reply has been
        // handled on the main looper, so both the null check and the count are needed.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals("消息通知", title(a));
        // The search bar of the shared list layout stays hidden on this screen.
        assertEquals(View.GONE, a.findViewById(R.id.layout_search).getVisibility());
        // Each row gives its title and then its time, so two rows yield four texts, newest notice
        // first.
        assertEquals(Arrays.asList("短信提醒功能上线", "2024-06-01 09:00:00", "欢迎使用修车本", "2024-05-01 08:30:00"), texts(rv));
        // Child 1 is the second, older row, which the detail screen must then show.
        click(rv.getChildAt(1));
        NotifyDetailActivity d = follow(NotifyDetailActivity.class);
        // subList(1, 5) skips the first visible text of the detail screen and keeps the heading,
        // notice title, time and body.
        assertEquals(Arrays.asList("通知详情", "欢迎使用修车本", "2024-05-01 08:30:00", "修车本帮助您记录车辆、维修、洗车卡充值与消费。"),
                texts(d).subList(1, 5));
    }

    @Test
    public void aboutShowsVersionOpensPagesAndSignsOut() throws Exception {
        signUp("13800000004", "123456");
        // Set to false before signing out: reading it back later with a default of true proves
        // sign-out leaves this key in place.
        SPUtils.getInstance().put("SP_IS_FIRST_ENTER_APP", false);
        AboutUsActivity a = start(AboutUsActivity.class);
        assertEquals("关于修车本", title(a));
        assertEquals("检测新版本,当前版本：1.1.7", text(a, R.id.tv_check_new_version));
        click(a, R.id.tv_team_of_service);
        // nextStarted removes the intent it returns, so each click below is matched against its
        // own intent.
        assertEquals(TeamOfServiceActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(a, R.id.tv_connect_us);
        assertEquals(ConnectUSActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(a, R.id.tv_common_question);
        Intent web = nextStarted();
        // Action and data are joined into one string, so a failure shows both.
        assertEquals(Intent.ACTION_VIEW + " http://carnotes.example/question.html", web.getAction() + " " + web.getData());
        click(a, R.id.tv_quite_app);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Signing out empties the stored token, while the first-enter flag keeps its false value.
        assertEquals("", SPUtils.getInstance().getString("token"));
        assertEquals(false, SPUtils.getInstance().getBoolean("SP_IS_FIRST_ENTER_APP", true));
    }

    /**
     * Shadows ImageDecoder for this class only, where it is listed in the test's Config.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            // Decodes from a file descriptor through the input-stream path, with an 8192-byte
            // scratch buffer.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
        }
    }

    @Test
    @Config(shadows = FileDecoder.class)
    public void qrCodesShowAndSaveToGallery() throws Exception {
        // Each entry is a screen class and the title it must show.
        Object[][] screens = {{WXGZHActivity.class, "微信公众号"}, {ConnectUSActivity.class, "联系我们"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity a = start((Class<? extends Activity>) screen[0]);
            assertEquals(screen[1], title(a));
            ImageView code = a.findViewById(R.id.iv_qr_code);
            assertNotNull(code.getDrawable());
            // A plain file named repair is put where the save folder belongs, so the first long
            // press fails with 保存失败; once it is deleted, the second press can create the folder
            // and save.
            File folder = new File(Environment.getExternalStorageDirectory(), "repair");
            com.blankj.utilcode.util.FileUtils.delete(folder);
            assertTrue(folder.createNewFile());
            code.performLongClick();
            assertEquals("保存失败", toast());
            assertTrue(folder.delete());
            code.performLongClick();
            assertEquals("已保存到系统图库", toast());
            // A successful save ends with a media-scanner broadcast; the latest one names the
            // saved file, which must sit in the repair folder and not be empty.
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            Intent scan = sent.get(sent.size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            File saved = new File(scan.getData().getPath());
            assertTrue(saved.getParentFile().getName().equals("repair") && saved.length() > 0);
        }
    }

    @Test
    public void webPagesShowTitleAndLoadPage() {
        // Each entry is a screen class, its title and the URL its WebView must load; two screens
        // share a title and two share a URL.
        Object[][] pages = {{TeamOfServiceActivity.class, "隐私政策", "http://carnotes.example/xieyi.html"},
                {UserShouldKnowActivity.class, "用户协议", "https://carnotes.example/user.html"},
                {privaceActivity.class, "隐私政策", "https://carnotes.example/user.html"},
                {CommonQuestionActivity.class, "常见问题", "http://carnotes.example/question.html"}};
        for (Object[] page : pages) {
            @SuppressWarnings("unchecked")
            Activity a = start((Class<? extends Activity>) page[0]);
            assertEquals(page[1] + " " + page[2], title(a) + " " + shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    /**
     * The title text is the second child of the title bar.
     */
    private static String title(Activity a) {
        return ((TextView) ((ViewGroup) a.findViewById(R.id.titleBar_normal)).getChildAt(1)).getText().toString();
    }
}
