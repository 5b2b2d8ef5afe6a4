package com.welvovel.main.user.set

import androidx.lifecycle.MutableLiveData

import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.ui.BaseViewModel

class SetViewModel : BaseViewModel() {

    var logoff = MutableLiveData<Boolean>()

    fun logOff() {
        launch({
            // The error callback is empty: a failed request leaves logoff unchanged, and the
            // shared onError toasts the failure.
            logoff.value = RetrofitClient.apiService.LogOffUser().apiData()
        }, { }
        )
    }

}
