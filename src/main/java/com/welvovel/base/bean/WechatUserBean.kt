/*
 * Holds the WeChat profile fields that getWeChatInfo parses directly.
 */
package com.welvovel.base.bean

data class WechatUserBean(
    var openid: String,
    var nickname: String,
    var sex: Int,
    var language: String,
    var city: String,
    var province: String,
    var headimgurl: String,
    var unionid: String
)
