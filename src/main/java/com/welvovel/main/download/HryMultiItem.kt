package com.welvovel.main.download

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A list row: ITEM_TITLE rows carry a title string, ITEM_VIDEO rows carry a video id string.
 */
class HryMultiItem(private val mItemType:Int, private val mData:Any) : MultiItemEntity {
    val data: Any
        get() = mData

    override fun getItemType(): Int {
        return mItemType
    }


    companion object {
        const val ITEM_VIDEO = 2
        const val ITEM_TITLE = 0
    }

}
