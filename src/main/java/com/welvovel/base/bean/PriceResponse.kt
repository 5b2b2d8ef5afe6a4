/*
 * Pairs a list of PriceBean entries with one coupon string.
 */
package com.welvovel.base.bean

data class PriceResponse(var menu: List<PriceBean>, var coupon: String) {
}
