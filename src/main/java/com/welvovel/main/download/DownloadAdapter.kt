/*
 * Shows two kinds of rows, titles and videos, from HryMultiItem entries whose data is a string. A
 * video row holds only an id. Its cover, title and size come from a separate VideoBean list given
 * through setMenu and matched by id in getVideo. Until that list arrives, video rows bind only
 * their button listeners.
 */
package com.welvovel.main.download

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvovel.base.bean.VideoBean
import com.welvovel.base.ext.toFileSize
import com.welvovel.main.R
import java.io.File

class DownloadAdapter(data:MutableList<HryMultiItem>?) :
    BaseMultiItemQuickAdapter<HryMultiItem, BaseViewHolder>(data) {

    init {
        addItemType(HryMultiItem.ITEM_TITLE, R.layout.item_download_title)
        addItemType(HryMultiItem.ITEM_VIDEO, R.layout.item_download_video)
    }

    /**
     * Lookup list for video rows; null until setMenu is called.
     */
    var mList: List<VideoBean>?=null

    override fun convert(helper: BaseViewHolder, item: HryMultiItem) {
        when(helper.itemViewType){
            HryMultiItem.ITEM_TITLE->{
                helper.setText(R.id.tv_title,item.data as String)
            }
            HryMultiItem.ITEM_VIDEO->{
                if(mList!=null){
                    if (mList!!.isNotEmpty()){
                        val video = getVideo(item.data as String)

                        if (video != null) {
                            // The size is read from the file on disk each time the row is bound.
                            val size = File(video.localUrl).length().toFileSize()

                            val ivCover = helper.getView<ImageView>(R.id.iv_cover)
                            Glide.with(ivCover)
                                .load(video.video_info.cover)
                                .into(ivCover)
                            helper.setText(R.id.tv_title,video.video_info.desc)
                                .setText(R.id.tv_size,size)
                        }
                    }
                }
                // The listeners are added even when no bean matched, so the buttons still reach
                // the fragment's child-click handler.
                helper.addOnClickListener(R.id.tv_save)
                    .addOnClickListener(R.id.tv_share)
                    .addOnClickListener(R.id.tv_delete)
            }
        }
    }

    fun setMenu(list:List<VideoBean>){
        mList=list
        notifyDataSetChanged()
    }

    /**
     * Scans the list and returns the first bean whose id equals the given id. For beans with ids
     * "a" and "b", "b" returns the second bean and "c" returns null.
     */
    fun getVideo(id:String):VideoBean?{
        // Null until setMenu has supplied a list.
        mList?.forEach {
            if(it.id==id){
                return it
            }
        }
        return null
    }

}
