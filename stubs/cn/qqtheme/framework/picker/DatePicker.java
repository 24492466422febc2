// Stand-in for AndroidPicker (cn.qqtheme.framework.picker): a year-month-day or year-month date
// picker with wheels limited to a date range. Months are 1..12; the pick is reported as
// strings: the year as it is ("2026"), month and day with two digits ("05", "09").
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends WheelDialogPicker {

    public static final int YEAR_MONTH = 1;
    private static final int YEAR_MONTH_DAY = 0;

    /** Common type of the two pick listeners. */
    public interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnYearMonthPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month);
    }

    private final int mode;
    private int startYear = 2000, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private int selectedYear, selectedMonth, selectedDay;
    private boolean resetWhileWheel;
    private OnDatePickListener listener;

    private android.widget.NumberPicker yearWheel, monthWheel, dayWheel;

    public DatePicker(Activity activity) {
        this(activity, YEAR_MONTH_DAY);
    }

    public DatePicker(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
        Calendar today = Calendar.getInstance();
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = clamp(month, 1, 12);
        startDay = clamp(day, 1, 31);
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = clamp(month, 1, 12);
        endDay = clamp(day, 1, 31);
    }

    /** The date the wheels start at; brought into the range when shown. */
    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setSelectedItem(int year, int month) {
        selectedYear = year;
        selectedMonth = month;
    }

    /** true: turning the year (or month) wheel puts the wheels after it back to their first value. */
    public void setResetWhileWheel(boolean reset) {
        resetWhileWheel = reset;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        if (endYear < startYear) {
            endYear = startYear;
        }
        yearWheel = addWheel(row, "year");
        addLabel(row, "年");
        int years = endYear - startYear + 1;
        String[] yearLabels = new String[years];
        for (int i = 0; i < years; i++) {
            yearLabels[i] = String.valueOf(startYear + i);
        }
        setWheelValues(yearWheel, startYear, endYear, yearLabels);
        yearWheel.setValue(clamp(selectedYear, startYear, endYear));

        monthWheel = addWheel(row, "month");
        addLabel(row, "月");
        dayWheel = null;
        // Any mode other than YEAR_MONTH gets year, month and day wheels in this stub;
        // AndroidPicker also has a MONTH_DAY mode, which shows only month and day wheels and has
        // no counterpart here.
        if (mode != YEAR_MONTH) {
            dayWheel = addWheel(row, "day");
            addLabel(row, "日");
        }
        fillMonths(selectedMonth);
        fillDays(selectedDay);

        yearWheel.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker wheel, int oldValue, int newValue) {
                fillMonths(resetWhileWheel ? 1 : monthWheel.getValue());
                fillDays(resetWhileWheel || dayWheel == null ? 1 : dayWheel.getValue());
            }
        });
        monthWheel.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker wheel, int oldValue, int newValue) {
                fillDays(resetWhileWheel || dayWheel == null ? 1 : dayWheel.getValue());
            }
        });
    }

    private void fillMonths(int wanted) {
        int year = yearWheel.getValue();
        int min = firstMonth(year);
        int max = lastMonth(year);
        setWheelValues(monthWheel, min, max, twoDigitLabels(min, max));
        monthWheel.setValue(clamp(wanted, min, max));
    }

    private void fillDays(int wanted) {
        if (dayWheel == null) {
            return;
        }
        int year = yearWheel.getValue();
        int month = monthWheel.getValue();
        int min = firstDay(year, month);
        int max = lastDay(year, month);
        setWheelValues(dayWheel, min, max, twoDigitLabels(min, max));
        dayWheel.setValue(clamp(wanted, min, max));
    }

    @Override
    protected void onConfirm() {
        // Re-checked here so that wheel values set without a change event still give a valid date.
        int year = clamp(yearWheel.getValue(), startYear, endYear);
        int month = clamp(monthWheel.getValue(), firstMonth(year), lastMonth(year));
        int day = clamp(dayWheel != null ? dayWheel.getValue() : selectedDay,
                firstDay(year, month), lastDay(year, month));
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        if (listener instanceof OnYearMonthDayPickListener) {
            ((OnYearMonthDayPickListener) listener).onDatePicked(String.valueOf(year), twoDigits(month), twoDigits(day));
        } else if (listener instanceof OnYearMonthPickListener) {
            ((OnYearMonthPickListener) listener).onDatePicked(String.valueOf(year), twoDigits(month));
        }
    }

    private int firstMonth(int year) {
        return year == startYear ? startMonth : 1;
    }

    private int lastMonth(int year) {
        return year == endYear ? Math.max(endMonth, firstMonth(year)) : 12;
    }

    private int firstDay(int year, int month) {
        int first = year == startYear && month == startMonth ? startDay : 1;
        return Math.min(first, daysIn(year, month));
    }

    private int lastDay(int year, int month) {
        int last = year == endYear && month == endMonth ? endDay : 31;
        return Math.max(firstDay(year, month), Math.min(last, daysIn(year, month)));
    }

    private static int daysIn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static String[] twoDigitLabels(int min, int max) {
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = twoDigits(min + i);
        }
        return labels;
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
