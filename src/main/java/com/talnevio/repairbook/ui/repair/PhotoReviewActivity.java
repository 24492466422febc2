/*
 * Full-screen viewer that loads the image URL from the "url" extra with xUtils and puts the result
 * into a zoomable PhotoView once loading succeeds. A missing or empty URL leaves the view blank.
 */
package com.talnevio.repairbook.ui.repair;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.BaseActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.hjq.bar.TitleBar;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 超级简易版的图片浏览
 */
@ContentView(R.layout.activity_photoview)
public class PhotoReviewActivity extends BaseActivity {
    @ViewInject(R.id.photo_view)
    PhotoView photoView;
    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle("放大图片");

        String imgPath = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(imgPath)){
            // The error, cancel and finish callbacks are empty, so a failed load shows no message
            // and the view stays empty.
            x.image().loadDrawable(imgPath, ImageOptions.DEFAULT, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    photoView.setImageDrawable(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
