/*
 * Base activity that gets its view model through ViewModelProvider, so the same instance outlives
 * configuration changes. It then calls initView and observe, and calls initData only on a fresh
 * start, not on restore. observe turns toastStr into toasts and submitting into showing or hiding
 * a progress dialog.
 */
package com.welvovel.base.ui

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.welvovel.base.R
import com.welvovel.base.util.ToastUtil

/**
 * 和ViewModel绑定，并且在创建的时候执行initData方法
 */
abstract class BaseVmActivity<VM : BaseViewModel>: AbsActivity() {
    protected open lateinit var mViewModel: VM


    override fun main(savedInstanceState: Bundle?) {
        // mViewModel must be set before initView and observe, since observe reads it at once.
        mViewModel = ViewModelProvider(this).get(viewModelClass())
        initView()
        observe()
        // 仅在首次创建时执行initData()
        if (savedInstanceState == null) {
            initData()
        }
    }

    protected abstract fun viewModelClass(): Class<VM>

    protected abstract fun initData()

    protected abstract fun initView()

    /**
     * 公共的ViewModel订阅
     * 目前是统一处理了toastStr和submitting
     */
    open fun observe() {
        mViewModel.toastStr.observe(this, Observer { ToastUtil.show(it) })
        mViewModel.submitting.observe(this, object : Observer<Boolean> {
            override fun onChanged(isSubmitting: Boolean) {
                if (isSubmitting) {
                    showProgressDialog(R.string.loading)
                } else {
                    hideProgressDialog()
                }
            }
        })
    }
}
