/*
 * Schedules and cancels exact wake-up alarms that broadcast to a given receiver class; the alarm
 * is identified by alarmClockId plus that class, so stopReminder needs the same pair that
 * startReminder used.
 */
package com.velrevio.autoexpense.utils.dateutil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velrevio.autoexpense.utils.LogUtils;

import java.text.SimpleDateFormat;

/**
 * 本地闹钟工具类
 */
public class AlarmClockUtils {
    /**
     * 设置本地闹钟
     */

    public static void startReminder(Long millis, Context context, int alarmClockId, Class<? extends BroadcastReceiver> receiverClass, String clockType) {
        // Used only to show the trigger time in the log.
        SimpleDateFormat dateFormat = DateFormatUtils.getYeartosecond(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, receiverClass);
        intent.putExtra("clockType", clockType);
        // FLAG_UPDATE_CURRENT refreshes the clockType extra on an existing matching PendingIntent,
        // and setting the same PendingIntent again replaces the earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context
                , alarmClockId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // API 23 and up may fire during Doze idle, API 19–22 uses setExact, and below 19 nothing
        // is scheduled; millis is unboxed, so it must not be null.
        if (Build.VERSION.SDK_INT >= 23) {

            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pi);
            LogUtils.d(AlarmClockUtils.class.getName(), "开始定时" + dateFormat.format(millis));

        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                am.setExact(AlarmManager.RTC_WAKEUP, millis, pi);
                LogUtils.d(AlarmClockUtils.class.getName(), "开始定时" + dateFormat.format(millis));
            }

        }
    }

    /**
     * 取消本地闹钟
     */
    public static void stopReminder(Context context, int alarmClockId, Class<? extends BroadcastReceiver> receiverClass) {
        LogUtils.d(AlarmClockUtils.class.getName(), "取消定时");
        Intent intent = new Intent(context, receiverClass);

        // Extras take no part in PendingIntent matching, so this Intent without clockType still
        // finds the alarm set by startReminder.
        PendingIntent pi = PendingIntent.getBroadcast(context
                , alarmClockId, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }
}
