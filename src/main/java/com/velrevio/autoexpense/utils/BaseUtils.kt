/*
 * Converts between user-entered number text and Double, and formats Double values as grouped money
 * strings. getMoneyNumSize rounds through toNumSize, which then groups the integer part with
 * setMonetaryNumber; the JvmName wrappers give Java callers plain functions.
 */
package com.velrevio.autoexpense.utils

import android.text.TextUtils
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.regex.Pattern
import kotlin.math.abs

/**
 * 将String类型的文本转换为double类型的数据，方便计算
 */
val String.numberStr: Double
    get() {
        return if (TextUtils.isEmpty(this)) {
            0.0
        } else {
            // Drops every character except digits, '.' and '-', so "¥1,234.5" parses as 1234.5;
            // leftovers that still cannot parse, such as "1-2", give 0.0.
            val patternWeb: Pattern = Pattern.compile("[^\\.\\-0-9]")
            val matcherWeb = patternWeb.matcher(this)
            try {
                matcherWeb.replaceAll("").trim().toDouble()
            } catch (e: Exception) {
                return 0.0
            }
        }
    }

/**
 * 处理货币数字的格式
 * 在100000000这样的数字中加上"," 这样看起来更方便阅读并看出正确位数。
 */
fun setMonetaryNumber(integralStr: String): String {
    val strBuilder = StringBuilder()
    val integralStrArray = integralStr.split("\\.".toRegex()).toTypedArray() //整数部分和小数部分
    if (integralStrArray.size > 1) {
        strBuilder.append(integralStrArray[0])
    } else {
        if (integralStr.contains(".")) {
            strBuilder.append(integralStrArray[0])
        } else {
            strBuilder.append(integralStr)
        }
    }
    // Walks from the right end in steps of three, skipping the end itself; each insert only shifts
    // text to its right, so smaller positions stay valid. With "1234567", commas go in at 4 and
    // then 1, giving "1,234,567".
    var i = strBuilder.length
    while (i > 0) {
        if (i != strBuilder.length) {
            strBuilder.insert(i, ",")
        }
        i -= 3
    }
    if (integralStrArray.size > 1) {
        strBuilder.append(".").append(integralStrArray[1])
    } else {
        if (integralStr.contains(".")) {
            strBuilder.append(".")
        }
    }
    return strBuilder.toString()
}



fun Double.toEditString(): String =
        if (this.toInt().toDouble() == this) {
            this.toInt().toString()
        } else {
            this.toString()
        }

/**
 * The extension and this wrapper would share one JVM signature in this file's class, so the
 * wrapper is renamed.
 */
@JvmName("editStringOf")
fun toEditString(value: Double): String = value.toEditString()


/**
 * BigDecimal支持两个double的精确加法
 */
fun add(v1: Double, v2: Double): String {
    // Building from toString keeps the short decimal form, so 0.1 + 0.2 gives "0.3"; the
    // default-locale format then adds grouping and keeps at most three fraction digits.
    val b1 = BigDecimal(v1.toString())
    val b2 = BigDecimal(v2.toString())
    val num = NumberFormat.getInstance().format(b1.add(b2))
    return num
}

/**
 * 返回带货币符号的数字字符串，负数前加"- "
 */
fun Double.getMoneyNumSize(moneyUnit: String, size: Int = 2): String {
    // Formats the absolute value and puts the sign before the symbol, so -1234.567 with "$" and
    // size 2 gives "- $1,234.57".
    var numStr = abs(this).toString()
    numStr = numStr.toNumSize(size)
    return if (this < 0) {
        "- " + moneyUnit + numStr
    } else {
        moneyUnit + numStr
    }
}

@JvmName("moneyNumSizeOf")
fun getMoneyNumSize(value: Double, moneyUnit: String, size: Int): String = value.getMoneyNumSize(moneyUnit, size)

/**
 * 根据size的位数对数字进行精度处理
 */
fun String.toNumSize(size: Int): String {
    try {
        // Rounds half up to size places before grouping; text BigDecimal cannot parse falls back
        // to an ungrouped zero with size places, such as "0.00".
        var numString = BigDecimal(this).setScale(size, BigDecimal.ROUND_HALF_UP).toString()
        numString = setMonetaryNumber(numString)
        return numString
    } catch (e: Exception) {
        return BigDecimal(0.00).setScale(size, BigDecimal.ROUND_HALF_UP).toString() + ""
    }

}
