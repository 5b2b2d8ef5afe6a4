package com.welvovel.main.wxapi

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.welvovel.base.util.bus.Bus
import com.welvovel.base.util.bus.PAY_WX

/**
 * WeChat starts this screen with a payment's answer; its error code goes to VipActivity through
 * Bus PAY_WX.
 */
class WXPayEntryActivity : WXEntryActivity() {

    override fun onResp(resp: BaseResp) {
        // Only payment answers are forwarded. errCode is passed as is, 0 meaning paid.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Bus.post(PAY_WX, resp.errCode)
        }
        finish()
    }
}
