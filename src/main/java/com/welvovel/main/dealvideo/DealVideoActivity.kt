/*
 * Plays the video named by the "path" extra and, when the header action is tapped, runs one
 * EpEditor edit picked by the "type" extra: mirror, reverse, speed change, GIF, a rewrite at
 * unchanged speed, MP3 extraction, or a raw ffmpeg command that attaches a cover image. main shows
 * the preview, sets up the per-type controls and then calls initVideoFile, which fixes the output
 * file that every edit and save uses. EpEditor callbacks post WHAT_* messages to mHandler, which
 * drives the loading dialog. On success mHandler sets mDealed, replays video results and reveals
 * the save button. save2Pic then exports the file through FileUtil, and mDealed blocks a second
 * edit in the same screen.
 */
package com.welvovel.main.dealvideo

import Jni.VideoUitls

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import VideoHandle.OnEditorListener

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View

import com.welvovel.base.BaseApp
import com.welvovel.base.ui.AbsActivity
import com.welvovel.base.ui.LoadingDialogFragment
import com.welvovel.base.util.FileUtil
import com.welvovel.base.util.ToastUtil
import com.welvovel.main.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import kotlinx.android.synthetic.main.activity_deal_video.*

import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * @Description: 镜像翻转，倒放，倍速，转gif，修改MD5，音乐提取，修改封面
 */
class DealVideoActivity : AbsActivity() {

    /**
     * The ACTION_* codes are compared with the "type" extra to choose the title, the edit in
     * onActionClick and the export in save2Pic, and the WHAT_* codes are the message kinds
     * mHandler handles.
     */
    companion object {
        val ACTION_MIRROR: Int = 1
        val ACTION_REVERSE: Int = 2
        val ACTION_WATERMARK: Int = 3
        val ACTION_SPEED: Int = 4
        val ACTION_GIF: Int = 5
        val ACTION_MD5: Int = 6
        val ACTION_MUSIC: Int = 7
        val ACTION_COVER: Int = 8

        val WHAT_PROGRESS = 1  // 进度
        val WHAT_FAIL = 2  // 失败
        val WHAT_SUCCESS = 3  // 成功
    }

    /**
     * Created on the first showProgress call and reused afterwards, so isAdded reflects whether
     * the same dialog is still on screen.
     */
    var diaFrag: LoadingDialogFragment? = null
    /**
     * Assigned only in initVideoFile, and as a lateinit it throws
     * UninitializedPropertyAccessException if read before that assignment.
     */
    lateinit var mVideoLocation: File
    var mVideoPath: String? = null

    //视频宽高
    var mVideoWidth = 0
    /**
     * Stay 0 until the player is prepared, so a GIF started before then gets 0 / 4 = 0 for both
     * output dimensions.
     */
    var mVideoHeight = 0

    /**
     * Set only by a WHAT_SUCCESS message, it makes every onActionClick branch return early and is
     * required by save2Pic before anything is exported.
     */
    var mDealed = false
    var mActionType = ACTION_MIRROR
    /**
     * Playback multiplier handed to changePTS for ACTION_SPEED, kept at 1 until a radio button is
     * checked.
     */
    var speed = 1f
    /**
     * Image path returned by the picker, and it stays empty until one is chosen, so ACTION_COVER
     * needs a pick before the header action is tapped.
     */
    var cover: String = ""

    override fun getLayoutId(): Int = R.layout.activity_deal_video

    override fun getLightMode(): Boolean = true

