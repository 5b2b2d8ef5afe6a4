package com.welvovel.base

/**
 * The logged-in user as the server returns it from login.
 */
data class LoginBean(var info: Info) {
    /**
     * info.id is sent as the user-id header on every request once a user is stored.
     */
    data class Info(var id: String, var nickname: String, var headimgurl: String)
}
