/*
 * Shows a web page on a screen whose title and address come from the launching intent's "title"
 * and "url" extras. main builds one AgentWeb instance. The key and lifecycle overrides then hand
 * back-key presses and pause, resume and destroy on to that instance, so they rely on main having
 * run first.
 */
package com.welvovel.base.ui

import android.os.Bundle
import android.view.KeyEvent
import android.widget.LinearLayout

import com.welvovel.base.R
import com.just.agentweb.AgentWeb

class BaseH5Activity: AbsActivity() {
    private var mAgentWeb: AgentWeb? = null

    override fun getLayoutId(): Int = R.layout.activity_base_h5

    override fun main(savedInstanceState: Bundle?) {
        val title: String? = intent.getStringExtra("title")
        val url: String? = intent.getStringExtra("url")
        setHeadTitle(title)
        // Builds the web view inside R.id.container filling it and loads url straight away.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<LinearLayout>(R.id.container), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(url)
    }

    override fun getLightMode(): Boolean = true

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When AgentWeb reports the key as handled, returning true stops it here; otherwise the
        // activity's default handling runs.
        return if (mAgentWeb!!.handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        // The web content is paused before the activity's own pause handling runs, and resumed
        // before onResume's.
        mAgentWeb!!.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb!!.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAgentWeb!!.webLifeCycle.onDestroy()
    }
}
