// Stand-in for BaseRecyclerViewAdapterHelper 2.x: BaseQuickAdapter, BaseMultiItemQuickAdapter and
// BaseViewHolder (one layout per row, bound in convert(), with item / item-child click listeners
// and an empty view shown while there is no data).
package com.chad.library.adapter.base

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity

abstract class BaseQuickAdapter<T, K : BaseViewHolder>(
    private val layoutResId: Int,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<K>() {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    var data: MutableList<T> = data ?: ArrayList()
        private set
    protected lateinit var mContext: Context
    private var emptyView: View? = null
    private var itemClick: OnItemClickListener? = null
    internal var itemChildClick: OnItemChildClickListener? = null

    protected abstract fun convert(helper: K, item: T)

    fun setNewData(data: List<T>?) {
        this.data = data?.toMutableList() ?: ArrayList()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T? = data.getOrNull(position)

    fun remove(position: Int) {
        data.removeAt(position)
        if (isEmptyShown()) notifyDataSetChanged() else notifyItemRemoved(position)
    }

    fun setEmptyView(view: View) {
        emptyView = view
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClick = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        itemChildClick = listener
    }

    private fun isEmptyShown() = data.isEmpty() && emptyView != null

    override fun getItemCount(): Int = if (isEmptyShown()) 1 else data.size

    override fun getItemViewType(position: Int): Int =
        if (isEmptyShown()) EMPTY_VIEW else getDefItemViewType(position)

    protected open fun getDefItemViewType(position: Int): Int = 0

    protected open fun getLayoutId(viewType: Int): Int = layoutResId

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        mContext = parent.context
        val view = if (viewType == EMPTY_VIEW) {
            emptyView!!.also { (it.parent as? ViewGroup)?.removeView(it) }
        } else {
            LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false)
        }
        return BaseViewHolder(view).also { it.adapter = this } as K
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        if (holder.itemViewType == EMPTY_VIEW) return
        holder.itemView.setOnClickListener { v ->
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) itemClick?.onItemClick(this, v, pos)
        }
        convert(holder, data[position])
    }

    companion object {
        const val EMPTY_VIEW = 0x555
    }
}

abstract class BaseMultiItemQuickAdapter<T : MultiItemEntity, K : BaseViewHolder>(data: MutableList<T>?) :
    BaseQuickAdapter<T, K>(0, data) {

    private val layouts = SparseIntArray()

    protected fun addItemType(type: Int, layoutResId: Int) {
        layouts.put(type, layoutResId)
    }

    override fun getDefItemViewType(position: Int): Int = data[position].getItemType()

    override fun getLayoutId(viewType: Int): Int = layouts.get(viewType)
}

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    internal var adapter: BaseQuickAdapter<*, *>? = null

    fun <T : View> getView(id: Int): T = itemView.findViewById<T>(id)!!

    fun setText(id: Int, text: CharSequence?): BaseViewHolder = apply { getView<TextView>(id).text = text }

    fun setTextColor(id: Int, color: Int): BaseViewHolder = apply { getView<TextView>(id).setTextColor(color) }

    fun setChecked(id: Int, checked: Boolean): BaseViewHolder =
        apply { (getView<View>(id) as Checkable).isChecked = checked }

    fun setGone(id: Int, visible: Boolean): BaseViewHolder =
        apply { getView<View>(id).visibility = if (visible) View.VISIBLE else View.GONE }

    fun addOnClickListener(id: Int): BaseViewHolder = apply {
        getView<View>(id).setOnClickListener { v ->
            val a = adapter ?: return@setOnClickListener
            if (adapterPosition != RecyclerView.NO_POSITION) a.itemChildClick?.onItemChildClick(a, v, adapterPosition)
        }
    }
}
