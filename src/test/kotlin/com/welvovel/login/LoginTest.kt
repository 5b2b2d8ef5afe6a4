/*
 * Covers the first-launch privacy dialog, the agreement links and the WeChat login on the screen
 * that AppHost.launch opens. Each link is checked by clicking it and reading the next started
 * intent, which must target BaseH5Activity with the expected title and url extras. Consent is
 * stored in shared preferences under firstInstall, and afterwards the dialog no longer appears.
 * Login is completed by feeding a success response to WXEntryActivity.
 */
package com.welvovel.login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.welvovel.*
import com.welvovel.base.AppConfig
import com.welvovel.base.ui.BaseH5Activity
import com.welvovel.base.ui.PrivateDialogFragment
import com.welvovel.base.util.getSpValue
import com.welvovel.main.MainActivity
import com.welvovel.main.R
import com.welvovel.main.wxapi.WXEntryActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import stubhost.AppHost

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Finds the privacy dialog by type among the activity's fragments; returns null when it is not
     * shown.
     */
    private fun dialog(a: FragmentActivity) =
        a.supportFragmentManager.fragments.filterIsInstance<PrivateDialogFragment>().firstOrNull()

    /**
     * Runs the click, drains pending work, then checks the started intent's component and both
     * extras.
     */
    private fun h5(title: String, url: String, click: () -> Unit) {
        click(); idle()
        val i = nextStartedActivity()!!
        assertEquals(BaseH5Activity::class.java.name, i.component!!.className)
        assertEquals(title, i.getStringExtra("title"))
        assertEquals(url, i.getStringExtra("url"))
    }

    @Test
    fun privacyConsent() {
        // The brand is set before launch, and the dialog's links must then carry it in lowercase
        // as the channel parameter.
        ShadowBuild.setBrand("Xiaomi")
        var a = AppHost.launch() as FragmentActivity
        dialog(a)!!.dialog!!.findViewById<View>(R.id.tv_disagree).performClick(); idle()
        // Declining closes the activity.
        assertTrue(a.isFinishing)

        a = AppHost.launch() as FragmentActivity
        val d = dialog(a)!!.dialog!!
        val msg = d.findViewById<TextView>(R.id.tv_message)
        // The message holds the two ClickableSpans in order: the agreement first, then the privacy
        // policy.
        val spans = (msg.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        h5("用户协议", "http://h5.example/html/xieyi.html?channel=xiaomi") { spans[0].onClick(msg) }
        h5("隐私政策", "http://h5.example/html/yinsi.html?channel=xiaomi") { spans[1].onClick(msg) }
        d.findViewById<View>(R.id.tv_agree).performClick(); idle()
        assertFalse(d.isShowing)
        assertEquals(true, getSpValue(a, "firstInstall", false))
        // A third launch shows no dialog once consent is stored.
        assertNull(dialog(AppHost.launch() as FragmentActivity))
    }

    @Test
    fun protocolLinksAndTick() {
        val a = AppHost.launch()
        h5("用户协议", "http://agreements.example/html/xieyi.html") { a.findViewById<View>(R.id.service_agreement).performClick() }
        h5("隐私政策", "http://agreements.example/html/yinsi.html") { a.findViewById<View>(R.id.user_agreement).performClick() }
        a.findViewById<View>(R.id.btn_wechat).performClick(); idle()
        // With the agreement box unticked, the login button only toasts.
        assertEquals("请先阅读并同意用户协议和隐私政策", latestToast())
    }

    @Test
    fun wechatLogin() {
        val a = AppHost.launch()
        a.findViewById<CheckBox>(R.id.agreement).performClick()
        a.findViewById<View>(R.id.btn_wechat).performClick(); idle()
        // With the box ticked, login stops at a toast because the WeChat app is not installed on
        // the test device.
        assertEquals("您的设备未安装微信客户端！", latestToast())

        val wx = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // errCode 0 with an auth code is a successful auth. The code is exchanged for a user,
        // after which both activities finish and MainActivity is started.
        wx.onResp(SendAuth.Resp().apply { errCode = 0; code = "c42" })
        waitFor { a.isFinishing }
        assertTrue(wx.isFinishing)
        val user = AppConfig.getUserInfo()!!.info
        assertTrue(user.nickname.startsWith("微信用户") && user.id.isNotEmpty())
        assertEquals(MainActivity::class.java.name, nextStartedActivity()!!.component!!.className)
    }
}
