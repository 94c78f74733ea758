/*
 * Turns a date-time string into a display label: each public method parses it with the given
 * pattern, compares the instant with midnight today and midnight yesterday, and replaces the date
 * with the localized Today or Yesterday string for those two days. Null or empty input gives an
 * empty string, and input that does not parse comes back unchanged. formatRelativeDate keeps the
 * time text as written, while formatDateTime zero-pads each time part through padTimeParts.
 */
package com.pelvavik.phone.util;

import gallara.core.AgoraApplication;

import android.text.TextUtils;

import com.pelvavik.phone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化Util
 *
 */
public class DateUtils {

    public static String formatRelativeDate(String dateStr, String formatStr) {

        // The formatter is built before the empty check, so an invalid formatStr throws even when
        // dateStr is empty.
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr);

        if (dateStr == null || "".equals(dateStr)) return "";

        Date date = null;

        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            return dateStr;
        }

        Calendar today = Calendar.getInstance();

        Calendar ftoday = Calendar.getInstance();

        ftoday.set(Calendar.YEAR, today.get(Calendar.YEAR));
        ftoday.set(Calendar.MONTH, today.get(Calendar.MONTH));
        ftoday.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
        ftoday.set(Calendar.HOUR_OF_DAY, 0);
        ftoday.set(Calendar.MINUTE, 0);
        ftoday.set(Calendar.SECOND, 0);

        Calendar yesterday = java.util.Calendar.getInstance();

        yesterday.set(Calendar.YEAR, today.get(Calendar.YEAR));
        yesterday.set(Calendar.MONTH, today.get(Calendar.MONTH));
        // On the first day of a month this sets day 0, which the lenient Calendar rolls to the
        // last day of the previous month.
        yesterday.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) - 1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);

        Calendar target = Calendar.getInstance();
        target.setTime(date);

        // Anything later than midnight today, future times included, counts as today.
        if (target.after(ftoday)) {
            // The time is the text after the first space, appended with no separator; input
            // without a space throws ArrayIndexOutOfBoundsException.
            dateStr = AgoraApplication.getInstance().getString(R.string.Today)
                    + (dateStr.split(" ")[1]);
        } else if (target.before(ftoday) && target.after(yesterday)) {
            dateStr = AgoraApplication.getInstance().getString(R.string.Yesterday)
                    + (dateStr.split(" ")[1]);
        } else {
            // Removes backslash characters, then drops everything up to the first slash, so text
            // shaped "yyyy/MM/dd HH:mm" becomes "MM/dd HH:mm"; with no slash indexOf gives -1 and
            // the whole string is kept.
            dateStr = dateStr.replace("\\","");
            dateStr = dateStr.substring(dateStr.indexOf("/") + 1, dateStr.length());
        }

        return dateStr;
    }

    public static String formatDateTime(String dateStr, String formatStr) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr);

        if (dateStr == null || "".equals(dateStr)) return "";

        Date date = null;

        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            return dateStr;
        }

        Calendar today = Calendar.getInstance();

        Calendar ftoday = Calendar.getInstance();

        ftoday.set(Calendar.YEAR, today.get(Calendar.YEAR));
        ftoday.set(Calendar.MONTH, today.get(Calendar.MONTH));
        ftoday.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
        ftoday.set(Calendar.HOUR_OF_DAY, 0);
        ftoday.set(Calendar.MINUTE, 0);
        ftoday.set(Calendar.SECOND, 0);

        Calendar yesterday = java.util.Calendar.getInstance();

        yesterday.set(Calendar.YEAR, today.get(Calendar.YEAR));
        yesterday.set(Calendar.MONTH, today.get(Calendar.MONTH));
        yesterday.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) - 1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);

        Calendar target = Calendar.getInstance();
        target.setTime(date);

        if (target.after(ftoday)) {
            dateStr = AgoraApplication.getInstance().getString(R.string.Today)
                    + padTimeParts(dateStr.split(" ")[1], ":");
        } else if (target.before(ftoday) && target.after(yesterday)) {
            dateStr = AgoraApplication.getInstance().getString(R.string.Yesterday)
                    + padTimeParts(dateStr.split(" ")[1], ":");
        } else {
            // Older dates keep the date part as written and only pad the time, which still needs a
            // space in the input.
            dateStr = dateStr.split(" ")[0] + " " + padTimeParts(dateStr.split(" ")[1], ":");
        }

        return dateStr;
    }

    /**
     * Splits on spilt, read as a regular expression, but always joins with ":"; "9:5:3" becomes
     * "09:05:03", while empty parts stay empty and longer parts are kept.
     */
    private static String padTimeParts(String timeStr, String spilt) {
        String returnStr = "";
        if (TextUtils.isEmpty(timeStr))
            return "";

        String[] arr = timeStr.split(spilt);
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].length() == 1) {
                    arr[i] = "0" + arr[i];
                }

                if (i == arr.length - 1) {
                    returnStr += arr[i];
                } else {
                    returnStr += arr[i] + ":";
                }
            }
        }

        return returnStr;
    }
}
