// Stand-in for Matisse (com.zhihu.matisse.engine): how images are loaded into views.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    void loadImage(Context context, ImageView imageView, Uri uri);
}
