/*
 * Binds each FunctionBean to an item_home_top row, filling the title and detail text from title
 * and content and loading its resourseId into the icon with Glide.
 */
package com.welvovel.main.home

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvovel.base.bean.FunctionBean
import com.welvovel.main.R

class HomeTopAdapter : BaseQuickAdapter<FunctionBean, BaseViewHolder>(R.layout.item_home_top) {

    override fun convert(helper: BaseViewHolder, item: FunctionBean) {
        helper.setText(R.id.tv_title,item.title)
            .setText(R.id.tv_detail,item.content)
        val icon = helper.getView<ImageView>(R.id.icon)
        Glide.with(icon).load(item.resourseId).into(icon)

    }

}
