package com.welvovel.base.ext

import android.text.format.Formatter
import com.welvovel.base.BaseApp

/**
 * dp to px on the app's screen density.
 */
fun Int.toPx(): Float = this * BaseApp.instance.resources.displayMetrics.density

/**
 * A file length as readable size text, e.g. "1.2 MB".
 */
fun Long.toFileSize(): String = Formatter.formatFileSize(BaseApp.instance, this)
