/*
 * Lists the locally downloaded videos and lets the user play, share, save to the gallery or delete
 * each one. On every resume it asks the shared view model to reload local files. Its observers
 * then pass mFiles to the adapter as the row list and mBeans as the video bean list. Row clicks
 * and child-button clicks both turn a row's id string into its bean through the adapter's
 * getVideo, so a bean with that id must have arrived for an action to have a file to work on.
 */
package com.welvovel.main.download

import Jni.VideoUitls
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welvovel.base.ui.BaseVmFragment
import com.welvovel.base.util.FileUtil
import com.welvovel.main.MainViewModel
import com.welvovel.main.R
import com.welvovel.main.VideoPlayActivity
import java.io.File

/**
 * 下载管理
 */

class DashboardFragment :
    BaseVmFragment<MainViewModel>() {

    /**
     * Created with no data; rows arrive only through the observers in observe.
     */
    var mAdapter = DownloadAdapter(null)
    override fun viewModelClass(): Class<MainViewModel> = MainViewModel::class.java
    override fun getLayoutId(): Int = R.layout.fragment_dashboard
    override fun initView() {
        view?.findViewById<TextView>(R.id.tv_head_title)?.text="下载管理"
        view?.findViewById<ImageView>(R.id.iv_head_back)?.visibility=View.GONE

        requireView().findViewById<RecyclerView>(R.id.listview).layoutManager=
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.listview).adapter=mAdapter
        mAdapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.adapter_empty,null))
        // Only video rows open the player; title rows are ignored. The bean found for the row's id
        // is sent as the "bean" extra.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if(adapter.getItemViewType(position)== HryMultiItem.ITEM_VIDEO){
                val item = adapter.getItem(position) as HryMultiItem
                val video = mAdapter.getVideo(item.data as String)
                startActivity(
                    Intent(mContext,VideoPlayActivity::class.java)
                        .putExtra("bean", video)
                )
            }
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as HryMultiItem
            // A row whose id has no bean has no local path to act on.
            val video = mAdapter.getVideo(item.data as String) ?: return@setOnItemChildClickListener
            // Every child action works on the file at the bean's localUrl.
            val file = File(video.localUrl)
            when(view.id){
                R.id.tv_share->{
                    // The content URI authority is the package name plus ".fileprovider";
                    // FileProvider throws if no provider with that authority covers the file.
                    val videoUri = FileProvider.getUriForFile(mContext, mContext.packageName+".fileprovider", file)
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    //设置分享内容的类型
                    shareIntent.type = "video/*"
                    //添加分享内容 此处仅分享视频，视频的路径已经由 Uri videoUri 表示
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri)
                    // The chooser lets the user pick which app receives the video.
                    val intent = Intent.createChooser(shareIntent, "分享到")
                    startActivity(intent)
                }
                R.id.tv_save->{
                    Log.e("fhxx",video.localUrl)
                    // duration is reported in milliseconds, saveVideo takes seconds
                    FileUtil.saveVideo(mContext,file,
                        (VideoUitls.getDuration(file.absolutePath) * 0.001).toLong())

                }
                R.id.tv_delete->{
                    Log.e("fhxx",file.toString()+" \n "+file.parentFile)
                    // The parent folder is kept before deleting so it can be checked afterwards.
                    // If it has no files left, the folder is removed as well.
                    val videoParentFile=file.parentFile
                    file.delete()
                    Log.e("fhxx","删除状态 ---》${file.delete()} 长度--》${videoParentFile.listFiles().size}")
                    val listFiles = videoParentFile.listFiles()
                    if(listFiles.isEmpty()) videoParentFile.delete()
                    // Only the clicked row is removed; the adapter's bean list keeps its entry.
                    mAdapter.remove(position)
                    // Asks the media scanner to rescan the deleted path so gallery listings drop
                    // the file.
                    context!!.sendBroadcast(
                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://$file"))
                    )
                }

            }
        }


    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up files that were added or removed while the screen was
        // hidden.
        mViewModel.getLocalFileList()

    }

    override fun observe() {
        mViewModel.apply {
            // Observers are tied to the view lifecycle, so they stop when the view is destroyed.
            mFiles.observe(viewLifecycleOwner, Observer {
                mAdapter.setNewData(it)
            })
            mBeans.observe(viewLifecycleOwner, Observer {
                // setMenu redraws every row, because video rows fill in their cover, title and
                // size only once a matching bean is present.
                mAdapter.setMenu(it)
            })
        }
    }

    override fun lazyLoadData() {
    }

    override fun initData() {

    }

}
