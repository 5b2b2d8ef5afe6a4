/*
 * Runs the video operations of DealVideoActivity end to end on a real clip made with ffmpeg, then
 * checks each output with ffprobe or by comparing tiny grayscale frames. Each case builds the
 * activity with path and type extras, optionally adjusts it, taps the header's right button and
 * waits until mDealed is set or a toast appears. A successful run must toast the success text and
 * write its result directly under BaseApp.VIDEOPATH. The save button is then checked through
 * MediaStore rows or a toast. ffmpeg and ffprobe must be on the PATH.
 */
package com.welvovel.dealvideo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.VideoView
import com.welvovel.base.BaseApp
import com.welvovel.latestToast
import com.welvovel.main.R
import com.welvovel.main.dealvideo.DealVideoActivity
import com.welvovel.main.dealvideo.DragView
import com.welvovel.main.dealvideo.DealVideoActivity.Companion.ACTION_COVER
import com.welvovel.main.dealvideo.DealVideoActivity.Companion.ACTION_GIF
import com.welvovel.main.dealvideo.DealVideoActivity.Companion.ACTION_MD5
import com.welvovel.main.dealvideo.DealVideoActivity.Companion.ACTION_MIRROR
import com.welvovel.main.dealvideo.DealVideoActivity.Companion.ACTION_MUSIC
import com.welvovel.main.dealvideo.DealVideoActivity.Companion.ACTION_REVERSE
import com.welvovel.main.dealvideo.DealVideoActivity.Companion.ACTION_SPEED
import com.welvovel.waitFor
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

/**
 * Starts the command, reads all of its stdout, then waits for the process to exit. stderr is never
 * read, and every call here passes -v error so little is written to it.
 */
private fun sh(vararg cmd: String) = ProcessBuilder(*cmd).start().run { inputStream.readBytes().also { waitFor() } }

/** A 2 s 320x240 test video with a 440 Hz tone. */
fun video(dir: File, name: String) = File(dir.apply { mkdirs() }, name).also {
    // Two lavfi inputs, a 25 fps test pattern and a sine tone, are cut to 2 seconds; -shortest
    // stops at the shorter stream.
    sh("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi", "-i", "sine=frequency=440",
        "-t", "2", "-shortest", "-pix_fmt", "yuv420p", it.path)
}

