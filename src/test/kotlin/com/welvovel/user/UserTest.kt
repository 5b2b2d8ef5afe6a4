/*
 * Covers the user tab's rows when logged in and logged out, the VIP purchase flow, and logout and
 * account deletion on the settings screen. mine() opens MainActivity on the notifications tab,
 * drains the intents started so far and returns the tab's root view. click() taps a view and
 * returns the next started intent, or null. Deletion is checked by logging in again with the same
 * code: before deletion the id is unchanged, and after it a new id is issued.
 */
package com.welvovel.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelpay.PayResp
import com.welvovel.*
import com.welvovel.base.AppConfig
import com.welvovel.base.BaseApp
import com.welvovel.base.ui.BaseH5Activity
import com.welvovel.base.ui.ComfirmDialogFragment
import com.welvovel.main.MainActivity
import com.welvovel.main.MainViewModel
import com.welvovel.main.R
import com.welvovel.main.login.LoginActivity
import com.welvovel.main.login.LoginViewModel
import com.welvovel.main.user.set.SetActivity
import com.welvovel.main.user.vip.VipActivity
import com.welvovel.main.user.vip.VipPayResultActivity
import com.welvovel.main.user.vip.VipViewModel
import com.welvovel.main.wxapi.WXPayEntryActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserTest {
    private fun <T : Activity> start(c: Class<T>) =
        Robolectric.buildActivity(c, Intent(RuntimeEnvironment.getApplication(), c)).setup().get()

    private fun mine(): View {
        val a = start(MainActivity::class.java)
        a.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_notifications
        idle()
        // Empties the started-activity queue so that later click() results come only from the
        // taps.
        while (nextStartedActivity() != null) Unit
        // The first child fragment of the nav host is the tab's fragment; its view is returned.
        return a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0].requireView()
    }

    private fun click(v: View, id: Int): Intent? {
        v.findViewById<View>(id).performClick(); idle()
        return nextStartedActivity()
    }

    /**
     * Uses the most recently added ComfirmDialogFragment, checks its title, then presses confirm
     * or cancel.
     */
    private fun confirm(a: FragmentActivity, text: String, enter: Boolean) {
        val d = a.supportFragmentManager.fragments.filterIsInstance<ComfirmDialogFragment>().last().dialog!!
        assertEquals(text, d.findViewById<TextView>(R.id.tv_title).text)
        d.findViewById<View>(if (enter) R.id.tv_enter else R.id.tv_cancel).performClick(); idle()
    }

    /**
     * Logs in with a WeChat code through a fresh LoginViewModel and returns the user id, without
     * touching the screen.
     */
    private fun userId(code: String) = LoginViewModel().run {
        getWechatToken(code); waitFor { userInfo.value != null }; userInfo.value!!.info.id
    }

    @Test
    fun mineRows() {
        login()
        val v = mine()
        val user = AppConfig.getUserInfo()!!.info
        assertEquals(user.nickname, v.findViewById<TextView>(R.id.tv_nickname).text)
        assertEquals(user.id, v.findViewById<TextView>(R.id.tv_id).text)
        // The VIP row text is filled in asynchronously, so the test waits for it.
        waitFor { v.findViewById<TextView>(R.id.tv_vip).text == "开通会员" }
        assertEquals("普通用户", v.findViewById<TextView>(R.id.tv_end_time).text)
        assertEquals(VipActivity::class.java.name, click(v, R.id.rl_vip)!!.component!!.className)
        assertEquals("http://h5.example/html/kefu.html", click(v, R.id.rl_question)!!.getStringExtra("url"))
        // Share starts nothing and only toasts, because the WeChat app is absent.
        assertNull(click(v, R.id.rl_share))
        assertEquals("您的设备未安装微信客户端！", latestToast())
        assertEquals("http://h5.example/html/xieyi.html", click(v, R.id.rl_protocol)!!.getStringExtra("url"))
        val p = click(v, R.id.rl_private)!!
        assertEquals(BaseH5Activity::class.java.name, p.component!!.className)
        assertEquals("隐私政策", p.getStringExtra("title"))
        assertEquals(SetActivity::class.java.name, click(v, R.id.rl_set)!!.component!!.className)
    }

    @Test
    fun mineRowsLoggedOut() {
        // With the server's VIP display turned off the VIP row is hidden; the finally block turns
        // it back on.
        server.setVipShow(false)
        try {
            val v = mine()
            waitFor { v.findViewById<View>(R.id.rl_vip).visibility == View.GONE }
            for (id in listOf(R.id.rl_vip, R.id.rl_question, R.id.rl_share, R.id.rl_protocol, R.id.rl_private, R.id.rl_set))
                // Logged out, no row starts a screen.
                assertNull(click(v, id))
            assertNull(latestToast())
        } finally {
            server.setVipShow(true)
        }
    }

    @Test
    fun vipPurchase() {
        login()
        val a = start(VipActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rv_price)
        waitFor { rv.childCount == 3 && a.findViewById<TextView>(R.id.tv_notice).text.startsWith("1. 会员") }
        fun checked(i: Int) = rv.getChildAt(i).findViewById<CheckBox>(R.id.ctv).isChecked
        // The first price is selected by default, and tapping another row moves the check to it.
        assertTrue(checked(0) && !checked(1))
        rv.getChildAt(1).performClick(); idle()
        assertTrue(!checked(0) && checked(1))
        a.findViewById<View>(R.id.btn_pay).performClick()
        val vm = ViewModelProvider(a).get(VipViewModel::class.java)
        waitFor { vm.payInfo.value != null }
        // The second price row maps to productId 2.
        assertEquals("2", vm.payInfo.value!!.productId)
        assertEquals("您的设备未安装微信客户端！", latestToast())
        val main = MainViewModel().apply { getVipInfo() }
        waitFor { main.vipInfo.value != null }
        // Payment was only requested, so the user is still not VIP.
        assertFalse(main.vipInfo.value!!.isUserVip)

        // A success PayResp given to WXPayEntryActivity starts the result screen.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get().onResp(PayResp().apply { errCode = 0 })
        idle()
        val i = nextStartedActivity()!!
        assertEquals(VipPayResultActivity::class.java.name, i.component!!.className)
        val r = Robolectric.buildActivity(VipPayResultActivity::class.java, i).setup().get()
        r.findViewById<View>(R.id.btn_backhome).performClick()
        assertTrue(r.isFinishing)
    }

    @Test
    fun settings() {
        login("set-code")
        val id = AppConfig.getUserInfo()!!.info.id
        val events = mutableListOf<Boolean>()
        LiveEventBus.get("user_login_state_changed", Boolean::class.javaObjectType).observeForever { events.add(it) }
        // With checkActivities on, starting an activity that cannot be resolved throws. The open
        // row must therefore answer with a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val a = start(SetActivity::class.java)
        assertEquals(BaseApp.deviceid, a.findViewById<TextView>(R.id.tv_deviceid).text)
        assertEquals("V1.0", a.findViewById<TextView>(R.id.tv_version).text)
        a.findViewById<View>(R.id.rl_open_qq).performClick()
        assertEquals("您还没有安装QQ，请先安装软件", latestToast())

        a.findViewById<View>(R.id.rl_exit).performClick(); idle()
        confirm(a, "确认退出当前用户?", false)
        // A second SetActivity whose exit dialog must not come back after the activity is
        // recreated.
        val c = Robolectric.buildActivity(SetActivity::class.java).setup()
        c.get().findViewById<View>(R.id.rl_exit).performClick(); idle()
        c.recreate(); idle()
        assertTrue(c.get().supportFragmentManager.fragments.isEmpty())
        a.findViewById<View>(R.id.rl_delete).performClick(); idle()
        confirm(a, "确认注销账户吗?", false)
        // A cancelled deletion keeps the account: logging in with the same code returns the same
        // id.
        assertEquals(id, userId("set-code"))
        assertTrue(AppConfig.isLogin() && a.supportFragmentManager.fragments.isEmpty())

        a.findViewById<View>(R.id.rl_delete).performClick(); idle()
        confirm(a, "确认注销账户吗?", true)
        // Deletion needs two confirmations, the second with the longer warning.
        confirm(a, "请再次确认，注销账户后将彻底删除一切账户内容，并且无法恢复。如您已经升级会员，注销后将失去会员服务资格，请谨慎操作。", true)
        waitFor { latestToast() == "注销成功!" }
        assertFalse(AppConfig.isLogin())
        // The observer registered before SetActivity got exactly one event, true.
        assertEquals(listOf(true), events)
        assertEquals(LoginActivity::class.java.name, nextStartedActivity()!!.component!!.className)
        // After deletion, the same code creates a new account with a different id.
        assertNotEquals(id, userId("set-code"))
    }
}
