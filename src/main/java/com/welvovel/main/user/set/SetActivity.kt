/*
 * Settings screen that shows the device id and app version, opens an external chat link, and
 * offers logout and account deletion behind confirmation dialogs. Logout clears the stored user
 * directly in the dialog callback. Deletion goes through two dialogs and then
 * SetViewModel.logOff(), and the server's answer comes back through the logoff LiveData, which
 * observe() watches to clear the session the same way. Both paths post true on
 * USER_LOGIN_STATE_CHANGED so other screens can react, then open LoginActivity.
 */
package com.welvovel.main.user.set

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RelativeLayout
import android.widget.TextView

import com.welvovel.base.AppConfig
import com.welvovel.base.BaseApp
import com.welvovel.base.ui.AbsDialogFragment
import com.welvovel.base.ui.BaseVmActivity
import com.welvovel.base.ui.ComfirmDialogFragment
import com.welvovel.base.util.ToastUtil
import com.welvovel.base.util.bus.USER_LOGIN_STATE_CHANGED
import com.welvovel.main.R
import com.welvovel.main.login.LoginActivity
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 应用设置
 */
class SetActivity : BaseVmActivity<SetViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_set
    }

    override fun initView() {
        setHeadTitle("设置")
        findViewById<TextView>(R.id.tv_deviceid).text = BaseApp.deviceid
        findViewById<RelativeLayout>(R.id.rl_delete).setOnClickListener {//注销账户
            // Passing true starts the two-step confirmation, while false would skip straight to
            // the final warning.
            deleteAccount(true)
        }
        findViewById<RelativeLayout>(R.id.rl_exit).setOnClickListener {//退出
            exit()
        }
    }

    override fun viewModelClass(): Class<SetViewModel> {
        return SetViewModel::class.java
    }

    override fun observe() {
        super.observe()
        // Fires once the log-off request returns. Only a true result leads on: the account is
        // gone, so the session is cleared and the login screen opens without asking again.
        mViewModel.logoff.observe(this, {
            if (it) {
                ToastUtil.show("注销成功!")
                AppConfig.clearUserInfo()
                // javaObjectType is the boxed java.lang.Boolean class, which is the type the bus
                // channel is keyed with, and posting true tells observers that the login state
                // changed.
                LiveEventBus.get(USER_LOGIN_STATE_CHANGED, Boolean::class.javaObjectType).post(true)
                startActivity(Intent(mContext, LoginActivity::class.java))
            }
        })
    }

    override fun initData() {
        initClick()
    }

    private fun initClick() {
        findViewById<RelativeLayout>(R.id.rl_open_qq).setOnClickListener {//打开QQ
            contactQQ(this, "123456789")
        }
        val tv_version = findViewById<TextView>(R.id.tv_version)
        //packageName是你当前类的包名，0代表是获取版本信息
        tv_version.text = "V${packageManager.getPackageInfo(packageName, 0).versionName}"
    }


    /**
     * 联系QQ客服
     */
    private fun contactQQ(context: Context, qq: String) {
        //联系客服
        try {
            // For the number passed in, this builds a URI ending in uin=123456789. If no installed
            // app handles that scheme, startActivity throws ActivityNotFoundException, and the
            // catch turns that into an install-prompt toast.
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=$qq")
                )
            )
        } catch (e: Exception) {
            ToastUtil.show("您还没有安装QQ，请先安装软件")
        }
    }

    /**
     * Asks before logging out; only the confirm button clears the session, and cancel just closes
     * the dialog.
     */
    fun exit() {
        val comfirmDialogFragment = ComfirmDialogFragment(
            "确认", "取消",
            "确认退出当前用户?"
        )
        if (!comfirmDialogFragment.isAdded) {
            comfirmDialogFragment.show(supportFragmentManager, "ComfirmDialogFragment")
        }
        comfirmDialogFragment.setOnChildClickListener(object : AbsDialogFragment.OnChildViewClickListener {
            override fun onClick(clickID: Int, o: Any?, data: Any?) {
                if (clickID == R.id.tv_enter) {
                    // Same teardown as a successful deletion in observe(), but done locally with
                    // no server request.
                    AppConfig.clearUserInfo()
                    LiveEventBus.get(USER_LOGIN_STATE_CHANGED, Boolean::class.javaObjectType).post(true)
                    startActivity(
                        Intent(
                            mContext,
                            LoginActivity::class.java
                        )
                    )
                } else if (clickID == R.id.tv_cancel) {
                    comfirmDialogFragment.dismiss()
                }
            }
        })
    }

    /**
     * 注销账户
     */
    fun deleteAccount(first: Boolean) {
        // With first=true this shows a short question, and its confirm calls back into this method
        // with false. That shows the stronger irreversible-deletion warning, and only its confirm
        // sends the request. Path: tap delete, dialog 1, confirm, dialog 2, confirm, logOff().
        if (first) {
            val comfirmDialogFragment = ComfirmDialogFragment(
                "确认", "取消",
                "确认注销账户吗?"
            )
            if (!comfirmDialogFragment.isAdded) {
                comfirmDialogFragment.show(supportFragmentManager, "ComfirmDialogFragment")
            }
            comfirmDialogFragment.setOnChildClickListener(object : AbsDialogFragment.OnChildViewClickListener {
                override fun onClick(clickID: Int, o: Any?, data: Any?) {
                    if (clickID == R.id.tv_enter) {
                        deleteAccount(false)
                    } else if (clickID == R.id.tv_cancel) {
                    }
                }
            })
        } else {
            val comfirmDialogFragment = ComfirmDialogFragment(
                "确认注销", "取消",
                "请再次确认，注销账户后将彻底删除一切账户内容，并且无法恢复。如您已经升级会员，注销后将失去会员服务资格，请谨慎操作。"
            )
            if (!comfirmDialogFragment.isAdded) {
                comfirmDialogFragment.show(supportFragmentManager, "ComfirmDialogFragment")
            }
            comfirmDialogFragment.setOnChildClickListener(object : AbsDialogFragment.OnChildViewClickListener {
                override fun onClick(clickID: Int, o: Any?, data: Any?) {
                    if (clickID == R.id.tv_enter) {
                        // The result is not handled here; it arrives later through logoff in
                        // observe(), and a failure leaves the user on this screen.
                        mViewModel.logOff()
                    } else if (clickID == R.id.tv_cancel) {
                    }
                }
            })
        }
    }

    override fun getLightMode(): Boolean {
        return true
    }

}
