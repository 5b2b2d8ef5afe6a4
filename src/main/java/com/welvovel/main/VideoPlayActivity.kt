/*
 * Plays the VideoBean passed in the intent extra "bean" in the layout's videoview, with a standard
 * MediaController attached. A non-empty localUrl is played in preference to the remote
 * video_info.video_url.
 */
package com.welvovel.main

import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import com.welvovel.base.bean.VideoBean
import com.welvovel.base.ui.AbsActivity
import kotlinx.android.synthetic.main.activity_videoplay.*

class VideoPlayActivity :AbsActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_videoplay
    }

    override fun getLightMode(): Boolean {
        return true
    }
    override fun main(savedInstanceState: Bundle?) {


        setHeadTitle("视频播放")
        // A missing extra casts to null, and the method then returns with only the title set, so
        // nothing plays.
        val bean=intent.getSerializableExtra("bean") as VideoBean?
        bean?:return
        val mediaController = MediaController(mContext)
        mediaController.setMediaPlayer(videoview)
        videoview.setMediaController(mediaController)
        // A downloaded copy takes priority, so saved videos play without the network.
        if (!bean.localUrl.isNullOrEmpty()){
            videoview.setVideoPath(bean.localUrl)
        }else{
            videoview.setVideoPath(bean.video_info.video_url)
        }

        videoview.start()

    }
}
