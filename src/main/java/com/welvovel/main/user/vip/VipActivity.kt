/*
 * VIP purchase screen. initData asks VipViewModel for the price list and the purchase notice, and
 * observe feeds them into the adapter and the notice text. The pay button sends the checked price
 * to getPayInfo. The PayBean that comes back is handed to WeChat, and a success code on Bus PAY_WX
 * opens VipPayResultActivity.
 */
package com.welvovel.main.user.vip

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welvovel.base.bean.PayBean
import com.welvovel.base.ui.BaseVmActivity
import com.welvovel.base.util.ToastUtil
import com.welvovel.base.util.bus.Bus
import com.welvovel.base.util.bus.PAY_WX
import com.welvovel.main.R

/**
 * 开通会员：价格列表、购买须知，微信支付
 */
class VipActivity : BaseVmActivity<VipViewModel>() {
    private val mAdapter = VipAdapter()

    override fun getLayoutId(): Int = R.layout.activity_vip

    override fun getLightMode(): Boolean = true

    override fun viewModelClass(): Class<VipViewModel> = VipViewModel::class.java

    override fun initView() {
        setHeadTitle("开通会员")
        findViewById<RecyclerView>(R.id.rv_price).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = mAdapter
        }
        // Tapping a row only moves the checked position; payment starts from btn_pay.
        mAdapter.setOnItemClickListener { _, _, position -> mAdapter.setCheckPos(position) }
        findViewById<TextView>(R.id.btn_pay).setOnClickListener {
            // If no item sits at the checked position, getItem yields null and no pay request is
            // made.
            mAdapter.getItem(mAdapter.mPostion)?.let { mViewModel.getPayInfo(it) }
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.dataList.observe(this) { mAdapter.setNewData(it) }
        mViewModel.payKnown.observe(this) { findViewById<TextView>(R.id.tv_notice).text = it?.content }
        // Null PayBean values are skipped.
        mViewModel.payInfo.observe(this) { it?.let { pay(it) } }
        // WXPayEntryActivity posts WeChat's error code; 0 is a finished payment.
        Bus.observe<Int>(PAY_WX, this) {
            if (it == BaseResp.ErrCode.ERR_OK) startActivity(Intent(mContext, VipPayResultActivity::class.java))
        }
    }

    override fun initData() {
        mViewModel.getList()
        mViewModel.getPayKnown()
    }

    /**
     * Hands the server's pay order to WeChat.
     */
    private fun pay(bean: PayBean) {
        // The third argument asks the WeChat SDK to check the app signature.
        val api = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID", true)
        // Without WeChat installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled) {
            ToastUtil.show("您的设备未安装微信客户端！")
            return
        }
        val req = PayReq()
        req.appId = bean.appId
        req.partnerId = bean.partnerId
        req.prepayId = bean.prepay_id
        req.nonceStr = bean.nonceStr
        req.timeStamp = bean.timeStamp
        // The package value is the fixed Sign=WXPay; the other fields come straight from the
        // server's PayBean.
        req.packageValue = "Sign=WXPay"
        req.sign = bean.paySign
        api.sendReq(req)
    }
}
