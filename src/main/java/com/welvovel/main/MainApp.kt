/*
 * Application entry point: after BaseApp setup it registers a WXAPIFactory client, sets
 * StatService's authorized state to false, starts crash reporting and initializes UpdateAppUtils
 * before any activity uses it.
 */
package com.welvovel.main

import com.baidu.mobstat.StatService
import com.welvovel.base.BaseApp
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import update.UpdateAppUtils

open class MainApp :BaseApp(){
    override fun onCreate() {
        super.onCreate()
        val wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true)
        wxApi.registerApp("WECHAT_APP_ID")
        StatService.setAuthorizedState(this, false)
        CrashReport.initCrashReport(applicationContext, "BUGLY_APP_ID", true)
        UpdateAppUtils.init(this)

    }
}
