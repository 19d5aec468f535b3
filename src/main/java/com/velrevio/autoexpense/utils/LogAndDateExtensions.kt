/*
 * Logging and date extensions: LogShow tags each message with the receiver's fully qualified class
 * name, and the date helpers format epoch milliseconds with default-locale DateFormat styles.
 */
package com.velrevio.autoexpense.utils

import java.text.DateFormat

/**
 * 打印出Log日志
 */
fun Any.LogShow(string: String) {
    LogUtils.d(logTag(), string)
}

@JvmName("logShowOf")
fun LogShow(any: Any, string: String) = any.LogShow(string)

fun Any.logTag(): String {
    return javaClass.name
}

/**
 * 将Long类型的时间转化为时间类型的字符串，默认为日期类型
 */
fun Long.toDateString(dateFormat: Int = DateFormat.MEDIUM): String {
    return DateFormat.getDateInstance(dateFormat).format(this)
}

/**
 * 将Long类型的时间转换为时间日期的字符串，默认为MEDIUM格式
 */
fun Long.toDateTimeString(dateFormat: Int = DateFormat.MEDIUM, timeFormat: Int = DateFormat.MEDIUM): String {
    return DateFormat.getDateTimeInstance(dateFormat, timeFormat).format(this)
}
