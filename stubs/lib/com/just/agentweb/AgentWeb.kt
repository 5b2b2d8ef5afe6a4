// Stand-in for AgentWeb: puts a WebView (with a thin progress bar on top) into a parent view,
// loads a URL, handles Back through the page history and forwards lifecycle calls to the WebView.
package com.just.agentweb

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(val webView: WebView) {

    val webLifeCycle = WebLifeCycle(webView)

    fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK || !webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    class WebLifeCycle(private val webView: WebView) {
        fun onPause() = webView.onPause()
        fun onResume() = webView.onResume()
        fun onDestroy() {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    class Builder(private val activity: Activity) {
        private lateinit var parent: ViewGroup
        private lateinit var lp: ViewGroup.LayoutParams
        private var indicator = false

        fun setAgentWebParent(parent: ViewGroup, lp: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.lp = lp
        }

        fun useDefaultIndicator() = apply { indicator = true }

        fun createAgentWeb(): PreAgentWeb {
            val container = FrameLayout(activity)
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = WebViewClient()
            container.addView(webView, FrameLayout.LayoutParams(-1, -1))
            if (indicator) {
                val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
                bar.max = 100
                container.addView(bar, FrameLayout.LayoutParams(-1, AgentWebUtils.dp2px(activity, 2f), Gravity.TOP))
                webView.webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        bar.progress = newProgress
                        bar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                    }
                }
            }
            parent.addView(container, lp)
            return PreAgentWeb(AgentWeb(webView))
        }
    }

    class PreAgentWeb(private val agentWeb: AgentWeb) {
        fun ready() = this
        fun go(url: String?): AgentWeb = agentWeb.also { it.webView.loadUrl(url.orEmpty()) }
    }

    companion object {
        fun with(activity: Activity) = Builder(activity)
    }
}

object AgentWebUtils {
    fun dp2px(context: Context?, dp: Float): Int =
        (dp * (context?.resources ?: Resources.getSystem()).displayMetrics.density + 0.5f).toInt()
}
