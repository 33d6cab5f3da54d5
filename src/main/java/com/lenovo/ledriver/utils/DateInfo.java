/*
 * Immutable holder for three date parts that are already text; nothing here formats or checks
 * them, so the getters return exactly what the constructor got.
 */
package com.lenovo.ledriver.utils;

/**
 * Today as the upload dialog shows it: "month/year", weekday and day of month.
 */
public class DateInfo {
    private final String date;
    private final String week;
    private final String day;

    public DateInfo(String date, String week, String day) {
        this.date = date;
        this.week = week;
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public String getWeek() {
        return week;
    }

    public String getDay() {
        return day;
    }
}
