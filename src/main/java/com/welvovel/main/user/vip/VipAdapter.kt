/*
 * Binds each PriceBean into an item_price row and highlights one selected row. The row whose
 * adapter position equals mPostion gets a checked box and yellow text, and every other row is
 * unchecked and dark. setCheckPos moves the selection and redraws all rows.
 */
package com.welvovel.main.user.vip

import android.graphics.Paint
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvovel.base.bean.PriceBean
import com.welvovel.main.R

class VipAdapter : BaseQuickAdapter<PriceBean, BaseViewHolder>(R.layout.item_price) {
    /**
     * Starts at 0, so the first plan shows as selected before any tap.
     */
    var mPostion = 0
    override fun convert(helper: BaseViewHolder, item: PriceBean) {
        helper.setText(R.id.tv_title, item.product_name)
            .setText(R.id.tv_price, "￥ ${item.price}")
            .setText(R.id.tv_info, item.remark)
        helper.setGone(R.id.tv_info, item.remark.isNotEmpty())
        val tv_old_price = helper.getView<TextView>(R.id.tv_price_old)
        // Assigning flags replaces the whole set and drops anti-aliasing, so the next line turns
        // it back on.
        tv_old_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //中划线
        tv_old_price.paint.isAntiAlias = true
        tv_old_price.text = "￥ ${item.old_price}"


        // Both branches set every colour, since recycled views would otherwise keep another row's
        // highlight.
        if (mPostion == helper.adapterPosition) {
            helper.setChecked(R.id.ctv, true)
            helper.setTextColor(R.id.tv_title, mContext.getColor(R.color.main_yellow))
                .setTextColor(R.id.tv_price, mContext.getColor(R.color.main_yellow))
                .setTextColor(R.id.tv_price_old, mContext.getColor(R.color.main_yellow))
        } else {
            helper.setChecked(R.id.ctv, false)
            helper.setTextColor(R.id.tv_title, mContext.getColor(R.color.main_black))
                .setTextColor(R.id.tv_price, mContext.getColor(R.color.main_black))
                .setTextColor(R.id.tv_price_old, mContext.getColor(R.color.main_black9))
        }
    }

    fun setCheckPos(pos: Int) {
        mPostion = pos
        notifyDataSetChanged()
    }
}
