/*
 * A subclass fills in layout, style, window setup and cancelability. Android calls onAttach, then
 * onCreateDialog, onCreateView and onStart in that order. As a result, cancelability is fixed when
 * the dialog is built, and window attributes are applied each time it starts.
 */
package com.welvovel.base.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment

/**
 * Base dialog: shows getLayoutId() in a dialog of getDialogStyle(), sized by setWindowAttributes,
 * and reports its buttons to mListener.
 */
abstract class AbsDialogFragment : DialogFragment() {
    var mContext: Context? = null
    var mListener: OnChildViewClickListener? = null

    fun interface OnChildViewClickListener {
        fun onClick(clickID: Int, o: Any?, data: Any?)
    }

    abstract fun getLayoutId(): Int

    abstract fun getDialogStyle(): Int

    abstract fun setWindowAttributes(window: Window?)

    abstract fun canCancel(): Boolean

    fun setOnChildClickListener(listener: OnChildViewClickListener) {
        mListener = listener
    }

    /**
     * Searches only this fragment's inflated view, so it returns null before onCreateView or after
     * the view is destroyed.
     */
    fun <T : View> findViewById(id: Int): T? = view?.findViewById(id)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = canCancel()
        return Dialog(requireContext(), getDialogStyle())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the window attributes are reapplied after each stop; the window
        // passed may be null.
        setWindowAttributes(dialog?.window)
    }
}