    override fun main(savedInstanceState: Bundle?) {
        //获取视频url
        mVideoPath = intent.getStringExtra("path").toString()
        mActionType = intent.getIntExtra("type", ACTION_MIRROR)
        Log.e("fhxx", "$mVideoPath  --------- $mActionType")
        if (mVideoPath.isNullOrEmpty()) return
        videoview.setVideoURI(Uri.parse(mVideoPath))

        // Sizes watermark_container to the video's pixel dimensions and loops playback, and it
        // records the width and height the GIF branch scales down.
        videoview.setOnPreparedListener { mp ->
            //获取视频的宽高
            mVideoWidth = mp.videoWidth
            mVideoHeight = mp.videoHeight
            val layoutParams = watermark_container.layoutParams
            layoutParams.width = mVideoWidth
            layoutParams.height = mVideoHeight
            mp.isLooping = true
        }
        videoview.start()
        // The save and the toast both run on each click, and save2Pic itself does nothing until an
        // edit has succeeded.
        btn_save.setOnClickListener {
            if (mVideoLocation == null) return@setOnClickListener
            save2Pic()
            ToastUtil.show("保存成功！")
        }
        // Types with no branch here keep the default header, and only SPEED and COVER reveal extra
        // controls.
        when (mActionType) {
            ACTION_MIRROR -> {
                setHeadTitle("视频镜像翻转")
                setHeadRightText("翻转")
            }
            ACTION_REVERSE -> {
                setHeadTitle("视频倒放")
                setHeadRightText("倒放")
            }
            ACTION_SPEED -> {
                setHeadTitle("视频倍速")
                setHeadRightText("加速")
                rg_speed.visibility = View.VISIBLE
                // Each checked radio id maps to a fixed multiplier between 0.5 and 3.0, and an id
                // not listed leaves speed unchanged.
                rg_speed.setOnCheckedChangeListener { group, checkedId ->
                    if (checkedId == R.id.rb0) {
                        speed = 0.5f
                    } else if (checkedId == R.id.rb1) {
                        speed = 1f
                    } else if (checkedId == R.id.rb15) {
                        speed = 1.5f
                    } else if (checkedId == R.id.rb2) {
                        speed = 2.0f
                    } else if (checkedId == R.id.rb25) {
                        speed = 2.5f
                    } else if (checkedId == R.id.rb3) {
                        speed = 3.0f
                    }
                }
            }
            ACTION_GIF -> {
                setHeadTitle("视频转gif")
                setHeadRightText("转换")
            }
            ACTION_MD5 -> {
                setHeadTitle("修改视频MD5")
                setHeadRightText("修改")
            }
            ACTION_MUSIC -> {
                setHeadTitle("提取音乐")
                setHeadRightText("提取")
            }
            ACTION_COVER -> {
                setHeadTitle("修改封面")
                setHeadRightText("修改")
                rl_choosecover.visibility = View.VISIBLE
                tv_choose.setOnClickListener {
                    // Opens the picker for a single image with request code 1, the code
                    // onActivityResult checks for.
                    Matisse.from(this@DealVideoActivity)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .showSingleMediaType(true)
                        .imageEngine(GlideEngine())
                        .forResult(1)
                }
            }
        }
        // Runs only after the type is known, because the type decides the file extension.
        initVideoFile()
    }

    /**
     * FileInputStream.available() on a freshly opened stream gives the bytes left to read, so this
     * reports the file length as an Int widened to Long. A missing file is created empty and
     * reported as 0.
     */
    @Throws(IOException::class)
    fun getFileSize(f: File): Long {
        var size: Long = 0
        if (f.exists()) {
            FileInputStream(f).use { fis ->
                size = fis.available().toLong()
            }
        } else {
            f.createNewFile()
        }
        return size
    }


