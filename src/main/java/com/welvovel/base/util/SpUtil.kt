/*
 * Generic get and put over one private SharedPreferences file. The typed accessor is chosen from
 * the runtime type of the default or value.
 */
package com.welvovel.base.util

import android.content.Context

private const val SP_NAME = "config"

@Suppress("UNCHECKED_CAST")
fun <T> getSpValue(context: Context, key: String, default: T): T {
    val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    // The default picks the type: Boolean, Int or Long, otherwise String. A value stored under the
    // key with a different type makes SharedPreferences throw ClassCastException.
    return when (default) {
        is Boolean -> sp.getBoolean(key, default)
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        else -> sp.getString(key, default as String?)
    } as T
}

fun <T> putSpValue(context: Context, key: String, value: T) {
    val editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
    when (value) {
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        else -> editor.putString(key, value as String?)
    }
    // apply writes to disk asynchronously, but reads in the same process see the new value at
    // once.
    editor.apply()
}
