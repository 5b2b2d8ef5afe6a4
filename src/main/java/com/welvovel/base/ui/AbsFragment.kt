/*
 * Inflates the subclass's layout without attaching it to the container, because the fragment
 * manager adds the view itself. Keeps the attached context in mContext from onAttach onward.
 */
package com.welvovel.base.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class AbsFragment : Fragment() {
    lateinit var mContext: Context

    abstract fun getLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)
}
