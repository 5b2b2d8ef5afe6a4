/*
 * Reads and clears the system clipboard through the application context, looking up the manager on
 * each access.
 */
package com.welvovel.base.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.welvovel.base.BaseApp

private val clipboard: ClipboardManager
    get() = BaseApp.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

/**
 * The clipboard's text, or null when it holds none.
 */
val clipContent: String?
    get() = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()

fun clearClipContent() {
    // Overwrites the primary clip rather than removing it, so clipContent then returns empty text,
    // not null.
    clipboard.setPrimaryClip(ClipData.newPlainText("", ""))
}
