/*
 * Shows the WeChat official-account page with a QR image. A long press decodes the image resource
 * and passes it to saveImageToGallery. That method writes a JPEG into a "repair" folder on
 * external storage, registers the file with the MediaStore, and broadcasts a media scan. A failure
 * at the file or MediaStore step shows a toast and returns early.
 */
package com.talnevio.repairbook.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.hjq.bar.TitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.actiivty_gzh)
public class WXGZHActivity extends HttpRequestActivity {

    @ViewInject(R.id.iv_qr_code)
    ImageView qrCode;


    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar.setTitle("微信公众号");

        // The listener is set in onCreate and decodes the bitmap again from resources on each long
        // press.
        qrCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Inside the listener, this local bitmap shadows the qrCode ImageView field.
                Bitmap qrCode =BitmapFactory.decodeResource(getResources(),R.mipmap.ic_public_number);

                saveImageToGallery(WXGZHActivity.this,qrCode);

                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });

    }

    /**
     * 保存图片到图库
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "repair");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds, so each save normally creates a new file
        // rather than replacing an older one.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting. The try-with-resources block closes the
            // stream whether or not compress or flush throws.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showShort("保存失败");
            return;
        }

        // 其次把文件插入到系统图库
        try {
            // A null return means the MediaStore did not accept the image, which is reported like
            // a failed write.
            if (null == MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null)) {
                ToastUtils.showShort("保存失败");
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showShort("保存失败");
            return;
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));


        // Only reached after the file write and the MediaStore insert have both succeeded.
        ToastUtils.showShort("已保存到系统图库");
    }




}
