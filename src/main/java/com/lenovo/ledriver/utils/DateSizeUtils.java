/*
 * Gives the current date as display pieces and formats byte counts with a chosen number of
 * decimals. getCurrentDate fills shared static fields and returns a DateInfo.
 * formatSizeWithPrecision picks the largest unit that fits.
 */
package com.lenovo.ledriver.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class DateSizeUtils {
    private static String year, month, day, weekday;

    public static DateInfo getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // Fixed at GMT+8, so the fields come from that zone whatever the device's own zone is.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar months start at 0, hence the +1; there is no zero padding, so the month part
        // may be a single digit.
        month = String.valueOf(c.get(Calendar.MONTH) + 1);
        day = String.valueOf(c.get(Calendar.DATE));
        weekday = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); each value maps to the Chinese day
        // name that follows 星期.
        if ("1".equals(weekday)) {
            weekday = "天";
        } else if ("2".equals(weekday)) {
            weekday = "一";
        } else if ("3".equals(weekday)) {
            weekday = "二";
        } else if ("4".equals(weekday)) {
            weekday = "三";
        } else if ("5".equals(weekday)) {
            weekday = "四";
        } else if ("6".equals(weekday)) {
            weekday = "五";
        } else if ("7".equals(weekday)) {
            weekday = "六";
        }
        String monthAndYear = month + "/" + year;
        String mWeekday = "星期" + weekday;
        return new DateInfo(monthAndYear, mWeekday, day);
    }

    // 计算文件大小
    public static String formatSizeWithPrecision(long size, int precision){
        String newStyleFormat = "%d"; // 最小为B
        float GB = 1024 * 1024 * 1024;//定义GB的计算常量
        float MB = 1024 * 1024;//定义MB的计算常量
        float KB = 1024;//定义KB的计算常量
        float newSize = 0;

        if (precision > 0){
            // %f表示浮点数，根据精度构造格式化字符串
             newStyleFormat = "%1$." + precision + "f";
        }
        if (size >= GB) {
            newStyleFormat = newStyleFormat + " GB";
            newSize = size / GB;
        } else if (size >= MB) {
            newStyleFormat = newStyleFormat + " MB";
            newSize = size / MB;
        } else if (size >= KB) {
            newStyleFormat = newStyleFormat + " KB";
            newSize = size / KB;
        }

        // Below 1024 the precision is ignored and the raw count prints, e.g. 500 gives "500 B";
        // negative sizes land here too.
        if (size < KB){
            newStyleFormat = "%d B";
            return String.format(newStyleFormat, size);
        } else {
            if (precision > 0){
                return String.format(newStyleFormat,newSize);
            }
            else{
                return String.format(newStyleFormat,(int)newSize);
            }
        }
    }

}
