// Stand-in for XXPermissions (com.hjq.permissions): checks permissions with the platform and
// requests the missing ones through the platform's permission request.
//
// Requests from an androidx ComponentActivity (AppCompatActivity, FragmentActivity) go through
// the activity's ActivityResultRegistry, so the answer comes back by itself. A plain
// android.app.Activity has no such hook: it must pass its onRequestPermissionsResult on to
// deliverResult(...) (the CarORCCaptureActivity stand-in does).
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XXPermissions {

    /** Requests made from plain Activities, by request code, until their answer is delivered. */
    private static final Map<Integer, Pending> PENDING = new HashMap<>();
    private static int nextRequest = 0;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    /**
     * Reports at once when everything is granted; otherwise asks the platform for the missing
     * permissions and reports when the answer arrives: onGranted(granted, false) for the granted
     * part (if any) and then onDenied(refused, never).
     */
    public void request(final OnPermissionCallback callback) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        final Activity activity = findActivity(context);
        if (activity == null) {
            // No screen to ask from: report the current state.
            report(null, missing, new HashMap<String, Boolean>(), callback);
            return;
        }
        String[] asked = missing.toArray(new String[0]);
        if (activity instanceof ComponentActivity) {
            final List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>(1);
            launcher.add(((ComponentActivity) activity).getActivityResultRegistry().register(
                    "XXPermissions#" + nextCode(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> result) {
                            launcher.get(0).unregister();
                            report(activity, missing, result, callback);
                        }
                    }));
            launcher.get(0).launch(asked);
        } else {
            int requestCode = nextCode();
            PENDING.put(requestCode, new Pending(this, missing, callback));
            ActivityCompat.requestPermissions(activity, asked, requestCode);
        }
    }

    /**
     * Hands the platform's answer to a request made from a plain android.app.Activity to its
     * callback. Returns false when the request code is not one of ours.
     */
    public static boolean deliverResult(Activity activity, int requestCode, String[] permissions,
                                        int[] grantResults) {
        Pending pending = PENDING.remove(requestCode);
        if (pending == null) {
            return false;
        }
        Map<String, Boolean> result = new HashMap<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        pending.request.report(activity, pending.missing, result, pending.callback);
        return true;
    }

    private void report(Activity activity, List<String> missing, Map<String, Boolean> result,
                        OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!missing.contains(permission) || Boolean.TRUE.equals(result.get(permission))) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        boolean never = false;
        if (activity != null) {
            for (String permission : denied) {
                // Once refused for good, the platform no longer offers to explain the request.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    never = true;
                }
            }
        }
        callback.onDenied(denied, never);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens the system's settings page of this app, where permissions can be granted by hand. */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static synchronized int nextCode() {
        // Kept within 16 bits, as FragmentActivity requires of request codes.
        nextRequest = (nextRequest + 1) & 0xFFF;
        return 0x4000 + nextRequest;
    }

    private static final class Pending {
        final XXPermissions request;
        final List<String> missing;
        final OnPermissionCallback callback;

        Pending(XXPermissions request, List<String> missing, OnPermissionCallback callback) {
            this.request = request;
            this.missing = missing;
            this.callback = callback;
        }
    }
}
