package com.velrevio.autoexpense.castreceiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.velrevio.autoexpense.R

/**
 * 提醒闹钟到时：AlarmClockUtils.startReminder 设置的闹钟触发后，发出保养提醒通知，
 * 内容为 extra "clockType"（服务类型名）。
 */
class ClockReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val clockType = intent.getStringExtra("clockType")
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.Reminders), NotificationManager.IMPORTANCE_HIGH))
        }
        // 点击通知打开应用
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val contentIntent = PendingIntent.getActivity(context, 0, launch,
                if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_IMMUTABLE else 0)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.Reminders))
                .setContentText(clockType)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build()
        manager.notify(clockType.hashCode(), notification)
    }

    companion object {
        private const val CHANNEL_ID = "reminder"
    }
}
