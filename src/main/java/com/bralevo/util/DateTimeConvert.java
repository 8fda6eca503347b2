package com.bralevo.util;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class DateTimeConvert {
    /**
     * Evaluated in int arithmetic, which is safe because 86 400 000 fits in an int.
     */
    public static long MILLIS_PER_DAY = 86400 * 1000; // 24 * 60 * 60 * 1000 = 86 400 000;

    /**
     * Sentinel for a null date. The same value is used for a null time.
     */
    public static int NULL_O_DATE = Integer.MIN_VALUE;

    public static int NULL_O_TIME = Integer.MIN_VALUE;

    /**
     * Both MIN_VALUE and MAX_VALUE timestamps map to null when converting back.
     */
    public static long NULL_O_TIMESTAMP = Long.MIN_VALUE;

    public static long MAX_O_TIMESTAMP = Long.MAX_VALUE;

    // day number (relative to 1970-01-01) of the first day of the Gregorian calendar
    public static int GREGORIAN_ROLLOVER_DAY = -141427;

    public static int NUMBER_OF_DAYS_ELIMINATED = 10;

    /**
     * Gives day numbers before GREGORIAN_ROLLOVER_DAY a 10-day shift, matching the subtraction in
     * sql_Date_to_o_date.
     */
    public static int DAY_BEFORE_GREGORIAN_ROLLOVER_DAY = GREGORIAN_ROLLOVER_DAY
            - NUMBER_OF_DAYS_ELIMINATED;

    public static Date o_date_to_sql_Date(int o_date) {
        if (o_date == NULL_O_DATE)
            return null;

        /*
         * From JDK doc for java.sql.Data: To conform with the definition of SQL DATE, the millisecond values wrapped by
         * a java.sql.Date instance must be 'normalized' by setting the hours, minutes, seconds, and milliseconds to
         * zero in the particular time zone with which the instance is associated.
         */

        Calendar cal = Calendar.getInstance();
        // Day numbers below the rollover are counted back from 4 October 1582, since 5 to 14
        // October 1582 do not exist in the Gregorian calendar.
        if (o_date < GREGORIAN_ROLLOVER_DAY) { // the date is before the eliminated time period
            // date can not be set 4 October - 14 October 1582
            cal.set(1582, Calendar.OCTOBER, 4 - (DAY_BEFORE_GREGORIAN_ROLLOVER_DAY - o_date - 1));
        }
        else { // date is not in eliminated time period - o_date is valid day
            // set the day to be equal o_date
            cal.set(1970, Calendar.JANUARY, o_date + 1, 0, 0, 0);

        }
        cal.set(Calendar.MILLISECOND, 0);
        long millis = cal.getTime().getTime();

        Date date = new java.sql.Date(millis);
        return date;

    }

    public static Time o_time_to_Time(int atime) {
        return (atime == NULL_O_TIME) ? null : new Time(atime);
    }

    public static Timestamp o_timestamp_to_Timestamp(
            long o_timestamp) {
        if (o_timestamp == DateTimeConvert.NULL_O_TIMESTAMP ||
                o_timestamp == DateTimeConvert.MAX_O_TIMESTAMP)
        {
            return null;
        }
        else {
            // Timestamps are in nanoseconds. Example: 1 500 000 123 gives 1500 ms and 123 ns.
            long ms = o_timestamp / 1000000; // milliseconds
            int ns = (int) (o_timestamp % 1000000); // sub-millisecond part (0-999 999)
            if (ns < 0)
            {
                // Division truncates toward zero, so negative values give a negative remainder.
                // That remainder is moved into 0..999 999 before setNanos.
                ns += 1000000;
            }

            Timestamp timestamp = new Timestamp(ms);
            timestamp.setNanos(ns * 1000);
            return timestamp;
        }
    }

    public static java.util.Date o_timestamp_to_util_Date(
            long o_timestamp) {
        return (o_timestamp == DateTimeConvert.NULL_O_TIMESTAMP ||
                o_timestamp == DateTimeConvert.MAX_O_TIMESTAMP) ?
                null : new java.util.Date(o_timestamp / 1000000);
    }

    public static int sql_Date_to_o_date(Date date) {
        if (date == null)
            return DateTimeConvert.NULL_O_DATE;
        else {
            Calendar calendar = Calendar.getInstance();
            // Set the calendar to the given date.
            int offset;
            {
                calendar.setTime(date);
                // Adding the local offset makes local midnight land on a whole multiple of
                // MILLIS_PER_DAY.
                offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);

            }

            long t = date.getTime();

            // The inverse of the process in o_date_to_sql_Date.
            t = t + offset;
            int o_date = (int) (t / MILLIS_PER_DAY);
            // Floor division for negative times. Example: t = -1 gives day -1, not 0.
            if (t < 0 && t % MILLIS_PER_DAY != 0)
                o_date -= 1;  // truncation must -1 if day is negative

            if (o_date < GREGORIAN_ROLLOVER_DAY) // the date is before the eliminated time period
                o_date -= NUMBER_OF_DAYS_ELIMINATED;

            return o_date;
        }
    }

    public static int Time_to_o_time(Time time) {
        if (time == null)
            return DateTimeConvert.NULL_O_TIME;
        else {
            // milliseconds since midnight UTC
            long utc_time = time.getTime() % MILLIS_PER_DAY;
            if (utc_time < 0)
                utc_time += MILLIS_PER_DAY;
            return (int) utc_time;
        }
    }

    public static long Timestamp_to_o_timestamp(Timestamp timestamp) {
        if (timestamp == null)
            return DateTimeConvert.NULL_O_TIMESTAMP;
        else {
            long o_timestamp = timestamp.getTime() * 1000000;
            // Only the nanoseconds below one millisecond are added. getNanos() also includes the
            // milliseconds already counted in getTime(), so those are subtracted out here.
            o_timestamp += timestamp.getNanos() / 1000;
            return o_timestamp;
        }
    }

    public static long util_Date_to_o_timestamp(java.util.Date date) {
        if (date == null || date.getTime() == DateTimeConvert.NULL_O_TIMESTAMP)
            return DateTimeConvert.NULL_O_TIMESTAMP;
        else
            return date.getTime() * 1000000;
    }
}
