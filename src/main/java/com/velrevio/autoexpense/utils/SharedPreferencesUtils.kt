/*
 * Wraps the app-private preferences file named after the package. putValue stores by the runtime
 * type of the value, and getValue picks its getter by the type of the default it is given.
 */
package com.velrevio.autoexpense.utils

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesUtils(var context: Context) {

    var sharedPreferences: SharedPreferences =
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    var editor: SharedPreferences.Editor = sharedPreferences.edit()

    fun <T> putValue(string: String, value: T) {
        when (value) {
            is Long -> editor.putLong(string, value)
            is String -> editor.putString(string, value)
            is Boolean -> editor.putBoolean(string, value)
            is Int -> editor.putInt(string, value)
            else -> {
            }
        }
        // One editor is reused for every call; apply runs even when the type was skipped.
        editor.apply()
    }

    fun <T> getValue(string: String, t: T): T {
        // The default's type picks the getter, so getValue("k", 0) reads an Int; a default of any
        // other type is returned without reading.
        val temp: Any = when (t) {
            is Long -> sharedPreferences.getLong(string, t)
            is String -> sharedPreferences.getString(string, t)
            is Boolean -> sharedPreferences.getBoolean(string, t)
            is Int -> sharedPreferences.getInt(string, t)
            else -> return t
        }!!
        return temp as T
    }

}
