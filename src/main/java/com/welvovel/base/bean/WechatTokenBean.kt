/*
 * Holds the access token and openid that getWeChatToken returns.
 */
package com.welvovel.base.bean

data class WechatTokenBean(var access_token: String, var openid: String)
