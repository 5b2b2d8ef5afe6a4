package com.welvovel.main.download

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A list row: ITEM_TYPE rows carry a title string, ITEM_CLASS rows carry a video id string.
 */
class HryMultiItem(private val mItemType:Int, private val mData:Any) : MultiItemEntity {
    val data: Any
        get() = mData

    override fun getItemType(): Int {
        return mItemType
    }


    companion object {
        const val ITEM_CLASS = 2
        const val ITEM_TYPE = 0
    }

}
