/*
 * Keeps the saved-video list as one JSON array string, defaulting to empty, and rewrites the whole
 * array on every add.
 */
package com.welvovel.base.store

import com.google.gson.Gson
import com.welvovel.base.BaseApp
import com.welvovel.base.bean.VideoBean
import com.welvovel.base.util.getSpValue
import com.welvovel.base.util.putSpValue

/**
 * The saved videos, newest last, kept in SharedPreferences as JSON.
 */
object DownloadStore {
    private const val KEY = "download_videos"

    fun getSearchHistory(): List<VideoBean> =
        Gson().fromJson(getSpValue(BaseApp.instance, KEY, "[]"), Array<VideoBean>::class.java).toList()

    fun addSearchHistory(bean: VideoBean) {
        // Equal entries are removed first, so re-adding a video moves it to the end.
        putSpValue(BaseApp.instance, KEY, Gson().toJson(getSearchHistory().filter { it != bean } + bean))
    }
}
