/*
 * Holds a video's description, playback URL and cover, serialized inside VideoBean.
 */
package com.welvovel.base.bean

import java.io.Serializable

data class VideoInfo(var desc: String, var video_url: String, var cover: String) : Serializable
