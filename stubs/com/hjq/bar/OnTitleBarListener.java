// Stand-in for the TitleBar library (com.hjq.bar): the click callbacks of a TitleBar.
package com.hjq.bar;

import android.view.View;

public interface OnTitleBarListener {

    /** The back button on the left was tapped. */
    void onLeftClick(View v);

    /** The title in the middle was tapped. */
    void onTitleClick(View v);

    /** The text on the right was tapped. */
    void onRightClick(View v);
}
