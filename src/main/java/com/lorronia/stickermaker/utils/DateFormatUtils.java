/*
 * Converts between millisecond timestamps and day, month and year text in the default locale and
 * time zone. Failures are printed and give 0 or an empty string.
 */
package com.lorronia.stickermaker.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * The month name must be in the default locale's language, or parsing fails and 0 is returned,
     * which looks the same as the epoch.
     */
    public static long parseDate(String text) {
        long time = 0;
        Locale locale = Locale.getDefault();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", locale);
        try {

            Date date = simpleDateFormat.parse(text);
            time = date.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String formatDate(long time) {
        String date = "";
        try {
            date = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();

        }
        return date;
    }
    /**
     * Unlike the other two, this parses its argument with the Date(String) constructor and catches
     * nothing, so unparsable text throws IllegalArgumentException.
     */
    public static String formatShortDate(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }
}
