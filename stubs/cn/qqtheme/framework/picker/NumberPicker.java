// Stand-in for AndroidPicker (cn.qqtheme.framework.picker): picks a number from start..end in
// steps on a wheel, with an optional unit label after it.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

public class NumberPicker extends WheelDialogPicker {

    public interface OnNumberPickListener {
        void onNumberPicked(int index, Number item);
    }

    private int start = 0;
    private int end = 10;
    private int step = 1;
    private int selected;
    private String label;
    private OnNumberPickListener listener;
    private android.widget.NumberPicker wheel;

    public NumberPicker(Activity activity) {
        super(activity);
    }

    /**
     * Rows shown above and below the middle one in the library; the platform wheel always shows
     * one row on each side, so this has no effect here.
     */
    public void setOffset(int offset) {
    }

    public void setRange(int start, int end, int step) {
        this.start = start;
        this.end = Math.max(start, end);
        this.step = step > 0 ? step : 1;
    }

    /** The number the wheel starts at; the nearest value of the range is used. */
    public void setSelectedItem(int number) {
        selected = number;
    }

    /** Text after the wheel, such as a unit. */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnNumberPickListener(OnNumberPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        int count = (end - start) / step + 1;
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(start + i * step);
        }
        wheel = addWheel(row, "number");
        setWheelValues(wheel, 0, count - 1, labels);
        wheel.setValue(clamp(Math.round((selected - start) / (float) step), 0, count - 1));
        if (label != null && label.length() > 0) {
            addLabel(row, label);
        }
    }

    @Override
    protected void onConfirm() {
        int index = wheel.getValue();
        int number = start + index * step;
        selected = number;
        if (listener != null) {
            listener.onNumberPicked(index, number);
        }
    }
}
