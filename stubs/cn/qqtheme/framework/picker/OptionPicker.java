// Stand-in for AndroidPicker (cn.qqtheme.framework.picker): picks one of a set of strings on a
// wheel.
package cn.qqtheme.framework.picker;

import android.app.Activity;

import java.util.Arrays;

public class OptionPicker extends SinglePicker<String> {

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    public OptionPicker(Activity activity, String[] items) {
        super(activity, items == null ? null : Arrays.asList(items));
    }

    /**
     * Width share of the divider lines in the library; the platform wheel draws its dividers at
     * its own width, so this has no effect here.
     */
    public void setDividerRatio(float ratio) {
    }

    public void setOnOptionPickListener(final OnOptionPickListener listener) {
        setOnItemPickListener(listener == null ? null : new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                listener.onOptionPicked(index, item);
            }
        });
    }
}
