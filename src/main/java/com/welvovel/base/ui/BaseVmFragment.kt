/*
 * Fragment counterpart that waits until its view exists, then gets the view model from the hosting
 * activity's provider. It runs initView, observe and, unless restored from saved state, initData.
 * lazyLoadData runs on the first onResume of each fragment instance.
 */
package com.welvovel.base.ui

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider

/**
 * 和ViewModel绑定，并在创建时执行initData方法
 */
abstract class BaseVmFragment<VM : BaseViewModel>: AbsFragment() {

    /**
     * ViewModel以Activity作为作用域，同一Activity下的Fragment共享同一个VM
     */
    protected lateinit var mViewModel: VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = ViewModelProvider(requireActivity()).get(viewModelClass())
        initView()
        observe()
        // 仅在首次创建时执行initData()
        if (savedInstanceState == null) {
            initData()
        }
    }

    abstract fun viewModelClass(): Class<VM>

    abstract fun initData()

    abstract fun initView()

    abstract fun observe()

    /**
     * 懒加载数据，仅在首次onResume时调用
     */
    abstract fun lazyLoadData()

    override fun onResume() {
        super.onResume()
        if (!lazyLoaded) {
            lazyLoadData()
            lazyLoaded = true
        }
    }

    /**
     * The flag is not saved in the bundle, so a recreated fragment instance runs lazyLoadData
     * again.
     */
    private var lazyLoaded = false

}
