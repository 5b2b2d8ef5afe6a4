/*
 * Robolectric checks that BaseH5Activity shows the title and loads the URL passed in its intent
 * extras. It also checks that the back key first walks the WebView history and closes the activity
 * only when there is nothing left to go back to. History is seeded by hand through the WebView
 * shadow, and each back press is sent as a down and up key pair through dispatchKeyEvent.
 */
package com.welvovel.base

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.welvovel.base.ui.BaseH5Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The in-app web page. */
@RunWith(RobolectricTestRunner::class)
class BaseH5ActivityTest {
    /**
     * Depth-first search in child order, returning the first WebView at any depth, or null if the
     * tree holds none.
     */
    private fun webView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /**
     * Both halves of the press are sent, so a handler that acts on either the down or the up event
     * sees a complete press.
     */
    private fun BaseH5Activity.back() {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun showsPageAndBackWalksHistoryThenCloses() {
        val url = "http://127.0.0.1/agreement"
        val intent = Intent().putExtra("title", "用户协议").putExtra("url", url)
        val activity = Robolectric.buildActivity(BaseH5Activity::class.java, intent).setup().get()
        assertEquals("用户协议", activity.findViewById<TextView>(R.id.tv_head_title).text.toString())
        val web = webView(activity.findViewById(R.id.container))!!
        assertEquals(url, shadowOf(web).lastLoadedUrl)

        // A link followed on the page (Robolectric's WebView keeps no history itself).
        listOf(url, "http://example.com/next").forEach { shadowOf(web).pushEntryToHistory(it) }
        activity.back()
        assertFalse(activity.isFinishing)
        // With two history entries, one back press goes back once and leaves the page on the first
        // URL.
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertEquals(url, web.url)

        // Now at the first entry, the next back press finishes the activity.
        activity.back()
        assertTrue(activity.isFinishing)
    }
}
