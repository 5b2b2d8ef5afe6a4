/*
 * String keys that name the Bus channels used for posting and observing events.
 */
package com.welvovel.base.util.bus

const val SHOW_FLOAT = "show_float"                     // show float
const val SCROLL = "scroll"
const val USER_LOGIN_STATE_CHANGED = "user_login_state_changed"
const val PAY_WX = "pay_wx"
const val PAY_AL = "pay_ali"
const val LOGIN_WX = "login_wx"
