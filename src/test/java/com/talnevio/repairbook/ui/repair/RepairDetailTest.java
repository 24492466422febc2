/*
 * Checks the repair detail, photo view and edit screens against one repair record seeded with a
 * photo. The @Before step signs up and adds a vehicle. It then posts the repair as a hand-built
 * multipart request, so the PNG bytes in png travel as a file part, and reads back the record's id
 * and its photo path, access. The tests open each screen with those values in the Intent and
 * compare what it shows, starts, saves or sends back with the seeded data.
 */
package com.talnevio.repairbook.ui.repair;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.data.entity.Repair;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RepairDetailTest extends AppTestBase {
    /**
     * A 6 by 6 PNG, created once per instance and compared byte for byte with what the app later
     * saves.
     */
    private final byte[] png = png();
    private String token;
    private String id;
    private String access;

    @Before
    public void seed() throws Exception {
        token = signUp("13800000002", "123456");
        String car = api(API.ADD_VEHICLE, "AccessToken", token, "VehicleNumber", "豫A67890", "ClientPhone", "13900000001",
                "ClientName", "张三", "VehicleBrandName", "大众", "VehicleColorId", "1").getString("appendData");
        String b = "t3boundary";
        HttpURLConnection c = (HttpURLConnection) new URL(API.ADD_REPAIR).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        String[] f = {"AccessToken", token, "VehicleId", car, "Money", "260", "Result", "更换刹车片", "Remark", "原厂件", "Type", "2"};
        StringBuilder head = new StringBuilder();
        // Each field is written as a boundary line, a Content-Disposition header, a blank line and
        // the value; the body ends with the closing boundary, marked by a trailing --.
        for (int i = 0; i < f.length; i += 2) {
            head.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[i] + "\"\r\n\r\n" + f[i + 1] + "\r\n");
        }
        // The file part is named Access and its header is left open, so the raw PNG bytes follow
        // it directly.
        head.append("--" + b + "\r\nContent-Disposition: form-data; name=\"Access\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n");
        try (OutputStream out = c.getOutputStream()) {
            out.write(head.toString().getBytes(UTF_8));
            out.write(png);
            out.write(("\r\n--" + b + "--\r\n").getBytes(UTF_8));
        }
        id = JSON.parseObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getString("appendData");
        // Only one repair exists, so the first listed record is the seeded one; access is its
        // photo path relative to API.HOST.
        access = api(API.REPAIR_LIST, "AccessToken", token).getJSONArray("appendData").getJSONObject(0).getString("access");
    }

    @Test
    public void detailShowsRecordOpensAndSavesPhoto() throws Exception {
        RepairDetailActivity a = start(RepairDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RepairDetailActivity.class).putExtra("id", id));
        waitUntil(() -> "更换刹车片".equals(text(a, R.id.tv_repair_content)));
        // Ids and expected values pair up by position; vehicle colour id 1 shows as 白色, and the
        // Remark field appears in the reason view.
        int[] ids = {R.id.tv_vehicle_number, R.id.tv_vehicle_color_brand, R.id.tv_vehicle_Wash_number, R.id.tv_client_name,
                R.id.tv_client_phone, R.id.tv_repair_money, R.id.tv_repair_reason};
        String[] shown = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            shown[i] = text(a, ids[i]);
        }
        assertEquals(Arrays.asList("豫A67890", "白色", "大众", "张三", "13900000001", "260", "原厂件"), Arrays.asList(shown));
        ImageView photo = a.findViewById(R.id.iv_repair_img);
        waitUntil(() -> photo.getDrawable() != null);
        click(photo);
        Intent open = nextStarted();
        assertEquals(PhotoReviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(API.HOST + access, open.getStringExtra("url"));
        // A plain file named repair sits where the save folder goes, so the first long press must
        // fail; once that file is deleted, the second long press succeeds.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "repair");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        photo.performLongClick();
        waitUntil(() -> "保存图片失败".equals(toast()));
        assertTrue(folder.delete());
        photo.performLongClick();
        waitUntil(() -> "已保存图片到Pictures/repair目录".equals(toast()));
        // The newest broadcast carries the saved file's URI, which is used to check the folder and
        // that the bytes equal the uploaded PNG.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        File saved = new File(sent.get(sent.size() - 1).getData().getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "repair"),
                saved.getParentFile());
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void photoViewShowsUrl() {
        PhotoReviewActivity a = start(PhotoReviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PhotoReviewActivity.class).putExtra("url", API.HOST + access));
        // Child 1 of the title bar holds the title text.
        assertEquals("放大图片", ((TextView) ((ViewGroup) a.findViewById(R.id.titleBar_normal)).getChildAt(1)).getText());
        ImageView view = a.findViewById(R.id.photo_view);
        waitUntil(() -> view.getDrawable() != null);
    }

    @Test
    public void editWithoutNewPhotoKeepsIt() throws Exception {
        Repair r = api(API.REPAIR_LIST, "AccessToken", token).getJSONArray("appendData").getObject(0, Repair.class);
        AddAndEditRepairActivity a = start(AddAndEditRepairActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddAndEditRepairActivity.class).putExtra("add", false).putExtra("repair", r));
        // Edit mode hides the add-photo control; changing only the money must leave the stored
        // photo path equal to access.
        assertEquals(View.GONE, a.findViewById(R.id.iv_add_photo).getVisibility());
        type(a, R.id.et_repair_spend, "280");
        click(RepairTest.submitButton(a));
        waitUntil(a::isFinishing);
        Repair saved = api(API.REPAIR_LIST, "AccessToken", token).getJSONArray("appendData").getObject(0, Repair.class);
        assertEquals("280 " + access, saved.getMoney() + " " + saved.getAccess());
    }

    /**
     * Wraps ImageIO's checked exception so the method can initialise a field.
     */
    private static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
