package com.welvovel

import android.content.Intent
import android.os.Looper
import com.welvovel.base.AppConfig
import com.welvovel.main.login.LoginViewModel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubhost.AppHost
import stubserver.StubServer

/** The stub API server behind the app (started once; the app's server setting points at it). */
val server: StubServer get() = AppHost.server

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds (network answers come back on it). */
fun waitFor(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        // Network answers come from other threads, so sleeping between idles gives them time to
        // post to the looper.
        Thread.sleep(20)
    }
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Logs in through the app's own WeChat login against the stub server. */
fun login(code: String = "code-${System.nanoTime()}") {
    // Reading server makes sure the stub is up before the login request goes out.
    server
    // Runs the real token and login calls, so AppConfig ends up storing the user.
    LoginViewModel().getWechatToken(code)
    // Login counts as done once a user is stored.
    waitFor { AppConfig.isLogin() }
}
