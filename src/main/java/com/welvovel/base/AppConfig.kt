/*
 * Reads and writes the logged-in user through the SharedPreferences helpers as a Gson-serialised
 * LoginBean. Login state is simply whether that read yields a user.
 */
package com.welvovel.base

import com.google.gson.Gson
import com.welvovel.base.util.getSpValue
import com.welvovel.base.util.putSpValue

/**
 * The logged-in user, kept in SharedPreferences as JSON.
 */
object AppConfig {
    private const val USER_INFO = "userInfo"

    fun isLogin(): Boolean = getUserInfo() != null

    fun getUserInfo(): LoginBean? = Gson().fromJson(getSpValue(BaseApp.instance, USER_INFO, ""), LoginBean::class.java)

    fun reSetUserInfo(userInfo: LoginBean) = putSpValue(BaseApp.instance, USER_INFO, Gson().toJson(userInfo))

    fun clearUserInfo() = putSpValue(BaseApp.instance, USER_INFO, "")
}
