/*
 * Confirmation dialog with a title, a message and two buttons, all of whose texts come from
 * constructor arguments. Once the activity is created it fills the views and hides the title or
 * message when that text is empty. A tap on either button reports that button's view id to
 * mListener and then dismisses the dialog.
 */
package com.welvovel.base.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView

import com.welvovel.base.R
import com.welvovel.base.ext.toPx

/**
 * des  信息提示   提示框使用
 */
class ComfirmDialogFragment(private var positiveText:String="",private var cancelText:String="",private var title: String="",private var message: String="") : AbsDialogFragment() {

    override fun getLayoutId(): Int =R.layout.dialog_common_confirm

    override fun getDialogStyle(): Int =R.style.dialog2

    override fun setWindowAttributes(window: Window?) {
        val params = window!!.attributes
        // Fixed 320 by 160 size in the units toPx converts from, centered on screen.
        params.width =320.toPx().toInt()
        params.height =160.toPx().toInt()
        params.gravity = Gravity.CENTER
        window.attributes = params
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restored by the framework (rotation, process restore) without its texts and listener,
        // so it closes rather than show buttons that answer no one.
        if (savedInstanceState != null) dismiss()
        val tvTitle =findViewById<TextView>(R.id.tv_title)
        val tvEnter =findViewById<TextView>(R.id.tv_enter)
        val tvCancel =findViewById<TextView>(R.id.tv_cancel)
        val tvMessage =findViewById<TextView>(R.id.tv_message)
        tvTitle?.text=title
        tvEnter?.text=positiveText
        tvCancel?.text=cancelText
        tvMessage?.text=message
        // An empty title or message leaves no blank space, because GONE removes its view from the
        // layout.
        if(title.isEmpty()){
            tvTitle?.visibility=View.GONE
        }
        if(message.isEmpty()){
            tvMessage?.visibility=View.GONE
        }
        tvEnter?.setOnClickListener {
            // The listener gets only the tapped button's id; both other arguments are null.
            mListener?.onClick(R.id.tv_enter,null,null)
            dismiss()
        }
        tvCancel?.setOnClickListener {
            mListener?.onClick(R.id.tv_cancel,null,null)
            dismiss()
        }
    }

    override fun canCancel(): Boolean =true

}
