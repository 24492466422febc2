/*
 * Small helpers for a non-empty list check, trimmed EditText text, and cutting a date-time string
 * down to its date.
 */
package com.talnevio.repairbook.util;

import android.widget.EditText;

import java.util.List;

public class CheckUtils {

    public static boolean listNotNull(List list) {
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    public static String getEditTextValue(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * 取时间xxxx-xx-xx
     */
    public static String getDate(String time) {
        // Text before the first space is returned, otherwise the whole string; a null argument
        // throws NullPointerException.
        if (time.contains(" ")) {
            return time.split(" ")[0];
        } else {
            return time;
        }
    }
}
