/*
 * Formats a byte count with two decimals in the largest unit that fits, or as whole bytes under
 * 1024; only GB gets a space, so 1536 gives "1.50KB".
 */
package com.lenovo.ledriver.utils;

public class FileSizeFormatter {
    public static String formatFileSize(long size) {
        long GB = 1024L * 1024 * 1024;//定义GB的计算常量
        long MB = 1024L * 1024;//定义MB的计算常量
        long KB = 1024L;//定义KB的计算常量
        if (size >= GB) {
            return String.format("%.2f GB", (float) size / GB);
        } else if (size >= MB) {
            return String.format("%.2fMB", (float) size / MB);
        } else if (size >= KB) {
            return String.format("%.2fKB", (float) size / KB);
        } else {
            return String.format("%dB", size);
        }
    }
}
