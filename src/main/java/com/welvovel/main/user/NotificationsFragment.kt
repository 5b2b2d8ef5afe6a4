/*
 * Drives the personal-centre tab. It shows the stored user's avatar, nickname and id from
 * AppConfig, plus VIP details from MainViewModel. Every onResume asks the view model for VIP info
 * and VIP visibility, and observers bound to viewLifecycleOwner write the results into the views.
 * All six menu rows share onClick, which ignores taps when no user is logged in. It also picks
 * brand-specific policy URLs before opening the VIP page, H5 pages, the WeChat share or settings.
 */
package com.welvovel.main.user

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.welvovel.base.AppConfig
import com.welvovel.base.ui.BaseH5Activity
import com.welvovel.base.ui.BaseVmFragment
import com.welvovel.base.util.GlideUtil
import com.welvovel.main.MainViewModel
import com.welvovel.main.R
import com.welvovel.main.user.set.SetActivity
import com.welvovel.main.user.vip.VipActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class NotificationsFragment : BaseVmFragment<MainViewModel>(), View.OnClickListener {

    override fun viewModelClass(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    override fun observe() {
        // The observers use viewLifecycleOwner, so they are removed with the view and
        // requireView() is valid whenever they fire.
        mViewModel.vipInfo.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.tv_end_time).text = it.vip_name
            requireView().findViewById<TextView>(R.id.tv_vip).text = it.btnName
        })


        // true shows both the end-time text and the VIP row. false sets both to GONE so they take
        // no space.
        mViewModel.isShowVip.observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<TextView>(R.id.tv_end_time).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rl_vip).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_end_time).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rl_vip).visibility = View.GONE
            }
        })

    }

    override fun initView() {
        view?.findViewById<TextView>(R.id.tv_head_title)?.text = "个人中心"
        view?.findViewById<ImageView>(R.id.iv_head_back)?.visibility = View.GONE

        // Every row uses the fragment as its listener and is told apart by view id in onClick.
        requireView().findViewById<RelativeLayout>(R.id.rl_vip).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_question).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_share).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_protocol).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_private).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_set).setOnClickListener(this)

        if (AppConfig.isLogin()) {
            val userInfo = AppConfig.getUserInfo()
            // The !! throws a NullPointerException on null user info, so isLogin() must only be
            // true once AppConfig holds a user.
            val info = userInfo!!.info
            GlideUtil.loadImage(mContext, info.headimgurl, requireView().findViewById<ImageView>(R.id.iv_avatar), GlideUtil.getRoundAvatarOption())
            requireView().findViewById<TextView>(R.id.tv_nickname).text = info.nickname
            requireView().findViewById<TextView>(R.id.tv_id).text = info.id
        }


    }

    override fun initData() {

    }

    override fun lazyLoadData() {

    }

    override fun getLayoutId(): Int = R.layout.fragment_notifications

    /**
     * 分享微信
     */
    fun shareWechat() {
        val api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID", true)
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您的设备未安装微信客户端！", Toast.LENGTH_SHORT).show()
        } else {
            val webpage = WXWebpageObject()
            webpage.webpageUrl = "http://h5.example/download/index.html"
            val msg = WXMediaMessage(webpage)
            msg.title = "去水印"
            msg.description = "热门视频一键去水印"
            // The cast needs app_logo to decode to a BitmapDrawable; any other drawable type
            // throws ClassCastException.
            val thumb = resources.getDrawable(R.mipmap.app_logo)
            msg.setThumbImage((thumb as BitmapDrawable).bitmap)

            //构造一个Req
            val req = SendMessageToWX.Req()
            // The timestamp gives each share request its own transaction string.
            req.transaction = "webpage " + System.currentTimeMillis() //transaction字段用于唯一标识一个请求
            req.message = msg
            // WXSceneSession sends the page to a chat rather than to Moments or favorites.
            req.scene = SendMessageToWX.Req.WXSceneSession
            api.sendReq(req)
        }
    }

    override fun onResume() {
        super.onResume()
        // Both requests run on every resume, so returning from VipActivity refreshes the VIP text
        // and visibility.
        mViewModel.getVipInfo()
        mViewModel.getVipIsShow()
    }

    override fun onClick(v: View) {
        // When logged out, every row does nothing, the protocol and privacy pages included.
        if (!AppConfig.isLogin()) return

        var url_yinsi = "http://h5.example/html/yinsi.html"
        var url_xieyi = "http://h5.example/html/xieyi.html"

        // Known brands get the policy URLs with their channel in the query; any other brand keeps
        // the plain URLs.
        when (Build.BRAND.lowercase()) {
            "huawei" ->{
                url_yinsi = "http://h5.example/html/yinsi.html?channel=huawei"
                url_xieyi = "http://h5.example/html/xieyi.html?channel=huawei"
            }
            "xiaomi" -> {
                url_yinsi = "http://h5.example/html/yinsi.html?channel=xiaomi"
                url_xieyi = "http://h5.example/html/xieyi.html?channel=xiaomi"
            }
            "oppo" -> {
                url_yinsi = "http://h5.example/html/yinsi.html?channel=oppo"
                url_xieyi = "http://h5.example/html/xieyi.html?channel=oppo"
            }
            "vivo" -> {
                url_yinsi = "http://h5.example/html/yinsi.html?channel=vivo"
                url_xieyi = "http://h5.example/html/xieyi.html?channel=vivo"
            }
        }

        // Only the protocol and privacy branches use the brand-specific URLs. The question page
        // URL is the same on every brand.
        when (v.id) {
            R.id.rl_vip -> {
                val intent = Intent(mContext, VipActivity::class.java)
                startActivity(intent)

            }
            R.id.rl_question -> {
                val intent = Intent(mContext, BaseH5Activity::class.java)
                intent.putExtra("title", "常见问题")
                intent.putExtra("url", "http://h5.example/html/kefu.html")
                mContext.startActivity(intent)

            }
            R.id.rl_share -> {
                // Sharing does not need the protocol check, only the login check above.
                shareWechat()

            }
            R.id.rl_protocol -> {
                Log.e("fhxx",url_xieyi)

                val intent = Intent(mContext, BaseH5Activity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", url_xieyi)
                mContext.startActivity(intent)
            }

            R.id.rl_private -> {
                Log.e("fhxx",url_yinsi)

                val intent = Intent(mContext, BaseH5Activity::class.java)
                intent.putExtra("title", "隐私政策")
                intent.putExtra("url", url_yinsi)
                mContext.startActivity(intent)
            }
            R.id.rl_set -> {
                val intent = Intent(mContext, SetActivity::class.java)
                mContext.startActivity(intent)

            }
        }
    }
}
