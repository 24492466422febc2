/*
 * Read-only page for one repair record. onCreate posts the "id" extra as MaintainId, and
 * onRequestDataFinished fills the text views from the first Repair in the JSON reply. When the
 * record has an image path, the image is loaded from API.HOST plus that path. A tap opens
 * PhotoReviewActivity with that URL, and a long press runs download, which saves a full-size copy
 * under the public Pictures/repair folder on a background thread.
 */
package com.talnevio.repairbook.ui.repair;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.Repair;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.TitleBar;

import java.io.File;
import java.util.List;

import org.xutils.common.util.FileUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.repair_detail)
public class RepairDetailActivity extends HttpRequestActivity {

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;

    @ViewInject(R.id.tv_car_number)
    TextView tv_car_number;
    @ViewInject(R.id.tv_client_name)
    TextView tv_client_name;
    @ViewInject(R.id.tv_client_phone)
    TextView tv_client_phone;
    @ViewInject(R.id.tv_repair_content)
    TextView tv_repair_content;
    @ViewInject(R.id.tv_repair_money)
    TextView tv_repair_money;
    @ViewInject(R.id.tv_repair_reason)
    TextView tv_repair_reason;
    @ViewInject(R.id.tv_vehicle_Wash_number)
    TextView tv_vehicle_Wash_number;
    @ViewInject(R.id.tv_vehicle_color_brand)
    TextView tv_vehicle_color_brand;
    @ViewInject(R.id.tv_vehicle_number)
    TextView tv_vehicle_number;
    @ViewInject(R.id.iv_repair_img)
    ImageView iv_repair_img;

    /**
     * Filled with the record id once the detail reply loads.
     */
    String repairId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle("维修详情");
        String id = getIntent().getStringExtra("id");
        getData(id);
    }

    private void getData(String id) {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.REPAIR_DETAIL);
        params.addBodyParameter("MaintainId", id);

        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.REPAIR_DETAIL));
    }

    @Override
    public void onRequestDataFinished(boolean isOk, String json, int requestType, String msg) {
        super.onRequestDataFinished(isOk, json, requestType, msg);
        switch (requestType){
            case ConstantUtils.REPAIR_DETAIL:
                if (isOk){
                    List<Repair> repairs= JSON.parseArray(json, Repair.class);
                    // Only the first record in the reply is shown.
                    if (CheckUtils.listNotNull(repairs)){
                        // final so the click listeners below can capture it.
                        final Repair repair=repairs.get(0);
                        if (null!=repair){
                            repairId=repair.getId();
                            tv_vehicle_number.setText(repair.getVehicleNumber());
                            // These shared layout ids are reused here: colour and brand go to
                            // separate lines, and the creation time goes into tv_car_number.
                            tv_vehicle_color_brand.setText(repair.getVehicleColorName());
                            tv_vehicle_Wash_number.setText(repair.getVehicleBrandName());

                            tv_car_number.setText(repair.getCreateTime());
                            tv_client_name.setText(repair.getClientName());
                            tv_client_phone.setText(repair.getClientPhone());
                            tv_repair_content.setText(repair.getResult());
                            tv_repair_money.setText(repair.getMoney());
                            tv_repair_reason.setText(repair.getRemark());

                            if (!TextUtils.isEmpty(repair.getAccess())) {
                                x.image().bind(iv_repair_img,API.HOST+repair.getAccess());
                                // 查看维修图片
                                iv_repair_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent=new Intent(RepairDetailActivity.this,PhotoReviewActivity.class);
                                        // 网络地址，一定要完整
                                        intent.putExtra("url",API.HOST+repair.getAccess());
                                        startActivity(intent);
                                    }
                                });
                                // 保存到相册
                                iv_repair_img.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        download(API.HOST+repair.getAccess());
                                        // Returning true consumes the long press, so the tap
                                        // listener does not fire as well.
                                        return true;
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the save off the main thread and reports the outcome with a toast once it finishes.
     */
    public void download(String url) {
        AsyncTask<Void,Integer,File> download=new AsyncTask<Void, Integer, File>() {
            @Override
            protected File doInBackground(Void... voids) {


                File downloadFile = null;
                try {
                    // 最大质量加载
                    FutureTarget<File> futureTarget = Glide.with(RepairDetailActivity.this)
                            .load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                    // get() blocks until Glide has the original-size file in its cache, which is
                    // why this runs in doInBackground.
                    downloadFile = futureTarget.get();
                    File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
                    File repairDir = new File(picturesDir, "repair");
                    if (!repairDir.exists()) {
                        repairDir.mkdirs();
                    }

                    // A millisecond timestamp gives each save its own file name, e.g.
                    // "1700000000000.jpg".
                    String fileName = System.currentTimeMillis() + ".jpg";

                    File cover = new File(repairDir, fileName);
                    // If the copy fails, null is returned and the failure toast is shown.
                    if (!FileUtil.copy(downloadFile.getAbsolutePath(), cover.getAbsolutePath())) {
                        return null;
                    }
                    // The scan broadcast makes the new file visible to gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cover)));

                } catch (Exception e) {
                    Log.e("repair",e.getMessage(),e);
                    // Any exception, such as a network or storage error, is logged and turned into
                    // the failure result.
                    downloadFile = null;
                }
                // On success this is Glide's cache file, not the copy; onPostExecute checks only
                // whether it is null.
                return downloadFile;
            }

            @Override
            protected void onPostExecute(File downloadFile) {
                ToastUtils.showShort(null == downloadFile ? "保存图片失败" : "已保存图片到Pictures/repair目录");
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        };

        download.execute();
    }
}
