/*
 * Small date and time helpers over the default time zone, the configured locale and the device's
 * 12/24-hour setting; getHourSystem is the hour-system switch that the formatters in this package
 * rely on.
 */
package com.velrevio.autoexpense.utils.dateutil;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    /**
     * Created once at class load; getCurrentTime resets it to now before reading.
     */
    static Calendar calendar = Calendar.getInstance();

    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Passing false asks for the standard-time name even while daylight saving is in effect.
        String strTz = tz.getDisplayName(false, TimeZone.SHORT);
        return strTz;
    }

    public static String getCurrentLanguage(Context context) {
        String languageString;
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // For example, language "en" and country "US" give "en_US".
        languageString = language + "_" + country;
        return languageString;
    }

    public static void getDate() {

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String getCurrentTime(Context context) {
        // refresh the shared calendar so it reflects the current moment
        calendar.setTimeInMillis(System.currentTimeMillis());
        String simpleDateFormat;
        if (getHourSystem(context)) {
            // Fields are joined as plain ints, so 9:05 comes out as "9:5"; in 12-hour mode HOUR is
            // 0 at noon and midnight, giving e.g. "0:30 PM".
            simpleDateFormat = calendar.get(Calendar.HOUR_OF_DAY) + ":"
                    + calendar.get(Calendar.MINUTE);

        } else {
            if (calendar.get(Calendar.AM_PM) == 0) {
                simpleDateFormat = calendar.get(Calendar.HOUR) + ":"
                        + calendar.get(Calendar.MINUTE) + " AM";
            } else
                simpleDateFormat = calendar.get(Calendar.HOUR) + ":"
                        + calendar.get(Calendar.MINUTE) + " PM";

        }

        return simpleDateFormat;
    }

    public static boolean getHourSystem(Context context) {
        boolean bool = DateFormat.is24HourFormat(context);
        return bool;
    }

}
