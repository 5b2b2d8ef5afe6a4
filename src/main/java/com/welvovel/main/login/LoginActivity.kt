/*
 * Runs the login screen, which offers WeChat login and, on first launch, a privacy dialog. A
 * button click is checked against the protocol checkbox and then sends a WeChat SendAuth request.
 * The auth code arrives as a String on the LiveEventBus key LOGIN_WX, and observe() passes it to
 * mViewModel.getWechatToken. When the view model posts userInfo, the activity closes and opens
 * MainActivity. The "firstInstall" shared-preference flag controls the privacy dialog, and only
 * the dialog's tv_enter button sets it.
 */
package com.welvovel.main.login

import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.welvovel.base.ui.BaseVmActivity
import com.welvovel.base.ui.PrivateDialogFragment
import com.welvovel.base.util.GlideUtil
import com.welvovel.base.util.ToastUtil
import com.welvovel.base.util.getSpValue
import com.welvovel.base.util.putSpValue
import com.welvovel.base.util.bus.LOGIN_WX
import com.welvovel.base.util.widget.ProtocolView
import com.welvovel.main.MainActivity
import com.welvovel.main.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class LoginActivity : BaseVmActivity<LoginViewModel>() {

    override fun observe() {
        super.observe()

        //微信登录回调
        LiveEventBus.get(LOGIN_WX, String::class.java).observe(this, {
            // The string on LOGIN_WX is treated as the WeChat auth code, and the observer is tied
            // to this activity's lifecycle.
            mViewModel.getWechatToken(it)
        })

         mViewModel.userInfo.observe(this, {
             // Any posted LoginBean counts as a finished login. Calling finish() before starting
             // MainActivity keeps the login screen off the back stack.
             finish()
             startActivity(Intent(this, MainActivity::class.java))
        })

    }

    override fun initView() {
        Log.e("fhxx", Build.BRAND)
        Glide.with(this)
                .load(R.mipmap.app_logo)
                .apply(GlideUtil.getRoundAvatarOption())
                .into(findViewById<ImageView>(R.id.iv_logo))

        findViewById<TextView>(R.id.btn_wechat).setOnClickListener {
            //微信登录
            if (validatePermission()) {
                val api = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID", true)
                if (!api.isWXAppInstalled()) {
                    ToastUtil.show("您的设备未安装微信客户端！")
                } else {
                    val req = SendAuth.Req()
                    // The snsapi_userinfo scope asks for profile access, which LoginViewModel
                    // needs for its getWeChatInfo call.
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_sdk_demo_test"
                    // sendReq returns no code. In this code the code only reaches the view model
                    // through the LOGIN_WX observer in observe().
                    api.sendReq(req)
                }
            }
        }
        // The flag defaults to false, so the dialog shows on every launch until the user taps
        // tv_enter.
        if (!getSpValue(this, "firstInstall", false)) {
            exitConfirm()
        }
    }


    /**
     * 校验协议是否勾选
     */
    private fun validatePermission(): Boolean {
        if (findViewById<ProtocolView>(R.id.protocolpanel).isChecked()) {
            return true
        }
        ToastUtil.show("请先阅读并同意用户协议和隐私政策")
        return false
    }

    override fun initData() {

    }

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun viewModelClass(): Class<LoginViewModel> {
        return LoginViewModel::class.java
    }

    /**
     * 亮色模式
     */
    override fun getLightMode(): Boolean {
        return true
    }

    /**
     * 首次安装时弹出隐私协议，同意后记录，取消则关闭页面
     */
    fun exitConfirm() {
        val fragment = PrivateDialogFragment()
        // A freshly built fragment is never added yet, so show() always runs here. The listener is
        // attached right after show().
        if (!fragment.isAdded) fragment.show(supportFragmentManager, "PrivateDialogFragment")
        fragment.setOnChildClickListener { viewId, _, _ ->
            when (viewId) {
                R.id.tv_enter ->{
                    fragment.dismiss()
                    // Only this branch saves the flag. Cancelling saves nothing, so the dialog
                    // returns on the next launch, and any other view id does nothing.
                    putSpValue(this,"firstInstall",true)
                }
                R.id.tv_cancel -> {
                    finish()
                }
            }
        }
    }
}
