/*
 * Callback interface with separate notifications for a changed year and a changed month.
 */
package cn.aigestudio.datepicker;

public interface YearAndMonthListener {

    void onYearChange(int year);

    void onMonthChange(int month);
}
