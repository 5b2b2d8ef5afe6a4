/*
 * Screen that takes a typed or clipboard link and asks the view model for either one video's info
 * or an author's video list, depending on the "type" extra read in initData. initView wires the
 * fetch button, the preview's save action and the list's actions to the view model. observe binds
 * the view model's LiveData to the tip, preview and list views, and turns any mAdVideo emission
 * into a membership prompt. onResume offers a clipboard link in a confirm dialog, whose confirm
 * button fills the input and runs the button's own fetch path, then refreshes VIP info.
 */
package com.welvovel.main.home.watermark

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.welvovel.base.bean.VIPInfoBean
import com.welvovel.base.bean.VideoBean
import com.welvovel.base.ui.AbsDialogFragment
import com.welvovel.base.ui.BaseVmActivity
import com.welvovel.base.ui.ComfirmDialogFragment
import com.welvovel.base.util.clearClipContent
import com.welvovel.base.util.clipContent
import com.welvovel.base.util.ToastUtil
import com.welvovel.main.R
import com.welvovel.main.VideoPlayActivity
import com.welvovel.main.user.vip.VipActivity
import kotlinx.android.synthetic.main.activity_watermark.*

class WatermarkActivity : BaseVmActivity<WatermarkViewModel>() {

    // Holds the clipboard dialog across onResume calls so that one already on screen is reused
    // instead of shown again.
    var fragment: ComfirmDialogFragment?=null
    override fun viewModelClass(): Class<WatermarkViewModel> {
        return WatermarkViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_watermark
    }

    override fun initView() {
        setHeadTitle("去水印")
        tv_geturl.setOnClickListener {
            // The fetch proceeds only when write-storage permission is already granted, because
            // requestPower only checks the grant and never asks for it.
            if (requestPower()) {
                var text = et_url.text.toString()
                if (text.isEmpty()) {
                    ToastUtil.show("请输入链接")
                    return@setOnClickListener
                }
                // mType comes from the intent in initData: 0 fetches one video through getURL, and
                // any other value fetches an author's list through getAuthorInfo.
                if (mViewModel.mType == 0) {
                    mViewModel.getURL(text)
                } else {
                    mViewModel.getAuthorInfo(text)
                }
            } else ToastUtil.show("没有存储权限，请在设置中开启后再试。")
        }

        previewview.setMListener(object : WatermarkPreviewView.OnActionListener {
            override fun onSave() {
                // Saves whatever videoInfo holds at the moment of the click, which is the last
                // video shown in the preview.
                mViewModel.saveVideo(mViewModel.videoInfo.value)
            }

        })

        listview.setMListener(object : WatermarkListView.OnActionListener {
            override fun onLoadMore() {
                mViewModel.loadMore()
            }

            override fun onDownload(bean: VideoBean) {
                mViewModel.saveVideo(bean)
            }

            override fun onPlay(bean: VideoBean) {
                var intent = Intent(this@WatermarkActivity, VideoPlayActivity::class.java)
                intent.putExtra("bean", bean)
                startActivity(intent)
            }

        })

    }

    // 检查权限
    fun requestPower(): Boolean {
        // Returns true only for PERMISSION_GRANTED, so a denied permission sends the user to
        // settings through the toast in initView.
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    override fun observe() {
        super.observe()
        mViewModel.videoInfo.observe(this, object : Observer<VideoBean> {
            override fun onChanged(t: VideoBean) {
                // Hiding tipview and showing previewview swaps the placeholder for the
                // single-video result.
                tipview.visibility = View.GONE
                previewview.visibility = View.VISIBLE
                previewview.setData(t.video_info)
            }
        })

        mViewModel.videoList.observe(this, object : Observer<List<VideoBean>> {
            override fun onChanged(t: List<VideoBean>) {
                tipview.visibility = View.GONE
                listview.visibility = View.VISIBLE
                listview.setData(t)
            }
        })

        // Forwards the view model's flag to the list, so the list can stop offering load-more,
        // which calls loadMore.
        mViewModel.loadMoreEnable.observe(
            this,
            object : Observer<Boolean> {
                override fun onChanged(t: Boolean) {
                    listview.setLoadMoreEnable(t)
                }
            })

        mViewModel.mVipInfo.observe(this, object : Observer<VIPInfoBean> {
            override fun onChanged(t: VIPInfoBean?) {
            }

        })

        // The emitted value is ignored, and every emission opens the membership prompt.
        mViewModel.mAdVideo.observe(this, object : Observer<VideoBean> {
            override fun onChanged(t: VideoBean?) {
                showAdConfirm()
            }
        })

    }

    override fun initData() {
        // A missing extra defaults to 0, which is the single-video mode.
        var type = intent.getIntExtra("type", 0)
        mViewModel.mType = type
        if (type == 0) setHeadTitle("单个视频去水印")
        else {
            setHeadTitle("批量视频去水印")
            tipview.setGroup()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs the clipboard check in a later pass of the main loop rather than directly inside
        // onResume.
        window.decorView.post {
            clipContent?.let {
                if (it.isEmpty()) return@post

                clipContent.toString().let { content ->
                    if (content.contains("http")) {

                        // A dialog that is not showing is made anew, so its text is the current link;
                        // one already showing is not added a second time.
                        if(fragment?.isAdded != true){
                            fragment=  ComfirmDialogFragment(
                             "提取视频",
                             "取消",
                             "要提取剪切板中的视频吗？",
                         content
                        )
                            fragment?.show(supportFragmentManager, "ComfirmDialogFragment")
                        }
                        // The listener is set even when the existing dialog was kept, so its
                        // callback always uses this pass's content.
                        fragment!!.setOnChildClickListener(object :
                            AbsDialogFragment.OnChildViewClickListener {
                            override fun onClick(clickID: Int, o: Any?, data: Any?) {
                                // The clipboard is cleared on either button, so the same link is
                                // not offered again on the next resume.
                                clearClipContent()
                                when (clickID) {
                                    R.id.tv_enter -> {
                                        et_url.setText(content)
                                        // The simulated click runs the same permission, empty-text
                                        // and mType checks as a manual tap.
                                        tv_geturl.performClick()

                                    }
                                    R.id.tv_cancel -> {
                                    }
                                }
                            }
                        })

                    }
                }
            }
        }

        // VIP info is refreshed on every resume, independent of the clipboard check.
        mViewModel.getVipInfo()
    }

    fun showAdConfirm() {
        // Uses the same fragment tag as the clipboard dialog, with the confirm text first and the
        // cancel text second.
        var dp = ComfirmDialogFragment(
            "立即开通",
            "我再想想",
            "",
            "您的免费额度已用完，请开通会员后使用"
        )
        if(!dp.isAdded){
            dp.show(supportFragmentManager, "ComfirmDialogFragment")
        }

        dp.setOnChildClickListener(object : AbsDialogFragment.OnChildViewClickListener {
            override fun onClick(clickID: Int, o: Any?, data: Any?) {
                clearClipContent()
                when (clickID) {
                    R.id.tv_enter -> {
                        // Confirming leads to VipActivity; cancelling only closes the dialog after
                        // the clipboard is cleared.
                        startActivity(Intent(mContext, VipActivity::class.java))
                    }
                    R.id.tv_cancel -> {
                    }
                }
            }
        })
    }

    override fun getLightMode(): Boolean {
        return true
    }

}
