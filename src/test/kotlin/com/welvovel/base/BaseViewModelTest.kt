/*
 * Exercises the shared launch path of BaseViewModel. API error codes, transport failures, parse
 * failures and cancellation each end in a text in toastStr, a login-state event on LiveEventBus,
 * or the cancel callback, and submitting drives the progress dialog on a real screen. Real view
 * models are driven against the test server where they can reach a branch, and the private Probe
 * subclass calls launch() directly for the rest. Results arrive asynchronously, so each check
 * polls with waitFor or drains with idle before asserting.
 */
package com.welvovel.base

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welvovel.base.bean.VideoBean
import com.welvovel.base.bean.VideoInfo
import com.welvovel.base.ui.BaseViewModel
import com.welvovel.base.ui.ProgressDialogFragment
import com.welvovel.idle
import com.welvovel.latestToast
import com.welvovel.main.home.watermark.WatermarkViewModel
import com.welvovel.main.user.set.SetActivity
import com.welvovel.main.user.set.SetViewModel
import com.welvovel.server
import com.welvovel.waitFor
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.net.SocketTimeoutException

/** The shared error handling and loading dialog of BaseViewModel. */
@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {
    /** Reaches launch() for the branches no app view model can hit. */
    private class Probe : BaseViewModel() {
        /**
         * Passes null as the middle argument of launch; only the block and the optional cancel
         * callback are set here.
         */
        fun run(block: suspend () -> Unit, cancel: (suspend (Exception) -> Unit)? = null) = launch(block, null, cancel)
        fun stop(job: Job) = cancelJob(job)
    }

    /**
     * Starts saveVideo on a bean whose only meaningful field is the video URL, so each test
     * chooses where the download goes.
     */
    private fun save(url: String) = WatermarkViewModel().apply { saveVideo(VideoBean("x", "", "", 0, 0, 0, VideoInfo("", url, ""), "")) }

    /**
     * Polls until toastStr holds a value and returns that text.
     */
    private fun BaseViewModel.toast(): String? {
        waitFor { toastStr.value != null }
        return toastStr.value
    }

    @Test
    fun apiErrorsToastTheServerMessageOrSignalLoginLoss() {
        // The bare reference is evaluated only for its side effect, before any request is made.
        server
        val states = mutableListOf<Boolean>()
        val bus = Observer<Boolean> { states.add(it) }
        val channel = LiveEventBus.get("user_login_state_changed", Boolean::class.javaObjectType)
        channel.observeForever(bus)
        val set = SetViewModel().apply { logOff() }  // no one logged in: the server answers code 0
        waitFor { states.isNotEmpty() }
        channel.removeObserver(bus)
        // Exactly one false event and no toast: the login-loss code is signalled on the bus
        // instead of being toasted.
        assertEquals(listOf(false), states)
        assertNull(set.toastStr.value)

        assertEquals("请输入正确的链接", WatermarkViewModel().apply { getURL("no link here") }.toast())
    }

    @Test
    fun transportAndOtherErrorsToastFixedTexts() {
        server.setVip(BaseApp.deviceid, true)
        // Opening and closing a ServerSocket on port 0 yields a free port with nothing listening,
        // so the download is refused.
        val port = ServerSocket(0).use { it.localPort }
        val refused = save("http://127.0.0.1:$port/v.mp4")
        assertEquals("连接失败", refused.toast())
        // The failure path also sets submitting back to false, which the last test shows removes
        // the loading dialog.
        assertEquals(false, refused.submitting.value)
        assertEquals("服务器错误", save(server.baseUrl + "files/none.mp4").toast())  // HTTP 404

        // A null error makes the block parse truncated JSON with Gson, so the failure comes from
        // parsing rather than from the network.
        for ((error, text) in listOf(SocketTimeoutException() to "连接超时", null to "数据错误")) {
            val probe = Probe().apply { run({ if (error != null) throw error else Gson().fromJson("{", VideoBean::class.java) }) }
            assertEquals(text, probe.toast())
        }
    }

    @Test
    fun cancellationRunsCancelCallbackWithoutToast() {
        val probe = Probe()
        var cancelled = false
        // A one-minute delay keeps the job suspended until stop() cancels it.
        val job = probe.run({ delay(60_000) }, { cancelled = true })
        idle()
        probe.stop(job)
        idle()
        assertTrue(cancelled)
        // Cancellation reaches only the cancel callback and posts no toast.
        assertNull(probe.toastStr.value)
    }

    @Test
    fun screenShowsLoadingDialogAndToasts() {
        val activity = Robolectric.buildActivity(SetActivity::class.java).setup().get()
        val vm = ViewModelProvider(activity).get(SetViewModel::class.java)
        val fm = activity.supportFragmentManager
        // The activity and this test share one SetViewModel through ViewModelProvider. Setting
        // submitting to true adds the ProgressDialogFragment under its tag, and setting it to
        // false removes the fragment.
        vm.submitting.value = true
        idle()
        val dialog = fm.findFragmentByTag("progressDialogFragment") as ProgressDialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        vm.submitting.value = false
        idle()
        assertNull(fm.findFragmentByTag("progressDialogFragment"))

        vm.toastStr.value = "已保存到下载管理"
        assertEquals("已保存到下载管理", latestToast())
    }
}
