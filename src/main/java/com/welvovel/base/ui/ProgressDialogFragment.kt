/*
 * Shows a small centered progress dialog with a single message line. The text comes from a string
 * resource id stored by the show overload or, when no id was stored, from messageStr.
 * onViewCreated reads this state once, when the view is built.
 */
package com.welvovel.base.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.welvovel.base.R
import com.just.agentweb.AgentWebUtils

class ProgressDialogFragment : AbsDialogFragment() {

    companion object {

        fun newInstance() =
            ProgressDialogFragment()
    }

    override fun getLayoutId() = R.layout.fragment_progress_dialog

    override fun getDialogStyle() = R.style.dialog2

    private var messageResId: Int? = null
    private var messageStr = "加载中..."

    override fun setWindowAttributes(window: Window?) {
        val params = window!!.attributes
        // Makes the window a 100dp square, converted to pixels with AgentWebUtils.dp2px against
        // mContext.
        params.width = AgentWebUtils.dp2px(mContext, 100f)
        params.height = AgentWebUtils.dp2px(mContext, 100f)
        params.gravity = Gravity.CENTER

        window.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // messageResId stays null unless the show overload with an id was used, so a plain show
        // falls back to messageStr.
        if (messageResId == null) {
            view.findViewById<TextView>(R.id.tvMessage).text = messageStr
        } else {
            view.findViewById<TextView>(R.id.tvMessage).text = getString(messageResId ?: R.string.loading)
        }
    }

    /**
     * Stores the id and the cancelable flag, then shows the dialog under a fixed tag, so
     * onViewCreated sees both when the view is later built.
     */
    fun show(fragmentManager: FragmentManager, messageResId: Int, isCancelable: Boolean = false) {
        this.messageResId = messageResId
        this.isCancelable = isCancelable
        show(fragmentManager, "progressDialogFragment")
    }

    override fun canCancel(): Boolean {
        return false
    }

}
