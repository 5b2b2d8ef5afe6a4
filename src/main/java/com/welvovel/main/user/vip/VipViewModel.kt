/*
 * Loads a price list, pay details for a chosen price and a payment notice, publishing each result
 * into its own LiveData for observers. Each request runs inside BaseViewModel's launch, and its
 * second lambda is empty, so a failed request leaves the LiveData value unchanged.
 */
package com.welvovel.main.user.vip

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.welvovel.base.BaseApp
import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.bean.PayBean
import com.welvovel.base.bean.PayKnownBean
import com.welvovel.base.bean.PriceBean
import com.welvovel.base.ui.BaseViewModel
import okhttp3.MediaType
import okhttp3.RequestBody

class VipViewModel : BaseViewModel() {
    /**
     * Starts as an empty list, so observers see a list rather than null before getList returns.
     */
    val dataList = MutableLiveData<List<PriceBean>>(arrayListOf())
    val payKnown = MutableLiveData<PayKnownBean?>()
    val payInfo = MutableLiveData<PayBean?>()
    fun getList() {
        launch({
            dataList.value = RetrofitClient.apiService.GetProductList().apiData().menu
        }, {
            // errors are ignored
        })
    }

    fun getPayInfo(bean: PriceBean) {
        // Only product_id varies per call; the other fields are fixed or device-wide.
        val map = hashMapOf<String, Any>(
            "product_id" to bean.product_id,
            "device_id" to BaseApp.deviceid,
            "app_version" to "1.0",
            "remark" to "",
            "pay_type" to "wechat"
        )
        // The map is sent as a JSON body.
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            Gson().toJson(map)
        )

        launch({
            payInfo.value = RetrofitClient.apiService.payIndex(
                param = body
            ).apiData()
        }, {
            // errors are ignored
        })
    }

    fun getPayKnown() {
        launch({
            payKnown.value = RetrofitClient.apiService.GetAboutConent(
            ).apiData()
        }, {
            // errors are ignored
        })
    }
}
