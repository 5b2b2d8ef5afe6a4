/*
 * Holds one priced product entry as a mutable data class; every field is a String except
 * is_checked, a Boolean.
 */
package com.welvovel.base.bean

import java.io.Serializable

/**
 * Serializable lets instances go through Java object serialization, since String and Boolean
 * fields both support it.
 */
data class PriceBean(
    var price: String,
    var old_price: String,
    var product_name: String,
    var product_days: String,
    var remark: String,
    var tag: String,
    var tip: String,
    var product_id: String,
    var pid: String,
    var tid: String,
    var is_show: String,
    var is_checked: Boolean,
    var type_code: String,
    var rebalte_point: String,
    var rebalte_point2: String,
) : Serializable
