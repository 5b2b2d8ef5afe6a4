/*
 * Builds the home screen from two grids of FunctionBean entries. The two-column grid opens
 * WatermarkActivity; the four-column grid holds the video tools. A tool tap stores its action id
 * in mActionType before opening the Matisse picker. mActionType is the only state carried from
 * that tap to the picker's result, where the action id and the picked path are passed to
 * DealVideoActivity as the extras type and path.
 */
package com.welvovel.main.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvovel.base.bean.FunctionBean
import com.welvovel.base.ui.AbsFragment
import com.welvovel.main.R
import com.welvovel.main.dealvideo.DealVideoActivity
import com.welvovel.main.home.watermark.WatermarkActivity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

/**
 * 首页：去水印（单个、批量）和视频工具
 */
class HomeFragment : AbsFragment() {
    /**
     * Request code that onActivityResult matches to recognise this fragment's video pick.
     */
    private val REQUEST_VIDEO = 2

    /**
     * The tool waiting for its video to be picked.
     */
    private var mActionType = DealVideoActivity.ACTION_MIRROR

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the title bar's back arrow; this fragment sets no handler on it.
        view.findViewById<TextView>(R.id.tv_head_title).text = "首页"
        view.findViewById<View>(R.id.iv_head_back).visibility = View.GONE

        val topAdapter = HomeTopAdapter()
        // Each entry's id is sent unchanged as the type extra, so the ids must match what
        // WatermarkActivity expects.
        topAdapter.setNewData(
            listOf(
                FunctionBean(0, "单个视频去水印", "粘贴分享链接，一键保存无水印视频", R.drawable.ic_single),
                FunctionBean(1, "批量视频去水印", "粘贴作者主页链接，批量保存作品", R.drawable.ic_batch)
            )
        )
        // The entry's id is WatermarkActivity's type: 0 single, 1 batch.
        topAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as FunctionBean
            startActivity(Intent(mContext, WatermarkActivity::class.java).putExtra("type", bean.id))
        }
        view.findViewById<RecyclerView>(R.id.rv_top).apply {
            // Two columns, so the two watermark entries sit side by side in one row.
            layoutManager = GridLayoutManager(mContext, 2)
            adapter = topAdapter
        }

        val bottomAdapter = HomeBottomAdapter()
        // Each tool entry's id is a DealVideoActivity action constant and ends up as that screen's
        // type extra.
        bottomAdapter.setNewData(
            listOf(
                FunctionBean(DealVideoActivity.ACTION_MIRROR, "视频镜像翻转", "", R.drawable.ic_mirror),
                FunctionBean(DealVideoActivity.ACTION_REVERSE, "视频倒放", "", R.drawable.ic_reverse),
                FunctionBean(DealVideoActivity.ACTION_SPEED, "视频倍速", "", R.drawable.ic_speed),
                FunctionBean(DealVideoActivity.ACTION_GIF, "视频转gif", "", R.drawable.ic_gif),
                FunctionBean(DealVideoActivity.ACTION_MD5, "修改视频MD5", "", R.drawable.ic_md5),
                FunctionBean(DealVideoActivity.ACTION_MUSIC, "提取音乐", "", R.drawable.ic_music),
                FunctionBean(DealVideoActivity.ACTION_COVER, "修改封面", "", R.drawable.ic_cover)
            )
        )
        // A tool first lets the user pick one local video; onActivityResult opens the tool.
        bottomAdapter.setOnItemClickListener { adapter, _, position ->
            mActionType = (adapter.getItem(position) as FunctionBean).id
            // countable(false) and maxSelectable(1) limit the picker to a single, unnumbered
            // choice of video type.
            Matisse.from(this)
                .choose(MimeType.ofVideo())
                .countable(false)
                .maxSelectable(1)
                .imageEngine(GlideEngine())
                .forResult(REQUEST_VIDEO)
        }
        view.findViewById<RecyclerView>(R.id.rv_bottom).apply {
            // Four columns: the seven tools fill one row of four and one row of three.
            layoutManager = GridLayoutManager(mContext, 4)
            adapter = bottomAdapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled picks are ignored.
        if (requestCode == REQUEST_VIDEO && resultCode == Activity.RESULT_OK) {
            // Only the first picked path is used; an empty result returns without opening
            // anything.
            val path = Matisse.obtainPathResult(data).firstOrNull() ?: return
            startActivity(
                Intent(mContext, DealVideoActivity::class.java)
                    .putExtra("path", path)
                    .putExtra("type", mActionType)
            )
        }
    }
}
