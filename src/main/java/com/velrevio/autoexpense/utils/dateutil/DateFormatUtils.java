/*
 * Builds SimpleDateFormat instances whose pattern is picked from the system locale and, for
 * patterns with a time, from DateUtil.getHourSystem's 12/24-hour setting. Locale matching compares
 * Locale.toString() values exactly, so only the listed forms (any string containing "zh", "ja_JP",
 * "fr_FR", "tr", "de_DE", "it_IT", "es", "pt", "ru") get their own pattern, and everything else
 * falls to each getter's default pattern. Each getter builds a new formatter, stores it in the
 * shared static field and returns it. getNumberString separately appends English ordinal suffixes
 * to a number.
 */
package com.velrevio.autoexpense.utils.dateutil;

import android.content.Context;

import com.velrevio.autoexpense.utils.LogUtils;
import com.velrevio.autoexpense.utils.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DateFormatUtils {
    /**
     * Holds whichever formatter the most recent getter built; every getter overwrites it before
     * returning it, so callers use the returned value rather than this field.
     */
    static SimpleDateFormat simpleDateFormat;
    /**
     * Suffixes in index order st, nd, rd, th; built on first use by getNumberString.
     */
    private static ArrayList<String> numberStringList;

    public static SimpleDateFormat getHourtosecond(Context context) {
        // Locale.toString() gives forms like "zh_CN" or "en_US"; the indexOf test lets every
        // locale string containing "zh", such as "zh_TW", take the Chinese branch.
        String locale = SystemUtil.getSystemLocale(context).toString();

        if (locale.equals(Locale.SIMPLIFIED_CHINESE.toString())
                || (locale.indexOf("zh") != -1)) {
            // The 24-hour pattern is numeric only, so no locale is passed and the JVM default
            // locale is used.
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            } else {
                // "aa" prints the locale's AM/PM marker before the hour; under a Chinese locale
                // 14:05:09 formats as the afternoon marker directly followed by 02:05:09.
                simpleDateFormat = new SimpleDateFormat("aahh:mm:ss",
                        SystemUtil.getSystemLocale(context));
            }
        } else if (locale.equals(Locale.JAPAN.toString())) {
            // Reached only for the exact string "ja_JP"; a bare "ja" locale goes to the default
            // branch, which puts the marker after the time.
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            } else {
                simpleDateFormat = new SimpleDateFormat("aahh:mm:ss",
                        SystemUtil.getSystemLocale(context));
            }
        } else {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            } else {
                // Outside the Chinese and Japanese branches the marker follows the time, so
                // 14:05:09 gives "02:05:09 PM" under an English locale.
                simpleDateFormat = new SimpleDateFormat("hh:mm:ss aa",
                        SystemUtil.getSystemLocale(context));
            }
        }
        return simpleDateFormat;
    }

    /**
     * 获取时：分
     */
    public static SimpleDateFormat getHourtoMinuites(Context context) {
        // Same locale and hour-system selection as getHourtosecond without seconds; here the
        // Chinese and Japanese 12-hour patterns put a space between the marker and the time.
        String locale = SystemUtil.getSystemLocale(context).toString();

        if (locale.equals(Locale.SIMPLIFIED_CHINESE.toString())
                || (locale.indexOf("zh") != -1)) {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("HH:mm");
            } else {
                simpleDateFormat = new SimpleDateFormat("aa hh:mm",
                        SystemUtil.getSystemLocale(context));
            }
        } else if (locale.equals(Locale.JAPAN.toString())) {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("HH:mm");
            } else {
                simpleDateFormat = new SimpleDateFormat("aa hh:mm",
                        SystemUtil.getSystemLocale(context));
            }
        } else {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("HH:mm");
            } else {
                // For example 09:30 under an English locale in 12-hour mode gives "09:30 AM".
                simpleDateFormat = new SimpleDateFormat("hh:mm aa",
                        SystemUtil.getSystemLocale(context));
            }
        }
        return simpleDateFormat;
    }

    /**
     * 获取时间到秒
     */
    public static SimpleDateFormat getYeartosecond(Context context) {
        // The chosen Locale is passed to most patterns so MMM prints a localized month
        // abbreviation; the Chinese 24-hour pattern has no MMM and uses the default locale.
        Locale locale = SystemUtil.getSystemLocale(context);
        String language = SystemUtil.getSystemLocale(context).toString();
        // For example "de_DE" fails the Chinese, Japanese and French/Turkish tests and then
        // matches Locale.GERMANY.
        if (language.equals(Locale.SIMPLIFIED_CHINESE.toString())
                || (language.indexOf("zh") != -1)) {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
            } else {
                simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日aahh:mm:ss", locale);
            }
        } else if (language.equals(Locale.JAPAN.toString())) {

            if (DateUtil.getHourSystem(context)) {
                // Japanese puts a comma between date and time; its 12-hour form places the marker
                // before the hour.
                simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd, HH:mm:ss", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd, aa hh:mm:ss",
                        locale);
            }
        } else if (language.equals(Locale.FRANCE.toString()) || language.equals(new Locale("tr").toString())) {//法国和土耳其
            // Locale("tr").toString() is just "tr", so a device reporting "tr_TR" fails this test
            // and gets the default month-first pattern.
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss",
                        locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa",
                        locale);
            }
        } else if (language.equals(Locale.GERMANY.toString())) {
            if (DateUtil.getHourSystem(context)) {
                // The German patterns join the day and the month abbreviation with a dot and no
                // space.
                simpleDateFormat = new SimpleDateFormat("dd.MMM yyyy, HH:mm:ss",
                        locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd.MMM yyyy, hh:mm:ss aa", locale);
            }
        } else if (language.equals(Locale.ITALY.toString()) || language.equals(new Locale("es").toString())) {
            // Matches "it_IT" or a bare "es"; the shape is the same as the French/Turkish branch.
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa", locale);
            }
        } else if (language.equals(new Locale("pt").toString())) {
            if (DateUtil.getHourSystem(context)) {
                // Portuguese is all numeric, day then month then year.
                simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss",
                        locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy, hh:mm:ss aa",
                        locale);
            }
        } else if (language.equals(new Locale("ru").toString())) {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa", locale);
            }
        } else {
            if (DateUtil.getHourSystem(context)) {
                // Default for every locale not matched above, including any English locale: month
                // abbreviation first.
                simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy, hh:mm:ss aa", locale);
            }
        }
        return simpleDateFormat;
    }

    /**
     * 获取时间到天
     */
    public static SimpleDateFormat getYeartoDay(Context context, boolean b) {
        // Date-only variant of getYeartosecond with the same locale tests; the pattern depends
        // only on the locale, since both hour-system branches build the same one.
        Locale locale = SystemUtil.getSystemLocale(context);
        String language = locale.toString();
        if (language.equals(Locale.SIMPLIFIED_CHINESE.toString())
                || (language.indexOf("zh") != -1)) {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            } else {
                simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", locale);
            }
        } else if (language.equals(Locale.JAPAN.toString())) {

            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", locale);
            }
        } else if (language.equals(Locale.FRANCE.toString()) || language.equals(new Locale("tr").toString())) {//法国和土耳其
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
            }
        } else if (language.equals(Locale.GERMANY.toString())) {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("dd.MMM yyyy", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd.MMM yyyy", locale);
            }
        } else if (language.equals(Locale.ITALY.toString()) || language.equals(new Locale("es").toString())) {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
            }
        } else if (language.equals(new Locale("pt").toString())) {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
            }
        } else if (language.equals(new Locale("ru").toString())) {
            if (DateUtil.getHourSystem(context)) {
                // yyy prints the full year because only a two-letter year is truncated; the quoted
                // r. is printed literally after it.
                simpleDateFormat = new SimpleDateFormat("dd MMM yyy 'r.'", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyy 'r.'", locale);
            }
        } else {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", locale);
            }
        }
        return simpleDateFormat;
    }

    public static SimpleDateFormat getDaysimpleDateFormat(Context context) {
        // Same locale chain as getYeartoDay without the hour-system check; here "ja_JP" also gets
        // the 年/月/日 pattern and Russian gets no literal suffix.
        Locale locale = SystemUtil.getSystemLocale(context);
        String language = locale.toString();
        if (language.equals(Locale.SIMPLIFIED_CHINESE.toString()) || (language.indexOf("zh") != -1)) {
            simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", locale);
        } else if (language.equals(Locale.JAPAN.toString())) {
            simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", locale);
        } else if (language.equals(Locale.FRANCE.toString()) || language.equals(new Locale("tr").toString())) {
            simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
        } else if (language.equals(Locale.GERMANY.toString())) {
            simpleDateFormat = new SimpleDateFormat("dd.MMM yyyy", locale);
        } else if (language.equals(Locale.ITALY.toString()) || language.equals(new Locale("es").toString())) {
            simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
        } else if (language.equals(new Locale("pt").toString())) {
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
        } else if (language.equals(new Locale("ru").toString())) {
            simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
        } else {
            //其他国家
            simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", locale);
        }
        // Logs the matched locale string on each call.
        LogUtils.d(DateFormatUtils.class.getName(), language.toString());
        return simpleDateFormat;
    }



    /**
     * The boolean parameter is never read. Any English locale, with or without a region, gets
     * month-first numbers; other unlisted locales fall to "dd/MM/yyyy".
     */
    public static SimpleDateFormat getDayItemsimpleDateFormat(Context context, boolean b) {

        Locale locale = SystemUtil.getSystemLocale(context);
        String language = locale.toString();

        // Strings containing "zh" and exactly "ja_JP" share one numeric year-first pattern.
        if (language.equals(Locale.SIMPLIFIED_CHINESE.toString()) || (language.indexOf("zh") != -1)
                ||language.equals(Locale.JAPAN.toString())
        ) {
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", locale);
        } else if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", locale);
        } else if (
                language.equals(Locale.GERMANY.toString()) || language.equals(new Locale("ru").toString())
                ) {
            // "de_DE" and a bare "ru" get the dotted day-month pattern with the month
            // abbreviation.
            simpleDateFormat = new SimpleDateFormat("dd.MMM yyyy", locale);

        } else  {
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);

        }
        return simpleDateFormat;
    }

    /**
     * Picks the same patterns by the same tests as getDayItemsimpleDateFormat, and also logs the
     * locale string.
     */
    public static SimpleDateFormat getRemindersimpleDateFormat(Context context, boolean b) {

        Locale locale = SystemUtil.getSystemLocale(context);
        String language = locale.toString();

        if (language.equals(Locale.SIMPLIFIED_CHINESE.toString()) || (language.indexOf("zh") != -1)
                ||language.equals(Locale.JAPAN.toString())
        ) {
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", locale);
        } else if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            // Compared by language only, so en_US, en_GB and bare en all become month-first
            // numbers.
            simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", locale);
        } else if (
                language.equals(Locale.GERMANY.toString()) || language.equals(new Locale("ru").toString())
                ) {
            simpleDateFormat = new SimpleDateFormat("dd.MMM yyyy", locale);

        } else  {
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);

        }
        LogUtils.d(DateFormatUtils.class.getName(), language.toString());
        return simpleDateFormat;
    }

    /**
     * Prefixes each date with the full weekday name (EEEE) in the chosen locale.
     */
    public static SimpleDateFormat getYeartoWeek(Context context) {
        Locale locale = SystemUtil.getSystemLocale(context);
        String language = SystemUtil.getSystemLocale(context).toString();
        if (language.equals(Locale.SIMPLIFIED_CHINESE.toString())
                || (language.indexOf("zh") != -1)) {
            // This pattern uses the default locale, not the system one, and single-letter M and d,
            // so month and day are not zero-padded (9 rather than 09).
            simpleDateFormat = new SimpleDateFormat("EEEE, yyyy年M月d日");

        } else if (language.equals(Locale.JAPAN.toString())) {
            simpleDateFormat = new SimpleDateFormat("EEEE, yyyy/MM/dd", locale);
        } else if (language.equals(Locale.FRANCE.toString()) || language.equals(new Locale("tr").toString())) {//法国和土耳其
            simpleDateFormat = new SimpleDateFormat("EEEE, dd MMM yyyy", locale);
        } else if (language.equals(Locale.GERMANY.toString())) {
            simpleDateFormat = new SimpleDateFormat("EEEE, dd.MMM yyyy", locale);
        } else if (language.equals(Locale.ITALY.toString()) || language.equals(new Locale("es").toString())) {
            simpleDateFormat = new SimpleDateFormat("EEEE, dd MMM yyyy", locale);
        } else if (language.equals(new Locale("pt").toString())) {
            simpleDateFormat = new SimpleDateFormat("EEEE, dd/MM/yyyy", locale);
        } else if (language.equals(new Locale("ru").toString())) {
            simpleDateFormat = new SimpleDateFormat("EEEE, dd MMM yyyy", locale);
        } else {
            // Default for unmatched locales: weekday, then month abbreviation, day and year.
            simpleDateFormat = new SimpleDateFormat("EEEE, MMM dd, yyyy", locale);
        }
        return simpleDateFormat;
    }

    /**
     * 到分
     */
    public static SimpleDateFormat getYeartoMinute(Context context) {
        // Unlike the other getters, the locale comes from SystemUtil.getSystemLanguageDefault
        // rather than the context; the context is used only for the 12/24-hour check.
        Locale locale = SystemUtil.getSystemLanguageDefault();
        String language = locale.toString();
        if (language.equals(Locale.SIMPLIFIED_CHINESE.toString())
                || (language.indexOf("zh") != -1)) {
            if (DateUtil.getHourSystem(context)) {
                // The Chinese patterns here put a space between date and time, unlike
                // getYeartosecond's.
                simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            } else {
                simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 aahh:mm", locale);
            }
        } else if (language.equals(Locale.JAPAN.toString())) {
            //日本
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd, HH:mm", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd, aa hh:mm",
                        locale);
            }
        } else if (language.equals(Locale.FRANCE.toString()) || language.equals(new Locale("tr").toString())) {//法国和土耳其
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm",
                        locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm aa",
                        locale);
            }
        } else if (language.equals(Locale.GERMANY.toString())) {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("dd.MMM yyyy, HH:mm",
                        locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd.MMM yyyy, hh:mm aa", locale);
            }
        } else if (language.equals(Locale.ITALY.toString()) || language.equals(new Locale("es").toString())) {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm aa", locale);
            }
        } else if (language.equals(new Locale("pt").toString())) {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm",
                        locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy, hh:mm aa",
                        locale);
            }
        } else if (language.equals(new Locale("ru").toString())) {
            if (DateUtil.getHourSystem(context)) {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm aa", locale);
            }
        } else {
            if (DateUtil.getHourSystem(context)) {
                // English and other unmatched locales get month abbreviation, day, year, then
                // time.
                simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy, HH:mm", locale);
            } else {
                simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy, hh:mm aa", locale);
            }
        }
        return simpleDateFormat;
    }

    /**
     * Fixed numeric month/day with the default locale, whatever the system locale or hour setting.
     */
    public static SimpleDateFormat getMonthToDayDateFormat() {
        simpleDateFormat = new SimpleDateFormat("MM/dd");
        return simpleDateFormat;
    }

    /**
     * 月年格式（英文）
     * */
    public static SimpleDateFormat getMonthAndYearFormat() {
        String language = SystemUtil.getSystemLanguageLocale().toString();
        // Always uses English month abbreviations, whatever the system locale.
        simpleDateFormat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
        return simpleDateFormat;
    }

    /*
    * 根据国家区域显示
    * */
    public static SimpleDateFormat getLocaleMonthAndYearFormat() {
        // The locale here comes from SystemUtil.getSystemLanguageLocale; strings containing "zh"
        // and exactly "ja_JP" put the year first with a 年 separator, and all others put month then
        // year.
        Locale locale = SystemUtil.getSystemLanguageLocale();
        String language = locale.toString();
        if (language.equals(Locale.SIMPLIFIED_CHINESE.toString())
                || (language.indexOf("zh") != -1) ||  (language.equals(Locale.JAPAN.toString()))) {
            simpleDateFormat = new SimpleDateFormat("yyyy年MMM", locale);
        } else {
            simpleDateFormat = new SimpleDateFormat("MMM yyyy", locale);
        }
        return simpleDateFormat;
    }

    /**
     * Returns the number followed by an English ordinal suffix: 1–3 map straight to st, nd and rd,
     * 4–20 always get th (so 11, 12 and 13 give "11th", "12th", "13th"), and from 21 up the last
     * digit decides, e.g. 22 → "22nd", 30 → "30th"; layoutId must be at least 1, since 0 or a
     * negative value indexes the list at −1 or below and throws.
     */
    public static String getNumberString(int layoutId) {

        // Filled once; later calls reuse the same four entries.
        if (numberStringList == null) {
            numberStringList = new ArrayList<>();
            numberStringList.add("st");
            numberStringList.add("nd");
            numberStringList.add("rd");
            numberStringList.add("th");
        }
        String value = "";
        if (layoutId < 4) {
            value = layoutId + numberStringList.get(layoutId - 1);
        } else if (layoutId < 21) {
            value = layoutId + numberStringList.get(3);
        } else {
            String layoutIdString = String.valueOf(layoutId);
            // Takes the last decimal digit as text; digits 1–3 pick their own suffix, while 0 and
            // 4–9 fall to th.
            String lastChar = layoutIdString.substring(layoutIdString.length() - 1);
            if (Integer.valueOf(lastChar) > 0 && Integer.valueOf(lastChar) < 4) {
                value = layoutId + numberStringList.get(Integer.valueOf(lastChar) - 1);
            } else {
                value = layoutId + numberStringList.get(3);
            }
        }
        return value;
    }

}
