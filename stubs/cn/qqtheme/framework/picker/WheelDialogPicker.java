// Stand-in for AndroidPicker (cn.qqtheme.framework.picker): the base of the picker stand-ins. A
// picker is an android.app.AlertDialog holding a row of platform NumberPicker wheels, with the
// buttons 确定 (positive: reports the pick) and 取消 (negative). Each wheel carries a tag naming
// it ("year", "month", "day", "item", "number").
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class WheelDialogPicker {

    protected final Activity activity;
    private boolean canceledOnTouchOutside = true;
    private boolean cycleDisable;
    private boolean useWeight = true;
    private boolean dividerVisible = true;
    private int topPadding;
    private int textSizeSp;
    private AlertDialog dialog;

    protected WheelDialogPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCanceledOnTouchOutside(boolean canceled) {
        canceledOnTouchOutside = canceled;
    }

    /** true: a wheel stops at its ends; false: it wraps round. */
    public void setCycleDisable(boolean disable) {
        cycleDisable = disable;
    }

    /** true: the wheels share the width equally. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
    }

    /** Extra space above the wheels, in pixels. */
    public void setTopPadding(int px) {
        topPadding = px;
    }

    /** Wheel text size in sp (applied where the platform wheel supports it, API 29+). */
    public void setTextSize(int sp) {
        textSizeSp = sp;
    }

    public void show() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        int pad = px(TypedValue.COMPLEX_UNIT_DIP, 12);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad + Math.max(0, topPadding), pad, pad);
        addWheels(row);
        dialog = new AlertDialog.Builder(activity)
                .setView(row)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onConfirm();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    /** Builds this picker's wheels (and labels) into the row, starting at the current selection. */
    protected abstract void addWheels(LinearLayout row);

    /** 确定 was pressed: reads the wheels and reports the pick. */
    protected abstract void onConfirm();

    protected android.widget.NumberPicker addWheel(LinearLayout row, String tag) {
        android.widget.NumberPicker wheel = new android.widget.NumberPicker(activity);
        wheel.setTag(tag);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (Build.VERSION.SDK_INT >= 29) {
            if (textSizeSp > 0) {
                wheel.setTextSize(px(TypedValue.COMPLEX_UNIT_SP, textSizeSp));
            }
            if (!dividerVisible) {
                wheel.setSelectionDividerHeight(0);
            }
        }
        row.addView(wheel, useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return wheel;
    }

    /** A text after a wheel, such as a unit. */
    protected void addLabel(LinearLayout row, String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        row.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Gives the wheel the values min..max shown as the given labels (labels[0] is min). */
    protected void setWheelValues(android.widget.NumberPicker wheel, int min, int max, String[] labels) {
        wheel.setDisplayedValues(null);
        // Widen first so that min <= max holds at every step.
        wheel.setMinValue(Math.min(min, wheel.getMinValue()));
        wheel.setMaxValue(max);
        wheel.setMinValue(min);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(!cycleDisable);
    }

    protected static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private int px(int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value, activity.getResources().getDisplayMetrics()));
    }
}