@RunWith(RobolectricTestRunner::class)
class DealVideoTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Generated on first use inside the per-test temporary folder, so each test gets its own clip.
     */
    private val src by lazy { video(tmp.root, "in.mp4") }

    /**
     * Prints the requested entries as bare CSV values with no section prefix, so format=duration
     * gives only the seconds, for example 2.000000.
     */
    private fun probe(f: File, entry: String) = String(sh("ffprobe", "-v", "error", "-show_entries", entry, "-of", "csv=p=0", f.path)).trim()
    private fun secs(f: File) = probe(f, "format=duration").toDouble()
    /**
     * Decodes the first frame, applies the optional filter, scales to 32x24 and emits raw 8-bit
     * gray, giving 768 bytes per frame. The default filter null passes frames through unchanged.
     */
    private fun frame(f: File, vf: String = "null") = sh("ffmpeg", "-v", "error", "-i", f.path, "-vf", "$vf,scale=32:24", "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", "-")
    /**
     * Sum of absolute per-pixel differences, with each byte read as unsigned 0..255. The second
     * array must be at least as long as the first.
     */
    private fun diff(a: ByteArray, b: ByteArray) = a.indices.sumOf { abs((a[it].toInt() and 255) - (b[it].toInt() and 255)) }

    private fun run(type: Int, path: String = src.path, prep: DealVideoActivity.() -> Unit = {}): DealVideoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DealVideoActivity::class.java).putExtra("path", path).putExtra("type", type)
        val act = Robolectric.buildActivity(DealVideoActivity::class.java, intent).setup().get()
        act.prep()
        // Reset after prep, so a toast raised during setup or prep is not mistaken for the result.
        ShadowToast.reset()
        act.findViewById<View>(R.id.tv_head_right).performClick()
        // Uses a longer limit than the other waits because the ffmpeg work can be slow.
        waitFor(60000) { act.mDealed || latestToast() != null }
        return act
    }

    private fun done(type: Int, ext: String, prep: DealVideoActivity.() -> Unit = {}) = run(type, prep = prep).also {
        assertEquals("操作成功", latestToast())
        assertEquals(File(BaseApp.VIDEOPATH), it.mVideoLocation.parentFile)
        assertTrue(it.mVideoLocation.name.endsWith(ext))
    }

    private fun saved(uri: Uri) = RuntimeEnvironment.getApplication().contentResolver
        .query(uri, arrayOf(MediaStore.MediaColumns.MIME_TYPE), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }

    private fun save(act: DealVideoActivity) = act.findViewById<View>(R.id.btn_save).performClick()

    @Test
    fun mirrorAndReverse() {
        val act = done(ACTION_MIRROR, ".mp4")
        val out = act.mVideoLocation
        assertEquals(out.path, shadowOf(act.findViewById<VideoView>(R.id.videoview)).videoURIString)
        // The output must be at least four times closer to the flipped source frame than to the
        // unflipped one, which leaves room for re-encoding loss.
        assertTrue(diff(frame(out), frame(src, "hflip")) * 4 < diff(frame(out), frame(src)))
        save(act)
        assertEquals("video/mp4", saved(MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
        val rev = done(ACTION_REVERSE, ".mp4").mVideoLocation
        // With the reverse filter, frame(src, reverse) is the source's last frame, so the reversed
        // clip must open on it.
        assertTrue(diff(frame(rev), frame(src, "reverse")) * 4 < diff(frame(rev), frame(src)))
    }

    @Test
    fun speedAndMd5() {
        // rb2 is clicked before the start tap; the check below shows it halves the clip from 2 s
        // to about 1 s, within 0.2.
        val fast = done(ACTION_SPEED, ".mp4") { findViewById<View>(R.id.rb2).performClick() }.mVideoLocation
        assertEquals(secs(src) / 2, secs(fast), 0.2)
        val copy = done(ACTION_MD5, ".mp4").mVideoLocation
        assertEquals(secs(src), secs(copy), 0.2)
        // Same duration but different bytes, so the md5 action writes a changed file rather than a
        // plain copy.
        assertFalse(copy.readBytes() contentEquals src.readBytes())
    }

    @Test
    fun gifMusicCover() {
        // The clip's size is set on the activity before the start tap. The GIF must come out at
        // 80x60, a quarter of 320x240 in each dimension.
        val gif = done(ACTION_GIF, ".gif") { mVideoWidth = 320; mVideoHeight = 240 }
        assertEquals("gif,80,60", probe(gif.mVideoLocation, "stream=codec_name,width,height"))
        save(gif)
        assertEquals("image/gif", saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
        val music = done(ACTION_MUSIC, ".mp3")
        assertEquals("mp3", probe(music.mVideoLocation, "stream=codec_name"))
        assertEquals(secs(src), secs(music.mVideoLocation), 0.2)
        save(music)
        // Saving audio is checked through a toast naming the file path instead of a MediaStore
        // row.
        assertTrue(ShadowToast.showedToast("音频地址：${music.mVideoLocation.path}"))
        // A 64x64 solid red PNG to be used as the cover.
        val png = File(tmp.root, "c.png").also { sh("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=red:s=64x64", "-frames:v", "1", it.path) }
        val cover = done(ACTION_COVER, ".mp4") {
            findViewById<View>(R.id.tv_choose).performClick()
            // Answers the picker that tv_choose launched with the PNG's file URI, as the system
            // would.
            shadowOf(this).receiveResult(shadowOf(this).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        }
        // The PNG must be embedded as a stream with the attached_pic disposition set, which prints
        // as png,1.
        assertTrue("png,1" in probe(cover.mVideoLocation, "stream=codec_name:stream_disposition=attached_pic").lines())
    }

    @Test
    fun badInput() {
        // A missing input file must end in the failure toast with mDealed still false.
        val act = run(ACTION_MIRROR, File(tmp.root, "none.mp4").path)
        assertEquals("操作失败！", latestToast())
        assertFalse(act.mDealed)
    }

    @Test
    fun dragViewFollowsFinger() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val drag = DragView(parent.context).also { parent.addView(it); it.layout(0, 0, 100, 100) }
        // Down at (10,10), then a move to (300,300), in the parent's coordinates.
        for ((action, xy) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f))
            parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy, xy, 0))
        assertEquals(300f, drag.x)
    }
}
