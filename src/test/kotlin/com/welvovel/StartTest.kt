/*
 * Robolectric test that boots the manifest's Application and checks BaseApp's setup. It then
 * launches the launcher activity through AppHost, expecting LoginActivity. Finally it shows an
 * update dialog to confirm UpdateAppUtils was initialised.
 */
package com.welvovel

import com.welvovel.base.BaseApp
import com.welvovel.main.MainApp
import com.welvovel.main.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import stubhost.AppHost
import update.UpdateAppUtils

/** The manifest's Application runs and the launcher activity opens. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appStartsAndLauncherOpens() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApp)
        assertTrue(BaseApp.instance === app)
        // deviceid comes from ANDROID_ID or a stored UUID, so it must not be blank.
        assertTrue(BaseApp.deviceid.isNotBlank())
        // VIDEOPATH is the video folder under external files or, failing that, files.
        assertTrue(BaseApp.VIDEOPATH.endsWith("/video"))

        val activity = AppHost.launch()
        assertEquals(LoginActivity::class.java, activity.javaClass)
        // The login screen must stay open and show the text 微信登录.
        assertTrue(!activity.isFinishing && "微信登录" in AppHost.screenTexts(activity))

        // UpdateAppUtils was initialised: it tracks the resumed activity and asks on it.
        UpdateAppUtils.updateTitle("t").updateContent("c").update()
        // The dialog must be showing on the resumed activity.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
