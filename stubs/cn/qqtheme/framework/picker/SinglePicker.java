// Stand-in for AndroidPicker (cn.qqtheme.framework.picker): picks one item of a list on a wheel;
// each item is shown by its toString().
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SinglePicker<T> extends WheelDialogPicker {

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }

    private final List<T> items;
    private int selectedIndex;
    private OnItemPickListener<T> listener;
    private android.widget.NumberPicker wheel;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items == null ? new ArrayList<T>() : items;
    }

    /** The item the wheel starts at; brought into the list's bounds when shown. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        wheel = null;
        if (items.isEmpty()) {
            addLabel(row, "无可选项");
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel = addWheel(row, "item");
        setWheelValues(wheel, 0, labels.length - 1, labels);
        wheel.setValue(clamp(selectedIndex, 0, labels.length - 1));
    }

    @Override
    protected void onConfirm() {
        if (wheel == null) {
            return;
        }
        selectedIndex = clamp(wheel.getValue(), 0, items.size() - 1);
        if (listener != null) {
            listener.onItemPicked(selectedIndex, items.get(selectedIndex));
        }
    }
}
