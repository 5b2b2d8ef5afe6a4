/*
 * Holds a video's counts, nested info and local path, and serializes together with its VideoInfo.
 */
package com.welvovel.base.bean

import java.io.Serializable

data class VideoBean(
    var id: String,var url: String, var platform: String, var like_count: Int, var comment_count: Int,
    var share_count: Int, val video_info: VideoInfo, var localUrl: String
) : Serializable {
    /**
     * Only id is compared, so copies with edited counts still match.
     */
    override fun equals(other: Any?): Boolean {
        return other is VideoBean && other.id == id
    }

    override fun hashCode(): Int = id.hashCode()
}
