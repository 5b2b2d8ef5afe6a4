/*
 * A vertical LinearLayout that inflates its own layout, lists VideoBean items in a RecyclerView
 * and forwards taps to a single OnActionListener. The host sets the listener, pushes the full list
 * through setData and toggles the load-more text with setLoadMoreEnable. Until a listener is set,
 * every tap does nothing.
 */
package com.welvovel.main.home.watermark

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvovel.base.bean.VideoBean
import com.welvovel.base.util.GlideUtil
import com.welvovel.main.R

/**
 * An author's videos, each with download and play, and "加载更多" while more pages exist.
 */
class WatermarkListView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var mListener: OnActionListener? = null
    /**
     * The adapter is created with the view, so setData may be called right after construction.
     */
    private val mAdapter = VideoAdapter()

    interface OnActionListener {
        fun onLoadMore()
        fun onDownload(bean: VideoBean)
        fun onPlay(bean: VideoBean)
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_watermark_list, this)
        findViewById<RecyclerView>(R.id.rv_videos).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val bean = mAdapter.getItem(position) ?: return@setOnItemChildClickListener
            // Only tv_download and tv_play are registered as child clicks, so any child other than
            // tv_download counts as play.
            if (view.id == R.id.tv_download) mListener?.onDownload(bean) else mListener?.onPlay(bean)
        }
        findViewById<TextView>(R.id.tv_load_more).setOnClickListener { mListener?.onLoadMore() }
    }

    fun setMListener(listener: OnActionListener) {
        mListener = listener
    }

    fun setData(list: List<VideoBean>) {
        // setNewData replaces the whole list, so the list passed must hold every video to show,
        // not just the newest page.
        mAdapter.setNewData(list)
    }

    fun setLoadMoreEnable(enable: Boolean) {
        // GONE rather than INVISIBLE, so the hidden load-more text takes no space below the list.
        findViewById<TextView>(R.id.tv_load_more).visibility = if (enable) View.VISIBLE else View.GONE
    }

    private class VideoAdapter : BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.item_watermark_video) {
        override fun convert(helper: BaseViewHolder, item: VideoBean) {
            // addOnClickListener registers the two buttons for the child-click listener set in
            // init.
            helper.setText(R.id.tv_desc, item.video_info.desc)
                .addOnClickListener(R.id.tv_download)
                .addOnClickListener(R.id.tv_play)
            GlideUtil.loadImage(mContext, item.video_info.cover, helper.getView<ImageView>(R.id.iv_cover))
        }
    }
}
