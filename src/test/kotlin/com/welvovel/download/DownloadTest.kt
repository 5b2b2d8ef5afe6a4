/*
 * Drives the download tab of MainActivity against files under BaseApp.VIDEOPATH and entries in
 * DownloadStore, then checks each row action through Robolectric shadows and the content resolver.
 * The list is only read after pause, resume and idle, so every change on disk or in the store is
 * followed by that sequence before the screen is read. The play test checks that VideoPlayActivity
 * prefers a bean's local file and otherwise plays its remote URL.
 */
package com.welvovel.download

import android.Manifest.permission.*
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore.Video.Media
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvovel.base.BaseApp
import com.welvovel.base.bean.VideoBean
import com.welvovel.base.bean.VideoInfo
import com.welvovel.base.store.DownloadStore
import com.welvovel.dealvideo.video
import com.welvovel.idle
import com.welvovel.main.MainActivity
import com.welvovel.main.R
import com.welvovel.main.VideoPlayActivity
import com.welvovel.main.download.DownloadAdapter
import com.welvovel.nextStartedActivity
import com.welvovel.server
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubhost.AppHost.Companion.screenTexts
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The title is "title" plus the id, and the remote URL ends in the id. local is the downloaded
     * file path, or empty for none.
     */
    private fun bean(id: String, local: String) = VideoBean(id, "", "", 0, 0, 0, VideoInfo("title $id", "http://v/$id", ""), local)

    @Test
    fun dashboard() {
        server
        // Both permissions that MainActivity requests are granted before it starts.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO)
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val act = ctl.get()
        act.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_dashboard
        idle()
        assertTrue("暂无下载视频" in screenTexts(act))
        // A plain file sitting at VIDEOPATH instead of a folder must still show the empty text.
        File(BaseApp.VIDEOPATH).run { parentFile!!.mkdirs(); createNewFile() }
        ctl.pause().resume()
        idle()
        assertTrue("暂无下载视频" in screenTexts(act))
        File(BaseApp.VIDEOPATH).delete()
        // Each video sits in its own date-named folder, and that folder name is shown on screen.
        val a = bean("a", video(File(BaseApp.VIDEOPATH, "2024-01-01"), "a.mp4").path)
        listOf(a, bean("b", video(File(BaseApp.VIDEOPATH, "2024-01-02"), "b.mp4").path)).forEach(DownloadStore::addSearchHistory)
        ctl.pause().resume()
        idle()
        val file = File(a.localUrl)
        // The screen must show both folder names, both titles and the file size as Formatter
        // formats it.
        assertTrue(screenTexts(act).containsAll(listOf("2024-01-01", "2024-01-02", "title a", "title b", Formatter.formatFileSize(app, file.length()))))
        val list = act.findViewById<RecyclerView>(R.id.listview)
        val row = list.children.first { it.findViewById<TextView>(R.id.tv_title).text == "title a" }
        fun click(id: Int) = row.findViewById<View>(id).performClick().also { idle() }

        row.performClick()
        // Tapping a row opens VideoPlayActivity with the bean as a Serializable extra.
        val play = nextStartedActivity()!!
        assertEquals(VideoPlayActivity::class.java.name, play.component!!.className)
        assertEquals(a.localUrl, (play.getSerializableExtra("bean") as VideoBean).localUrl)

        click(R.id.tv_share)
        val chooser = nextStartedActivity()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Share wraps an ACTION_SEND intent in a chooser. Its stream URI comes from the app's
        // FileProvider authority and must read back the same bytes as the file.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.welvovel.main.fileprovider", uri.authority)
        assertArrayEquals(file.readBytes(), app.contentResolver.openInputStream(uri)!!.readBytes())

        click(R.id.tv_save)
        // Saving must insert exactly one MediaStore video row with the file name, a 2000 ms
        // duration matching the 2 s clip, and the same bytes.
        app.contentResolver.query(Media.EXTERNAL_CONTENT_URI, arrayOf(Media._ID, Media.DISPLAY_NAME, Media.DURATION), null, null, null)!!.use {
            assertTrue(it.count == 1 && it.moveToFirst())
            assertEquals("a.mp4", it.getString(1))
            assertEquals(2000L, it.getLong(2))
            val saved = app.contentResolver.openInputStream(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, it.getLong(0)))!!
            assertArrayEquals(file.readBytes(), saved.readBytes())
        }

        click(R.id.tv_delete)
        // Deleting removes the whole date folder, not only the file, and drops the row. A
        // media-scan broadcast must be the last one sent.
        assertFalse(file.parentFile!!.exists())
        assertFalse("title a" in screenTexts(act))
        assertTrue("title b" in screenTexts(act))
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).broadcastIntents.last().action)
        // A video on disk with no DownloadStore entry; after resume it appears as a row whose data
        // is c.
        val orphan = video(File(BaseApp.VIDEOPATH, "2024-01-03"), "c.mp4")
        ctl.pause().resume()
        idle()
        val pos = (list.adapter as DownloadAdapter).data.indexOfFirst { it.data == "c" }
        list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.tv_delete).performClick()
        idle()
        // Deleting that row leaves the file on disk.
        assertTrue(orphan.exists())
    }

    @Test
    fun play() {
        // A non-empty localUrl is played as a path; an empty one falls back to the bean's remote
        // URL.
        for ((local, want) in listOf("/x/a.mp4" to "/x/a.mp4", "" to "http://v/a")) {
            val intent = Intent(app, VideoPlayActivity::class.java).putExtra("bean", bean("a", local))
            val act = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup().get()
            assertEquals(want, shadowOf(act.findViewById<VideoView>(R.id.videoview)).videoPath)
        }
    }
}
