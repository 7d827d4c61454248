package com.cybedex.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    private DateUtils() {
        // This is a utility class
    }

    /**
     * The format of the cloud's times, in UTC, e.g. "2020-01-02T03:04:05.000Z".
     */
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Formats in the device's default locale and time zone; only the date is shown, in the
     * locale's full style.
     */
    public static String getFullDateForRecord(long time) {
        return DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(new Date(time));
    }

    public static String getShortTimeForRecord(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The elapsed recording time as minutes and seconds, e.g. 75000 ms gives "01:15".
     */
    public static String getTimeForRecorder(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        // Minutes are not capped at 59, so one hour gives "60:00" and longer recordings widen the
        // text.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Today's date, which names the day's log file, e.g. "2024-03-05".
     */
    public static String getLogDate() {
        // Uses the device's time zone, so a new log file starts at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Milliseconds of a time from the cloud, or -1 when it can't be parsed.
     */
    public static long getTimeFromString(String time) {
        if (time == null) {
            return -1;
        }
        // A new format each call, as SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
        // The 'Z' in the pattern is a literal and carries no zone, so UTC is set here. Without it,
        // the time would be read in the device's zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // parse(String) reads from the start of the text, so text after a matching time is
            // ignored.
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * Compares year and day of year in the device's time zone. Two times ten minutes apart across
     * local midnight count as different days.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }
}
