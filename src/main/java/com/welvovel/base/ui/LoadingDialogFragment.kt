/*
 * Loading dialog of fixed 100 by 100 size, centered, whose canCancel returns false, with a text
 * that can be changed after it is created.
 */
package com.welvovel.base.ui

import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.TextView

import com.welvovel.base.R
import com.welvovel.base.ext.toPx

/**
 *  对话框   网络加载中    对话框
 */
class LoadingDialogFragment:AbsDialogFragment() {
    var tv_title:TextView?=null

    override fun getLayoutId(): Int =R.layout.fragment_progress_dialog

    override fun getDialogStyle(): Int =R.style.dialog2

    override fun setWindowAttributes(window: Window?) {
        val params = window!!.attributes
        params.width =100.toPx().toInt()
        params.height =100.toPx().toInt()
        params.gravity = Gravity.CENTER
        window.attributes = params
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // tv_title stays null until this runs, so a call to setMessageInfo made earlier does
        // nothing, and that message is never shown.
        tv_title=findViewById(R.id.tvMessage)
    }

    override fun canCancel(): Boolean =false

    fun setMessageInfo(message:String){
        tv_title?.apply {
            text=message
        }
    }
}
