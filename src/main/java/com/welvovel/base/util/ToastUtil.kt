/*
 * Shows a short toast through the application-wide BaseApp instance, taking either text or a
 * string resource id.
 */
package com.welvovel.base.util

import android.widget.Toast
import com.welvovel.base.BaseApp

object ToastUtil {
    fun show(message: CharSequence) {
        Toast.makeText(BaseApp.instance, message, Toast.LENGTH_SHORT).show()
    }

    fun show(message: Int) {
        Toast.makeText(
            BaseApp.instance, BaseApp.instance.resources.getString(message),
            Toast.LENGTH_SHORT
        ).show()
    }
}
