/*
 * Checks with Robolectric that TranslucentBehavior links a Toolbar to a TextView sibling in a
 * CoordinatorLayout. The behavior depends on the TextView but not on a plain View. Each change to
 * the TextView's Y repaints the toolbar background as a ColorDrawable of RGB 15, 144, 246. The
 * test expects its alpha to rise from 63 to 127 to 255 as the header moves down.
 */
package com.talnevio.repairbook.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslucentBehaviorTest {

    @Test
    public void toolbarAlphaFollowsDependency() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        Toolbar toolbar = new Toolbar(activity);
        TextView header = new TextView(activity);
        parent.addView(header);
        parent.addView(toolbar);
        TranslucentBehavior behavior = new TranslucentBehavior(activity, Robolectric.buildAttributeSet().build());
        assertTrue(behavior.layoutDependsOn(parent, toolbar, header));
        assertFalse(behavior.layoutDependsOn(parent, toolbar, new View(activity)));
        // The layout call gives the toolbar a height of 100, and a later call shrinks it to 40.
        // Each expected alpha therefore comes from a pair of toolbar height and header Y, not from
        // the Y alone.
        toolbar.layout(0, 0, 300, 100);
        header.setY(50);
        assertTrue(behavior.onDependentViewChanged(parent, toolbar, header));
        assertEquals(Color.argb(63, 15, 144, 246), ((ColorDrawable) toolbar.getBackground()).getColor());
        toolbar.layout(0, 0, 300, 40);
        header.setY(100);
        behavior.onDependentViewChanged(parent, toolbar, header);
        assertEquals(Color.argb(127, 15, 144, 246), ((ColorDrawable) toolbar.getBackground()).getColor());
        header.setY(900);
        behavior.onDependentViewChanged(parent, toolbar, header);
        assertEquals(Color.argb(255, 15, 144, 246), ((ColorDrawable) toolbar.getBackground()).getColor());
    }
}
