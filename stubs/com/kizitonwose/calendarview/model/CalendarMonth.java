/*
 * Stand-in for kizitonwose CalendarView 1.x (not served by Maven Central): one month of the
 * calendar as rows of seven days, starting on the given first day of the week; the first and last
 * rows are filled with days of the neighbouring months.
 */
package com.kizitonwose.calendarview.model;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CalendarMonth {
    private final YearMonth yearMonth;
    private final List<List<CalendarDay>> weekDays;

    public CalendarMonth(YearMonth yearMonth, DayOfWeek firstDayOfWeek) {
        this.yearMonth = yearMonth;
        List<List<CalendarDay>> weeks = new ArrayList<>();
        LocalDate first = yearMonth.atDay(1);
        LocalDate day = first.minusDays((first.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7);
        LocalDate last = yearMonth.atEndOfMonth();
        while (!day.isAfter(last)) {
            List<CalendarDay> week = new ArrayList<>(7);
            for (int i = 0; i < 7; i++, day = day.plusDays(1)) {
                int cmp = YearMonth.from(day).compareTo(yearMonth);
                week.add(new CalendarDay(day, cmp < 0 ? DayOwner.PREVIOUS_MONTH : cmp > 0 ? DayOwner.NEXT_MONTH : DayOwner.THIS_MONTH));
            }
            weeks.add(Collections.unmodifiableList(week));
        }
        this.weekDays = Collections.unmodifiableList(weeks);
    }

    public YearMonth getYearMonth() {
        return yearMonth;
    }

    public int getYear() {
        return yearMonth.getYear();
    }

    public int getMonth() {
        return yearMonth.getMonthValue();
    }

    public List<List<CalendarDay>> getWeekDays() {
        return weekDays;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarMonth && yearMonth.equals(((CalendarMonth) o).yearMonth);
    }

    @Override
    public int hashCode() {
        return yearMonth.hashCode();
    }

    @Override
    public String toString() {
        return "CalendarMonth { " + yearMonth + " }";
    }
}
