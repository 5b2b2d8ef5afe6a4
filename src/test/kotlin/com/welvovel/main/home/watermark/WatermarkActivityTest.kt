/*
 * Drives WatermarkActivity against the test server. Type 0 fetches a single video from a pasted
 * link, and type 1 lists a user's videos page by page. Each save is counted in the view model's
 * mVipInfo.video_count. saved() checks the single DownloadStore entry and compares its file with a
 * sample file from the server stubs. After three saves a fourth opens the confirm dialog leading
 * to VipActivity, and a link found on the clipboard at start is offered through the same dialog.
 */
package com.welvovel.main.home.watermark

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.welvovel.base.BaseApp
import com.welvovel.base.bean.VideoBean
import com.welvovel.base.store.DownloadStore
import com.welvovel.idle
import com.welvovel.latestToast
import com.welvovel.login
import com.welvovel.main.R
import com.welvovel.main.VideoPlayActivity
import com.welvovel.main.user.vip.VipActivity
import com.welvovel.nextStartedActivity
import com.welvovel.waitFor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WatermarkActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var a: WatermarkActivity
    /**
     * Read fresh on each access so waitFor sees the latest count; null until vip info has arrived.
     */
    private val saves get() = ViewModelProvider(a)[WatermarkViewModel::class.java].mVipInfo.value?.video_count

    private fun start(type: Int) {
        login()
        a = Robolectric.buildActivity(WatermarkActivity::class.java, Intent(app, WatermarkActivity::class.java).putExtra("type", type)).setup().get()
        idle()
    }

    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private fun v(id: Int): View = a.findViewById(id)
    private fun fetch(text: String) {
        a.findViewById<EditText>(R.id.et_url).setText(text)
        v(R.id.tv_geturl).performClick()
    }

    /**
     * The tag is matched exactly as spelled, and the result is null while no such dialog is shown.
     */
    private fun dialog(): View? = (a.supportFragmentManager.findFragmentByTag("ComfirmDialogFragment") as DialogFragment?)?.view

    private fun saved(id: String): VideoBean {
        val b = DownloadStore.getSearchHistory().single()
        assertEquals(id, b.id)
        // The local path must be VIDEOPATH, then a yyyy-MM-dd-shaped folder, then the id with
        // .mp4.
        assertTrue(b.localUrl.matches(Regex(Regex.escape(BaseApp.VIDEOPATH) + "/\\d{4}-\\d\\d-\\d\\d/$id\\.mp4")))
        assertArrayEquals(File("stubs/server/data/sample.mp4").readBytes(), File(b.localUrl).readBytes())
        return b
    }

    @Test
    fun singleSaveAndQuota() {
        start(0)
        fetch("x")
        // Without storage permission, the fetch stops at a toast.
        assertEquals("没有存储权限，请在设置中开启后再试。", latestToast())
        grant()
        fetch("")
        assertEquals("请输入链接", latestToast())
        fetch("https://v.example/none")
        waitFor { latestToast() == "解析失败，请检查链接" }
        // A link inside surrounding text is still found.
        fetch("复制打开 https://v.example/abc123 看视频")
        waitFor { v(R.id.previewview).isShown }
        assertEquals("海边日落", a.findViewById<TextView>(R.id.tv_desc).text)
        // Each save raises the count by one. Saving the same video three times still leaves a
        // single store entry, as saved() checks with single().
        for (n in 1..3) {
            v(R.id.btn_save).performClick()
            waitFor { saves == n }
        }
        val f = File(saved("v1").localUrl)
        // The file is deleted, so the check after the fourth save shows that save wrote nothing.
        f.delete()
        v(R.id.btn_save).performClick()
        waitFor { dialog() != null }
        assertFalse(f.exists())
        val enter = dialog()!!.findViewById<TextView>(R.id.tv_enter)
        assertEquals("立即开通", enter.text)
        enter.performClick()
        assertEquals(VipActivity::class.java.name, nextStartedActivity()!!.component!!.className)
    }

    @Test
    fun clipboardOffer() {
        grant()
        val link = "https://v.example/def456"
        (app.getSystemService(ClipboardManager::class.java)).setPrimaryClip(ClipData.newPlainText("", link))
        // The clipboard is filled before start, so the activity offers the link in the dialog as
        // it opens.
        start(0)
        assertEquals(link, dialog()!!.findViewById<TextView>(R.id.tv_message).text)
        dialog()!!.findViewById<View>(R.id.tv_enter).performClick()
        assertEquals(link, a.findViewById<EditText>(R.id.et_url).text.toString())
        waitFor { v(R.id.previewview).isShown }
        assertEquals("城市夜景", a.findViewById<TextView>(R.id.tv_desc).text)
    }

    @Test
    fun batchPagesDownloadAndPlay() {
        grant()
        start(1)
        fetch("https://v.example/user/u1")
        val rv = a.findViewById<RecyclerView>(R.id.rv_videos)
        val more = v(R.id.tv_load_more)
        // The list grows to 2, then 4, then 5 items as pages load. Load-more stays visible until
        // the one-item last page arrives, then hides.
        for (n in listOf(2, 4, 5)) {
            waitFor { rv.adapter!!.itemCount == n }
            assertEquals(n < 5, more.isShown)
            if (n < 5) more.performClick()
        }
        idle()
        fun item(pos: Int, id: Int) = rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(id).performClick()
        item(0, R.id.tv_download)
        // Downloading from a row counts as a save, just like the single-video button.
        waitFor { saves == 1 }
        saved("v1")
        item(1, R.id.tv_play)
        val p = nextStartedActivity()!!
        assertEquals(VideoPlayActivity::class.java.name, p.component!!.className)
        assertEquals("v2", (p.getSerializableExtra("bean") as VideoBean).id)
    }
}
