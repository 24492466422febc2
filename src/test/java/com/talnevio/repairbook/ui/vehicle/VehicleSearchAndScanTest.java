/*
 * Covers searching vehicles by keyword and date range, and the plate scanner's routing and
 * permission handling. Search results are read from the laid-out rows and toasts from the full
 * list of shown toasts. The scanner's text field is filled directly and its 识别 button pressed. A
 * read of a stored plate opens the search screen with that plate, and a read of an unknown one
 * opens the add form pre-filled.
 */
package com.talnevio.repairbook.ui.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.talnevio.repairbook.AppTestBase;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class VehicleSearchAndScanTest extends AppTestBase {
    private String token;

    @Before
    public void signIn() throws Exception {
        token = signUp("13800000003", "abc123");
    }

    /**
     * This collects every toast shown so far, not only the latest. A message can then be found
     * even after later toasts have appeared.
     */
    private static List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) out.add(String.join("", texts(t.getView())));
        return out;
    }

    private static RecyclerView rv(Activity a) {
        return a.findViewById(R.id.recycle_view);
    }

    private static String cell(Activity a, int row) {
        return ((TextView) rv(a).getChildAt(row).findViewById(R.id.tv_vehicle_number)).getText().toString();
    }

    /**
     * Taps the home screen's scan icon, then feeds the given text to the scanner that opens.
     */
    private CarORCActivity scan(MainActivity home, String read) {
        click(home, R.id.iv_scan);
        return read(follow(CarORCActivity.class), read);
    }

    private CarORCActivity read(CarORCActivity c, String read) {
        // The scanner's fields are found by position. The second child of its root layout is the
        // text field.
        ViewGroup screen = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) screen.getChildAt(1)).setText(read);
        click(byText(screen, "识别"));
        return c;
    }

    @Test
    public void searchByNumberAndDatesThenDeleteFromResults() throws Exception {
        addVehicle(token, "豫A12345");
        addVehicle(token, "豫B12345");
        addVehicle(token, "京A99999");
        VehicleSearchActivity s = start(VehicleSearchActivity.class);
        type(s, R.id.et_search_content, "12345");
        click(s, R.id.tv_start_time);
        // The start date is set one year before the picker's default year. The end date is
        // confirmed at its default.
        wheel("year").setValue(wheel("year").getValue() - 1);
        confirm();
        click(s, R.id.tv_end_time);
        confirm();
        assertTrue(text(s, R.id.tv_start_time).matches("\\d{4}-\\d{2}-\\d{2}"));
        click(s, R.id.btn_search);
        // "12345" matches the two 豫 plates but not 京A99999. The newer 豫B12345 comes first.
        waitUntil(() -> rv(s).getChildCount() == 2);
        assertEquals("豫B12345", cell(s, 0));
        assertEquals("豫A12345", cell(s, 1));
        click(rv(s).getChildAt(0).findViewById(R.id.tv_delete_linked_man));
        // The delete is checked from the full toast list together with the row count dropping to
        // one.
        waitUntil(() -> toasts().contains("删除成功！") && rv(s).getChildCount() == 1);
        assertEquals("豫A12345", cell(s, 0));
        click(s, R.id.tv_end_time);
        // Moving the end year back by one makes the range end before the vehicles were added, so
        // the search finds nothing.
        wheel("year").setValue(wheel("year").getValue() - 1);
        confirm();
        click(s, R.id.btn_search);
        waitUntil(() -> rv(s).getChildCount() == 0);
    }

    @Test
    public void scannedPlateOpensSearchWhenKnownAndAddFormWhenNot() throws Exception {
        // Both permissions are granted up front, so the scanner never stops to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, "android.permission.MANAGE_EXTERNAL_STORAGE");
        MainActivity home = start(MainActivity.class);
        settle();
        // The first character of the read is dropped, leaving 京 as the prefix and B66666 as the
        // number. As no such plate is stored, the scanner finishes and the add form opens.
        assertTrue(scan(home, "蓝京B66666").isFinishing());
        AddAndEditVehicleActivity f = follow(AddAndEditVehicleActivity.class);
        assertEquals("京", text(f, R.id.tv_car_number_pre));
        assertEquals("B66666", text(f, R.id.et_vehicle_number));
        click(f, R.id.tv_car_number_pre);
        // The province picker opens at 1 for 京, and value 3 turns it into 沪.
        assertEquals(1, wheel("item").getValue());
        wheel("item").setValue(3);
        confirm();
        type(f, R.id.et_vehicle_holder_phone, "13900000001");
        click(byText(f, "提交"));
        waitUntil(f::isFinishing);
        // Saving from this form opens the vehicle list, showing the new plate.
        VehicleListManageActivity list = follow(VehicleListManageActivity.class);
        waitUntil(() -> rv(list).getChildCount() == 1);
        assertEquals("沪B66666", cell(list, 0));
        addVehicle(token, "豫A12345");
        home = start(MainActivity.class);
        settle();
        // 豫A12345 is stored, so this read opens the search screen with the plate filled in and one
        // result.
        assertTrue(scan(home, "蓝豫A12345").isFinishing());
        VehicleSearchActivity s = follow(VehicleSearchActivity.class);
        assertEquals("豫A12345", text(s, R.id.et_search_content));
        waitUntil(() -> rv(s).getChildCount() == 1);
        // An unknown plate read from the same home screen still goes to the add form.
        assertTrue(scan(home, "蓝京B77777").isFinishing());
        assertEquals("B77777", text(follow(AddAndEditVehicleActivity.class), R.id.et_vehicle_number));
    }

    @Test
    public void scanReportsRefusedPermissionAndIgnoresReadsOfSevenCharacters() throws Exception {
        addVehicle(token, "豫A12345");
        // Only the camera is granted, so the scanner asks for the storage permission alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity home = start(MainActivity.class);
        settle();
        click(home, R.id.iv_scan);
        CarORCActivity c = follow(CarORCActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(c).getLastRequestedPermission();
        assertEquals("android.permission.MANAGE_EXTERNAL_STORAGE", String.join(",", asked.requestedPermissions));
        // Denying it shows both toasts and opens the app's system settings page.
        c.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toasts().contains("请开启存储权限"));
        assertTrue(toasts().contains("被永久拒绝授权，请手动授予存储和相机权限"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A read of seven characters starts nothing and leaves the scanner open.
        read(c, "豫A12345");
        assertNull(nextStarted());
        assertFalse(c.isFinishing());
    }
}