    // 相应点击右上角点击事件
    override fun onActionClick() {
        super.onActionClick()
        when (mActionType) {
            ACTION_MIRROR -> {
                //镜像翻转
                if (mDealed) return
                val input = EpVideo(mVideoPath)
                val ouput: EpEditor.OutputOption = EpEditor.OutputOption(mVideoLocation.absolutePath)
                input.rotation(
                    0,
                    true
                ) //rotation_value 旋转角度  ,flag 左右翻转(true) or 上下翻转(false)
                EpEditor.exec(input, ouput, object : OnEditorListener {
                    override fun onSuccess() {
                        mHandler.sendEmptyMessage(WHAT_SUCCESS)
                    }

                    override fun onFailure() {
                        mHandler.sendEmptyMessage(WHAT_FAIL)
                    }

                    override fun onProgress(progress: Float) {
                        val message = Message()
                        message.what = WHAT_PROGRESS
                        message.obj = "${(progress * 100).toInt()}%"
                        mHandler.sendMessage(message)
                    }
                })
            }
            ACTION_REVERSE -> {
                //视频倒放
                if (mDealed) return
                val input = EpVideo(mVideoPath)
                input.rotation(
                    0,
                    true
                ) //rotation_value 旋转角度  ,flag 左右翻转(true) or 上下翻转(false)
                // Takes the source path and output path directly rather than the EpVideo built
                // above.
                EpEditor.reverse(
                    mVideoPath, mVideoLocation.absolutePath, true, false, object : OnEditorListener {
                        override fun onSuccess() {
                            mHandler.sendEmptyMessage(WHAT_SUCCESS)
                        }

                        override fun onFailure() {
                            mHandler.sendEmptyMessage(WHAT_FAIL)
                        }

                        override fun onProgress(progress: Float) {
                            val message = Message()
                            message.what = WHAT_PROGRESS
                            message.obj = "${(progress * 100).toInt()}%"
                            mHandler.sendMessage(message)
                        }
                    })
            }
            ACTION_SPEED -> {
                //加倍速
                if (mDealed) return
                // Uses the multiplier chosen in the radio group at tap time, so changing the
                // selection after a success has no effect because mDealed blocks the branch.
                EpEditor.changePTS(
                    mVideoPath,
                    mVideoLocation.absolutePath,
                    speed,
                    EpEditor.PTS.ALL,
                    object : OnEditorListener {
                        override fun onSuccess() {
                            mHandler.sendEmptyMessage(WHAT_SUCCESS)
                        }

                        override fun onFailure() {
                            mHandler.sendEmptyMessage(WHAT_FAIL)
                        }

                        override fun onProgress(progress: Float) {
                            val message = Message()
                            message.what = WHAT_PROGRESS
                            message.obj = "${(progress * 100).toInt()}%"
                            mHandler.sendMessage(message)
                        }
                    })
            }
            ACTION_GIF -> {
                //转gif
                if (mDealed) return
                val input = EpVideo(mVideoPath)
                val ouput: EpEditor.OutputOption = EpEditor.OutputOption(mVideoLocation.absolutePath)
                // The GIF is a quarter of the source size at 24 fps, so a 1920x1080 source gives
                // 480x270.
                ouput.outFormat = "gif"
                ouput.setWidth(mVideoWidth / 4)
                ouput.setHeight(mVideoHeight / 4)
                ouput.frameRate = 24
                ouput.bitRate = 1
                EpEditor.exec(input, ouput, object : OnEditorListener {
                    override fun onSuccess() {
                        mHandler.sendEmptyMessage(WHAT_SUCCESS)
                    }

                    override fun onFailure() {
                        mHandler.sendEmptyMessage(WHAT_FAIL)
                    }

                    override fun onProgress(progress: Float) {
                        val message = Message()
                        message.what = WHAT_PROGRESS
                        message.obj = "${(progress * 100).toInt()}%"
                        mHandler.sendMessage(message)
                    }
                })
            }
            ACTION_MD5 -> {
                //修改视频MD5
                if (mDealed) return
                // Rewrites the video at rate 1f, leaving the timing as is while a new output file
                // is written.
                EpEditor.changePTS(
                    mVideoPath,
                    mVideoLocation.absolutePath,
                    1f,
                    EpEditor.PTS.ALL,
                    object : OnEditorListener {
                        override fun onSuccess() {
                            mHandler.sendEmptyMessage(WHAT_SUCCESS)
                        }

                        override fun onFailure() {
                            mHandler.sendEmptyMessage(WHAT_FAIL)
                        }

                        override fun onProgress(progress: Float) {
                            val message = Message()
                            message.what = WHAT_PROGRESS
                            message.obj = "${(progress * 100).toInt()}%"
                            mHandler.sendMessage(message)
                        }
                    })
            }
            ACTION_MUSIC -> {
                //提取音乐
                if (mDealed) return
                EpEditor.demuxer(
                    mVideoPath,
                    mVideoLocation.absolutePath,
                    EpEditor.Format.MP3,
                    object : OnEditorListener {
                        override fun onSuccess() {
                            mHandler.sendEmptyMessage(WHAT_SUCCESS)
                        }

                        override fun onFailure() {
                            mHandler.sendEmptyMessage(WHAT_FAIL)
                        }

                        override fun onProgress(progress: Float) {
                            val message = Message()
                            message.what = WHAT_PROGRESS
                            message.obj = "${(progress * 100).toInt()}%"
                            mHandler.sendMessage(message)
                        }
                    })
            }
            ACTION_COVER -> {
                //修改封面
                if (mDealed) return
                // Maps every stream of the video and of the cover image, copies them without
                // re-encoding, but encodes the second video stream as PNG and marks it
                // attached_pic. That stream is the cover when the source has one video stream.
                // mVideoLocation is formatted through File.toString(), so its path is inserted.
                val cmd = String.format(
                    "-i %s -i %s -map 0 -map 1 -c copy -c:v:1 png -disposition:v:1 attached_pic %s",
                    mVideoPath,
                    cover,
                    mVideoLocation
                )
                EpEditor.execCmd(cmd, 0, object : OnEditorListener {
                    override fun onSuccess() {
                        mHandler.sendEmptyMessage(WHAT_SUCCESS)
                    }

                    override fun onFailure() {
                        mHandler.sendEmptyMessage(WHAT_FAIL)
                    }

                    override fun onProgress(progress: Float) {
                        val message = Message()
                        message.what = WHAT_PROGRESS
                        message.obj = "${(progress * 100).toInt()}%"
                        mHandler.sendMessage(message)
                    }
                })
            }
        }
    }

