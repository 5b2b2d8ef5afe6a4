/*
 * Stores the ad-visibility flag as a Boolean under the key showAd.
 */
package com.welvovel.base.store

import com.welvovel.base.BaseApp
import com.welvovel.base.util.putSpValue

object SettingsStore {
    fun setShowAd(showAd: Boolean) = putSpValue(BaseApp.instance, "showAd", showAd)
}
