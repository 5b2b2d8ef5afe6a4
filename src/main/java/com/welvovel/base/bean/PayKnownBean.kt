/*
 * Holds five string fields, with create_time kept as plain text rather than a parsed date; it is
 * not Serializable.
 */
package com.welvovel.base.bean

data class PayKnownBean(
    var id:String,
    var tpye:String,
    var title:String,
    var content:String,
    var create_time:String
)
