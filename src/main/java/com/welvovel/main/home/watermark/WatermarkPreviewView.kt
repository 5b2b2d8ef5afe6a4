/*
 * A vertical LinearLayout that shows one VideoInfo's description and cover, with a save button
 * forwarded to the host's OnActionListener. setData can be called repeatedly; each call overwrites
 * the text and reloads the cover.
 */
package com.welvovel.main.home.watermark

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welvovel.base.bean.VideoInfo
import com.welvovel.base.util.GlideUtil
import com.welvovel.main.R

/**
 * The resolved video: cover, description and a save button.
 */
class WatermarkPreviewView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var mListener: OnActionListener? = null

    interface OnActionListener {
        fun onSave()
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_watermark_preview, this)
        // The listener is read at tap time, so it may be set after init; with none set, taps do
        // nothing.
        findViewById<TextView>(R.id.btn_save).setOnClickListener { mListener?.onSave() }
    }

    fun setMListener(listener: OnActionListener) {
        mListener = listener
    }

    fun setData(info: VideoInfo) {
        findViewById<TextView>(R.id.tv_desc).text = info.desc
        // The cover is loaded through GlideUtil with its corner option.
        GlideUtil.loadImage(context, info.cover, findViewById<ImageView>(R.id.iv_cover), GlideUtil.getCornerOption())
    }
}
