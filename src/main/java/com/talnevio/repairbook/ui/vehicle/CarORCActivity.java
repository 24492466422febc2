/*
 * Scans a vehicle identification number with the camera-recognition base activity and routes to
 * the matching screen. onCreate reads the caller's vehicle list from the "vehicleList" extra and
 * requests storage and camera permissions, reporting missing grants by toast. When the base
 * activity reports a successful scan through Scanfinished, the last seven characters of the result
 * are compared with each vehicle's number. A match opens VehicleSearchActivity and anything else
 * opens AddAndEditVehicleActivity; both pass the seven characters as "vn" and close the scanner.
 */
package com.talnevio.repairbook.ui.vehicle;

import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.laolang.libcarorc.CarORCCaptureActivity;

import java.util.List;

public class CarORCActivity extends CarORCCaptureActivity {

    /**
     * Stays null when the starting intent has no "vehicleList" extra, and Scanfinished then treats
     * every scan as a new vehicle.
     */
    List<Vehicle> vehicleListResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so whatever it prepares in the base activity is in place
        // before the base creation code runs.
        initCarORCAPI();
        super.onCreate(savedInstanceState);
        vehicleListResult = (List<Vehicle>) getIntent().getSerializableExtra("vehicleList");
        //请求存储和相机权限
        XXPermissions.with(this)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .permission("android.permission.CAMERA")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is false when only part of the request was granted. permissions
                        // lists the granted ones, so each missing permission gets its own toast.
                        if (!all) {
                            if (!permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE")) {
                                ToastUtils.showShort("请开启存储权限");
                            }
                            if (!permissions.contains("android.permission.CAMERA")) {
                                ToastUtils.showShort("请开启相机权限");
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            ToastUtils.showShort("被永久拒绝授权，请手动授予存储和相机权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(Utils.getApp(), permissions);
                        } else {
                            ToastUtils.showShort("获取存储和相机权限失败");
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    protected void StartScaning(String returnbmppath) {
        super.StartScaning(returnbmppath);

    }

    @Override
    protected void Scanfinished(boolean isSuc, String ErrorInfo, String VIN) {
        super.Scanfinished(isSuc, ErrorInfo, VIN);
        if (isSuc) {
            // A result of seven characters or fewer is ignored and the scanner stays open.
            // Example: a 17-character VIN ending in "N123456" yields vn_short "N123456".
            if (VIN.length() > 7) {
                String vn_short = VIN.substring(VIN.length() - 7);
                if (vehicleListResult != null && vehicleListResult.size() > 0) {
                    boolean isFind = false;
                    for (Vehicle vehicle : vehicleListResult) {
                        // Exact, case-sensitive match, and the first hit stops the loop.
                        if (vehicle.getVehicleNumber().equals(vn_short)) {
                            isFind = true;
                            break;
                        }
                    }
                    if (isFind) {
                        Intent intent = new Intent(this, VehicleSearchActivity.class);
                        intent.putExtra("vn", vn_short);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, AddAndEditVehicleActivity.class);
                        intent.putExtra("isFromHome", true);
                        intent.putExtra("vn", vn_short);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(this, AddAndEditVehicleActivity.class);
                    intent.putExtra("isFromHome", true);
                    intent.putExtra("vn", vn_short);
                    startActivity(intent);
                    finish();
                }

            }
        }
    }
}
