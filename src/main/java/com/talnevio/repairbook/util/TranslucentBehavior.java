/*
 * A CoordinatorLayout behavior that fades in a Toolbar's blue background as a sibling TextView
 * moves. On each change, the TextView's Y position is divided by twice the toolbar's bottom edge.
 * That fraction, capped at 1, becomes the alpha. The (Context, AttributeSet) constructor lets the
 * behavior be declared in layout XML.
 */
package com.talnevio.repairbook.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * behavior有两个要素,依赖和改变
 */
public class TranslucentBehavior extends CoordinatorLayout.Behavior<Toolbar> {
    // toolbar的高，滑动的变化范围由它决定
    private int mToolbarHeight = 0;

    public TranslucentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, Toolbar child, View dependency) {
        // dependency是我们依赖的view，这里是TextView，只要存在的情况下，以下方法就会被调用
        return dependency instanceof TextView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, Toolbar child, View dependency) {
        // Measured once, on the first change, then reused for every later call.
        if (mToolbarHeight == 0) {
            mToolbarHeight = child.getBottom() * 2;
        }
        // 计算toolbar应该改变的透明比例，上限为1
        float miniY = dependency.getY() / mToolbarHeight;
        miniY = miniY >= 1 ? 1 : miniY;
        // 设置toolbar的背景色
        child.setBackgroundColor(Color.argb((int) (255 * miniY), 15, 144, 246));
        // Returning true reports that the toolbar's appearance changed.
        return true;
    }

}
