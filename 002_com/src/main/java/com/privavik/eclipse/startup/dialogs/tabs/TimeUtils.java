/*
 * Turns millisecond spans and file modification times into short readable strings.
 * getDurationString picks the largest whole unit, from coarse to fine, using fixed 365-, 30- and
 * 7-day approximations. getFileLastUsedString uses it for times up to a week old and otherwise
 * prints a calendar date, adding the year only for earlier years.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * Read once when the class loads; later calls compare against this stored year, not the year
     * at call time.
     */
    private static int CUR_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    private static SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("d MMMM");
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d MMMM yyyy");

    public static String getDurationString(long millis) {
        Duration duration = Duration.of(millis, ChronoUnit.MILLIS);
        // Any span of 365 days or more gives the same capped text, e.g. 400 days -> 400/365 = 1 ->
        // "> 1 year".
        long years = duration.toDays() / 365;
        if (years > 0) {
            return "> 1 year";
        }
        // Reached only below 365 days, so this yields 1 to 12, e.g. 45 days -> 1 -> "1 month".
        long months = duration.toDays() / 30;
        if (months > 0) {
            return formatDuration(months, "month");
        }
        long weeks = duration.toDays() / 7;
        if (weeks > 0) {
            return formatDuration(weeks, "week");
        }
        long days = duration.toDays();
        if (days > 0) {
            return formatDuration(days, "day");
        }
        long hours = duration.toHours();
        if (hours > 0) {
            return formatDuration(hours, "hour");
        }
        long minutes = duration.toMinutes();
        if (minutes > 0) {
            return formatDuration(minutes, "minute");
        }
        return "a moment";
    }

    private static String formatDuration(long count, String name) {
        String msg = count + " " + name;
        // Callers pass only counts above zero, so 1 stays singular and anything larger gets an
        // "s".
        if (count > 1) {
            msg = msg + "s";
        }
        return msg;
    }

    public static String getFileLastUsedString(long lastModified) {
        long timestamp = System.currentTimeMillis();
        long delta = timestamp - lastModified;

        Duration duration = Duration.of(delta, ChronoUnit.MILLIS);
        long days = duration.toDays();
        // Covers spans up to 7 whole days, e.g. 7 days 20 hours still reads "1 week ago". A future
        // lastModified gives a negative delta, and every unit check then fails, giving "a moment
        // ago".
        if (days <= 7) {
            return getDurationString(delta) + " ago";
        }

        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(lastModified);
        // Older dates show day, full month name and year; dates from the current year drop the
        // year.
        if (newCalendar.get(Calendar.YEAR) < CUR_YEAR) {
            return DATE_FORMAT.format(new Date(lastModified));
        }
        return SHORT_DATE_FORMAT.format(new Date(lastModified));
    }
}
