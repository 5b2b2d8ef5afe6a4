/*
 * Taps entries in the home tab's two lists and checks which screens they open. The second top
 * entry opens WatermarkActivity with type 1. The third bottom entry asks for a video through
 * ACTION_GET_CONTENT. The picked file's path is then passed to DealVideoActivity together with
 * ACTION_SPEED.
 */
package com.welvovel.main.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.welvovel.idle
import com.welvovel.main.MainActivity
import com.welvovel.main.R
import com.welvovel.main.dealvideo.DealVideoActivity
import com.welvovel.main.home.watermark.WatermarkActivity
import com.welvovel.nextStartedActivity
import com.welvovel.server
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @Test
    fun entriesOpenTheirScreens() {
        server
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Taps the item at an adapter position and returns the intent it starts. The item must
        // already be laid out, or the view holder lookup fails.
        fun click(rv: Int, pos: Int): Intent {
            a.findViewById<RecyclerView>(rv).findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
            idle()
            return nextStartedActivity()!!
        }
        val w = click(R.id.rv_top, 1)
        assertEquals(WatermarkActivity::class.java.name, w.component!!.className)
        assertEquals(1, w.getIntExtra("type", -1))
        val pick = click(R.id.rv_bottom, 2)
        assertEquals(Intent.ACTION_GET_CONTENT to "video/*", pick.action to pick.type)
        // The contents do not matter; only the path is forwarded.
        val video = File(a.cacheDir, "in.mp4").apply { writeText("v") }
        // Delivers the picked file as the result of the picker intent, as the system would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        idle()
        val d = nextStartedActivity()!!
        assertEquals(DealVideoActivity::class.java.name, d.component!!.className)
        assertEquals(video.path, d.getStringExtra("path"))
        assertEquals(DealVideoActivity.ACTION_SPEED, d.getIntExtra("type", -1))
    }
}
