/*
 * Adds a clear icon to an EditText by swapping its right compound drawable whenever focus or text
 * changes, and empties the text when a touch ends over that icon. The icon is loaded once, and the
 * code compares it by identity both to skip redundant updates and to tell whether it is showing.
 */
package com.talnevio.repairbook.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * 带清除按钮的输入框
 * While it has focus and holds text, a clear icon shows at the right end; a tap on the icon empties
 * the field.
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * Null until init runs, and stays null if the system drawable can't be loaded, in which case
     * no icon ever shows.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        // init has to follow super, because the super constructor can already call onTextChanged.
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            // 图标大小与文字一致
            int size = Math.max(1, (int) getTextSize());
            // setCompoundDrawables uses these bounds as they are, so a text size of 42 px gives a
            // 42 by 42 icon; the max with 1 keeps the bounds from being empty.
            clearDrawable.setBounds(0, 0, size, size);
        }
        updateClearIcon();
    }

    /**
     * 有焦点且有内容时显示清除图标
     */
    private void updateClearIcon() {
        if (clearDrawable == null) {
            // Called from the super constructor (setText) before init() has run.
            return;
        }
        boolean visible = hasFocus() && getText() != null && getText().length() > 0;
        // Index 2 is the right drawable; the left, top and bottom drawables are passed back
        // unchanged, so any set on the view are kept.
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? clearDrawable : null;
        // The drawables are replaced only when the right one actually changes, so typing while the
        // icon is already shown doesn't reset them.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch is checked, and the event always goes on to super, so focus
        // and cursor handling still happen.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearDrawable
                && clearDrawable != null) {
            // 点击区域: 右侧图标 (between the right padding and the icon's left edge)
            float x = event.getX();
            // getTotalPaddingRight includes the icon and its spacing; for example, width 300,
            // right padding 10, icon 40 and spacing 5 give a total of 55, so a touch with x from
            // 245 to 290 hits the icon.
            if (x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight()) {
                // Emptying the text calls onTextChanged, which then hides the icon.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
