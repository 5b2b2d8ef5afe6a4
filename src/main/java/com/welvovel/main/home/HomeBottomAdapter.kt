/*
 * Binds each FunctionBean to an item_home_bottom row, showing its title and loading its resourseId
 * into the icon through Glide.
 */
package com.welvovel.main.home

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvovel.base.bean.FunctionBean
import com.welvovel.main.R

class HomeBottomAdapter : BaseQuickAdapter<FunctionBean, BaseViewHolder>(R.layout.item_home_bottom) {

    override fun convert(helper: BaseViewHolder, item: FunctionBean) {
        helper.setText(R.id.tv_title,item.title)
        val icon = helper.getView<ImageView>(R.id.icon)
        Glide.with(icon).load(item.resourseId).into(icon)
    }

}
