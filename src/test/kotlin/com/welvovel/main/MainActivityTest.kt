/*
 * Checks the bottom tabs of MainActivity, its permission request, its ad flag and its version
 * check. start() waits until MainViewModel holds version info, so every later check runs after the
 * version request has answered. The update dialog appears only when the server's version is raised
 * to 2. The finally block sets it back to 1 so other tests see no update.
 */
package com.welvovel.main

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.welvovel.idle
import com.welvovel.main.download.DashboardFragment
import com.welvovel.main.home.HomeFragment
import com.welvovel.main.user.NotificationsFragment
import com.welvovel.server
import com.welvovel.waitFor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start(): MainActivity {
        server
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { ViewModelProvider(a)[MainViewModel::class.java].versionInfo.value != null }
        return a
    }

    @Test
    fun tabsPermissionsAdAndSameVersion() {
        val a = start()
        val host = a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Returns the fragment that the NavHostFragment marks as primary, which is the tab on
        // screen.
        fun shown() = host.childFragmentManager.primaryNavigationFragment
        assertTrue(shown() is HomeFragment)
        a.findViewById<android.view.View>(R.id.navigation_dashboard).performClick(); idle()
        assertTrue(shown() is DashboardFragment)
        a.findViewById<android.view.View>(R.id.navigation_notifications).performClick(); idle()
        assertTrue(shown() is NotificationsFragment)
        // The last permission request must include both storage and audio.
        val asked = shadowOf(a).lastRequestedPermission.requestedPermissions.toList()
        assertTrue(asked.containsAll(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)))
        val sp = a.getSharedPreferences("config", Context.MODE_PRIVATE)
        // showAd is written asynchronously, so the test waits for the key before reading it.
        waitFor { sp.contains("showAd") }
        assertTrue(sp.getBoolean("showAd", false))
        // With the same version, no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun newerVersionShowsUpdate() {
        server.setVersion(2)
        try {
            start(); idle()
            val d = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("发现新版本", shadowOf(d).title)
            assertEquals("修复已知问题，提升稳定性。", shadowOf(d).message)
            // The positive button starts the download, which ends in the completion toast.
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { ShadowToast.showedToast("下载完成。") }
        } finally {
            server.setVersion(1)
        }
    }
}
