package com.welvovel.base.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welvovel.base.R

/**
 * Base screen: lays out getLayoutId() (whose title bar is view_head), wires the back arrow and the
 * right text of the title bar, then hands over to main().
 */
abstract class AbsActivity : AppCompatActivity() {
    lateinit var mContext: Context
    private var progressDialog: ProgressDialogFragment? = null

    abstract fun getLayoutId(): Int

    abstract fun getLightMode(): Boolean

    abstract fun main(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // Dark status bar icons for light layouts. The assignment replaces any other
        // systemUiVisibility flags.
        if (getLightMode()) window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(getLayoutId())
        // Null-safe because a layout without view_head has none of these views.
        findViewById<View>(R.id.iv_head_back)?.setOnClickListener { finish() }
        findViewById<View>(R.id.tv_head_right)?.setOnClickListener { onActionClick() }
        // Runs after setContentView, so subclasses can look up their views in main.
        main(savedInstanceState)
    }

    fun setHeadTitle(title: String?) {
        findViewById<TextView>(R.id.tv_head_title)?.text = title
    }

    fun setHeadRightText(text: String) {
        findViewById<TextView>(R.id.tv_head_right)?.apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    /**
     * Called when the title bar's right text is tapped.
     */
    open fun onActionClick() {
    }

    fun showProgressDialog(resId: Int) {
        // Only one dialog at a time. A call while one is shown does nothing.
        if (progressDialog != null) return
        progressDialog = ProgressDialogFragment.newInstance().also { it.show(supportFragmentManager, resId) }
    }

    fun hideProgressDialog() {
        // Allowing state loss lets this run after onSaveInstanceState without throwing.
        progressDialog?.dismissAllowingStateLoss()
        progressDialog = null
    }
}
