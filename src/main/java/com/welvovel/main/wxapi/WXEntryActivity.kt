/*
 * onCreate and onNewIntent both pass the launching intent to the WeChat SDK, which calls onReq or
 * onResp on this handler. The SDK is created with signature checking off.
 */
package com.welvovel.main.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welvovel.base.util.bus.Bus
import com.welvovel.base.util.bus.LOGIN_WX

/**
 * WeChat starts this screen with its answer; a granted login hands its code to LoginActivity
 * through Bus LOGIN_WX.
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // If the SDK cannot handle the intent, the screen closes at once.
        if (!WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false).handleIntent(intent, this)) finish()
    }

    /**
     * Requests from WeChat get no handling.
     */
    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Only a successful SendAuth response posts its code.
            Bus.post(LOGIN_WX, resp.code)
        }
        // Every response closes the screen, whatever its type or result.
        finish()
    }
}
