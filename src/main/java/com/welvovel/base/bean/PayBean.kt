/*
 * Groups nine string fields, timeStamp included, for a payment request; unlike the author and
 * function beans, it is not Serializable.
 */
package com.welvovel.base.bean

data class PayBean(
    var appId:String,
    var mchId:String,
    var productId:String,
    var partnerId:String,
    var prepay_id:String,
    var order_no:String,
    var nonceStr:String,
    var timeStamp:String,
    var paySign:String

)