    /**
     * Bound to the main looper, so EpEditor callbacks from any thread reach the views only through
     * these messages.
     */
    val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The first progress message only shows the dialog through showNow, and later ones
            // update its text while it is still added.
            if (msg.what == WHAT_PROGRESS) {
                val txt = msg.obj as String
                showProgress(txt)
            } else if (msg.what == WHAT_FAIL) {
                hideProgress()
                ToastUtil.show("操作失败！")
            } else if (msg.what == WHAT_SUCCESS) {
                mDealed = true
                hideProgress()
                ToastUtil.show("操作成功")
                // GIF, MP3 and cover results are not replayed in the VideoView, and the preview
                // keeps showing the source video.
                if (mActionType != ACTION_GIF &&
                    mActionType != ACTION_MUSIC &&
                    mActionType != ACTION_COVER
                ) {
                    videoview.setVideoURI(Uri.parse(mVideoLocation.absolutePath))
                    videoview.start()
                }

                // Shows the export button and hides the per-type input controls, since further
                // edits are now blocked.
                btn_save.visibility = View.VISIBLE
                rg_speed.visibility = View.GONE
                rl_choosecover.visibility = View.GONE
            }
        }
    }


    /**
     * Takes the first picked path, which is the only one because maxSelectable is 1, and previews
     * it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            cover = Matisse.obtainPathResult(data).get(0)
            iv_cover.setImageURI(Uri.parse(cover))
        }
    }


    override fun onPause() {
        super.onPause()
        videoview.pause()
    }

    override fun onResume() {
        super.onResume()
        videoview.resume()
    }

    /**
     * Names the output by the current millisecond time with .gif, .mp3 or .mp4 to match the
     * action. The folder is created first so the edit can write into it.
     */
    fun initVideoFile() {
        val videoPath = BaseApp.VIDEOPATH
        val file = File(videoPath)
        if (!file.exists()) file.mkdirs()
        var fileName: String = if (mActionType == ACTION_GIF) {
            "${System.currentTimeMillis()}.gif"
        } else if (mActionType == ACTION_MUSIC) {
            "${System.currentTimeMillis()}.mp3"
        } else {
            "${System.currentTimeMillis()}.mp4"
        }
        mVideoLocation = File(videoPath, fileName)
    }

    /**
     * Builds the dialog lazily and only updates its text once it is added, so the caller never has
     * to create it.
     */
    fun showProgress(msg: String) {
        if (diaFrag == null) diaFrag = LoadingDialogFragment()
        if (!diaFrag!!.isAdded) {
            diaFrag!!.showNow(supportFragmentManager, "LoadingDialogFragment")
        } else {
            diaFrag!!.setMessageInfo(msg)
        }
    }

    /**
     * Only dismisses, leaving diaFrag in place, so the next showProgress reuses it and shows it
     * again because it is no longer added.
     */
    fun hideProgress() {
        diaFrag?.dismiss()
    }


    /**
     * Does nothing before a successful edit. Video results pass the VideoUitls duration scaled by
     * 0.001 to FileUtil.saveVideo, for example 15000 becomes 15. GIFs go to FileUtil.saveImage,
     * and MP3s are not exported, only shown as their path in a toast.
     */
    fun save2Pic() {
        if (!mDealed) return
        when (mActionType) {
            ACTION_MIRROR -> {
                FileUtil.saveVideo(
                    this, mVideoLocation,
                    (VideoUitls.getDuration(mVideoLocation.absolutePath) * 0.001).toLong()
                )
            }
            ACTION_REVERSE -> {
                FileUtil.saveVideo(
                    this, mVideoLocation,
                    (VideoUitls.getDuration(mVideoLocation.absolutePath) * 0.001).toLong()
                )
            }
            ACTION_SPEED -> {
                FileUtil.saveVideo(
                    this, mVideoLocation,
                    (VideoUitls.getDuration(mVideoLocation.absolutePath) * 0.001).toLong()
                )
            }
            ACTION_GIF -> {
                FileUtil.saveImage(this, mVideoLocation, true)
            }
            ACTION_MD5 -> {
                FileUtil.saveVideo(
                    this, mVideoLocation,
                    (VideoUitls.getDuration(mVideoLocation.absolutePath) * 0.001).toLong()
                )
            }
            ACTION_MUSIC -> {
                ToastUtil.show("音频地址：${mVideoLocation.absolutePath}")
            }
            ACTION_COVER -> {
                FileUtil.saveVideo(
                    this, mVideoLocation,
                    (VideoUitls.getDuration(mVideoLocation.absolutePath) * 0.001).toLong()
                )
            }
        }

    }
}
