/*
 * Carries out WeChat login as one chain inside BaseViewModel.launch. It swaps the auth code for a
 * token, fetches the WeChat profile with that token and openid, and sends the profile, device
 * fields and token to the backend login as JSON. The result is saved in AppConfig and then posted
 * to userInfo, which LoginActivity observes. submitting is set true at the start and false at the
 * end of either lambda.
 */
package com.welvovel.main.login

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.welvovel.base.AppConfig
import com.welvovel.base.BaseApp
import com.welvovel.base.LoginBean
import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.bean.WechatTokenBean
import com.welvovel.base.bean.WechatUserBean
import com.welvovel.base.ui.BaseViewModel
import okhttp3.MediaType
import okhttp3.RequestBody

class LoginViewModel : BaseViewModel() {

    /**
     * Set only at the end of a finished login chain, after AppConfig already holds the same bean.
     */
    val userInfo = MutableLiveData<LoginBean>()

    /**
     * 微信登录，获取用户信息
     */
    fun getWechatToken(code: String) {
        launch(
                {
                    submitting.value = true
                    val wechatToken: WechatTokenBean = RetrofitClient.apiService.getWeChatToken(code).apiData()
                    // The calls run in order, each needing the previous result: access_token and
                    // openid from the token call feed the profile call.
                    val wechatUser: WechatUserBean = RetrofitClient.apiService.getWeChatInfo(wechatToken.access_token, wechatToken.openid)
                    // Each key is a JSON field name. Values are Any?, and with default Gson
                    // settings any null entry is left out of the JSON.
                    val params = HashMap<String, Any?>()
                    params["headimgurl"] = wechatUser.headimgurl
                    params["nickname"] = wechatUser.nickname
                    params["device_info"] = BaseApp.deviceinfo
                    params["device_id"] = BaseApp.deviceid
                    params["device_brand"] = BaseApp.devicebrand
                    params["user_from"] = "hw"

                    //wechat
                    params["openid"] = wechatUser.openid
                    params["access_token"] = wechatToken.access_token
                    params["unionid"] = wechatUser.unionid
                    params["sex"] = wechatUser.sex
                    params["language"] = wechatUser.language
                    params["city"] = wechatUser.city
                    params["province"] = wechatUser.province

                    var body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(params))
                    val mUserInfo: LoginBean = RetrofitClient.apiService.login(body).apiData()
                    // AppConfig is updated before userInfo is posted, so the screens opened by the
                    // observer already see the new user.
                    AppConfig.reSetUserInfo(mUserInfo)
                    userInfo.value = mUserInfo
                    submitting.value = false
                },
                {
                    // The second lambda only clears submitting and leaves userInfo unset, so the
                    // login screen stays open.
                    submitting.value = false
                })
    }
}
