/*
 * Builds a month calendar from plain LinearLayout rows and TextView cells: a title row with
 * previous and next arrows, a fixed row of weekday headers starting on Sunday, and a day grid that
 * setDate rebuilds on every call. The arrow handlers and outside callers both go through setDate,
 * which clears the today and selected cell references before it makes new cells. Clicks on day
 * cells select and report a date only in DPMode.SINGLE. paint picks each cell's colours from the
 * tvSelected and tvToday references, so those must be assigned before paint runs.
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import cn.aigestudio.datepicker.YearAndMonthListener;
import cn.aigestudio.datepicker.cons.DPMode;

/**
 * 月历：标题栏可前后翻月，点击日期回调"yyyy-M-d"
 */
public class DatePicker extends LinearLayout {

    /**
     * Weekday headers from Sunday to Saturday, matching the Sunday-first offset computed in
     * setDate.
     */
    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_MAIN = Color.parseColor("#3296fa");
    private static final int COLOR_TEXT = Color.parseColor("#333333");

    private TextView tvTitle;
    private LinearLayout llDays;
    /**
     * Cell for today's date, set only when the shown month is the current one; paint reads it to
     * bold and colour today.
     */
    private TextView tvToday;
    /**
     * Currently selected day cell, null after each setDate; paint compares cells against it, so it
     * is updated before repainting.
     */
    private TextView tvSelected;
    private int year;
    /**
     * Shown month, 1 to 12, not Calendar's 0-based month.
     */
    private int month;
    private boolean isTodayDisplay = true;
    private boolean isHolidayDisplay = true;
    private boolean isDeferredDisplay = true;
    private DPMode mode = DPMode.NONE;
    private OnDatePickedListener onDatePickedListener;
    private YearAndMonthListener yearAndMonthListener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout llTitle = new LinearLayout(context);
        addCell(llTitle, "<", 1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps January back to December of the previous year.
                if (month == 1) {
                    setDate(year - 1, 12);
                } else {
                    setDate(year, month - 1);
                }
            }
        });
        // The title takes five of seven weight units and each arrow takes one.
        tvTitle = addCell(llTitle, "", 5);
        addCell(llTitle, ">", 1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (month == 12) {
                    setDate(year + 1, 1);
                } else {
                    setDate(year, month + 1);
                }
            }
        });
        addView(llTitle);
        LinearLayout llWeek = new LinearLayout(context);
        for (String week : WEEKS) {
            addCell(llWeek, week, 1);
        }
        addView(llWeek);
        llDays = new LinearLayout(context);
        llDays.setOrientation(VERTICAL);
        addView(llDays);
    }

    /**
     * Each cell gets zero width so that its weight alone divides the row; the 8dp padding is
     * converted to pixels, e.g. 24px at density 3.
     */
    private TextView addCell(LinearLayout row, String text, int weight) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setTextColor(COLOR_TEXT);
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return cell;
    }

    /**
     * @param month 1-12
     */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        tvTitle.setText(year + "年" + month + "月");
        // Clearing the grid drops the old cells, so the old today and selected references are
        // cleared as well.
        llDays.removeAllViews();
        tvToday = null;
        tvSelected = null;
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1.
        calendar.set(year, month - 1, 1);
        // Number of blank leading cells: DAY_OF_WEEK runs from 1 (Sunday) to 7, so a month
        // starting on a Wednesday (4) gets 3 blanks.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // Index one past the last day; e.g. 3 blanks plus 30 days gives 33.
        int count = offset + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        boolean isThisMonth = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month - 1;
        LinearLayout row = null;
        // Keeps going past the last day until the week row is full: with count 33 the loop runs up
        // to index 34, filling indexes 33 and 34 with blanks.
        for (int i = 0; i < count || i % 7 != 0; i++) {
            // Every seventh index starts a new week row.
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                llDays.addView(row);
            }
            if (i < offset || i >= count) {
                addCell(row, "", 1);
                continue;
            }
            // Converts a grid index to a day of the month: index 3 with offset 3 is day 1.
            final int day = i - offset + 1;
            final TextView cell = addCell(row, String.valueOf(day), 1);
            // Year and month were already matched through isThisMonth, so the day number alone
            // identifies today's cell.
            if (isThisMonth && day == today.get(Calendar.DATE)) {
                tvToday = cell;
                paint(cell);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MULTIPLE and NONE ignore clicks.
                    if (mode != DPMode.SINGLE) {
                        return;
                    }
                    // Assigning tvSelected before painting makes paint treat the old cell as
                    // unselected and the new one as selected.
                    TextView last = tvSelected;
                    tvSelected = cell;
                    if (last != null) {
                        paint(last);
                    }
                    paint(cell);
                    if (onDatePickedListener != null) {
                        // Reports the date as year-month-day without zero padding, e.g. day 5 of
                        // March in year Y gives Y-3-5.
                        onDatePickedListener.onDatePicked(DatePicker.this.year + "-" + DatePicker.this.month + "-" + day);
                    }
                }
            });
        }
        // The listener hears the year and then the month after each rebuild, including rebuilds
        // from the arrow buttons.
        if (yearAndMonthListener != null) {
            yearAndMonthListener.onYearChange(year);
            yearAndMonthListener.onMonthChange(month);
        }
    }

    /**
     * Selection wins over today's highlight; an unselected cell gets the bold main colour only if
     * it is today's cell and the today display is on.
     */
    private void paint(TextView cell) {
        if (cell == tvSelected) {
            cell.setBackgroundColor(COLOR_MAIN);
            cell.setTextColor(Color.WHITE);
        } else {
            cell.setBackgroundColor(Color.TRANSPARENT);
            boolean isToday = cell == tvToday && isTodayDisplay;
            cell.setTextColor(isToday ? COLOR_MAIN : COLOR_TEXT);
            cell.setTypeface(null, isToday ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * Takes effect at once on the current today cell; later setDate calls apply it through paint.
     */
    public void setTodayDisplay(boolean isTodayDisplay) {
        this.isTodayDisplay = isTodayDisplay;
        if (tvToday != null) {
            paint(tvToday);
        }
    }

    public void setHolidayDisplay(boolean isHolidayDisplay) {
        this.isHolidayDisplay = isHolidayDisplay;
    }

    public void setDeferredDisplay(boolean isDeferredDisplay) {
        this.isDeferredDisplay = isDeferredDisplay;
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    /**
     * Must be called after setMode(DPMode.SINGLE), otherwise it throws IllegalArgumentException.
     */
    public void setOnDatePickedListener(OnDatePickedListener onDatePickedListener) {
        if (mode != DPMode.SINGLE) {
            throw new IllegalArgumentException("OnDatePickedListener needs DPMode.SINGLE, call setMode first");
        }
        this.onDatePickedListener = onDatePickedListener;
    }

    public void setYearAndMonthListener(YearAndMonthListener yearAndMonthListener) {
        this.yearAndMonthListener = yearAndMonthListener;
    }

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }
}
