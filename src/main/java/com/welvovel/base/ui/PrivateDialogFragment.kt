/*
 * Shows a centered confirmation dialog whose message is built from five string resources, two of
 * which are clickable links that open BaseH5Activity with a "title" and a "url" extra.
 * onActivityCreated looks up the message view and the two button views, builds the message through
 * initText, and wires each button to report its own id to mListener before dismissing. initText
 * picks the link targets from the lowercased device brand each time it runs, so a tapped link
 * opens whichever pair was chosen when the message was built.
 */
package com.welvovel.base.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView
import com.welvovel.base.R
import com.welvovel.base.ext.toPx

/**
 * 隐私协议确认对话框
 */
class PrivateDialogFragment : AbsDialogFragment() {


    /**
     * Layout must contain tv_message, tv_agree and tv_disagree; each lookup is
     * null-checked, so a missing view only disables its part.
     */
    override fun getLayoutId() = R.layout.dialog_private

    override fun getDialogStyle() = R.style.dialog2

    /**
     * Sets a fixed 320 by 350 size, converted through toPx, and centers the window; the attributes
     * are assigned back to the window so the change takes effect.
     */
    override fun setWindowAttributes(window: Window?) {
        val params = window!!.attributes
        params.width = 320.toPx().toInt()
        params.height = 350.toPx().toInt()
        params.gravity = Gravity.CENTER
        window.attributes = params
    }

    /**
     * Kept as a field so that initText can append to it after the lookup in onActivityCreated; if
     * the layout has no tv_message it stays null and every append is skipped.
     */
    var tv_message: TextView? = null
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        tv_message = findViewById<TextView>(R.id.tv_message)
        val tv_enter = findViewById<TextView>(R.id.tv_agree)
        val tv_cancel = findViewById<TextView>(R.id.tv_disagree)


        // Runs after tv_message is assigned above, or the message would stay empty.
        initText()

        tv_enter?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The listener receives R.id.tv_enter, not the id of the clicked view, so callers
                // check for that id to detect agreement; dismiss runs only after the callback
                // returns.
                mListener?.onClick(R.id.tv_enter, null, null)
                dismiss()
            }
        })

        tv_cancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Disagreement is likewise reported as R.id.tv_cancel, followed by dismiss.
                mListener?.onClick(R.id.tv_cancel, null, null)
                dismiss()
            }
        })
    }

    fun initText() {

        var YIN_SI=""
        var XIE_YI=""

        // The brand is matched exactly after lowercasing, so only four brand strings get
        // channel-tagged pages; any other brand falls to else and gets the pages without a channel
        // parameter.
        when(Build.BRAND.lowercase()){
            "huawei"->{
                YIN_SI="http://h5.example/html/yinsi.html?channel=huawei"
                XIE_YI="http://h5.example/html/xieyi.html?channel=huawei"
            }
            "oppo"->{
                YIN_SI="http://h5.example/html/yinsi.html?channel=oppo"
                XIE_YI="http://h5.example/html/xieyi.html?channel=oppo"
            }
            "vivo"->{
                YIN_SI="http://h5.example/html/yinsi.html?channel=vivo"
                XIE_YI="http://h5.example/html/xieyi.html?channel=vivo"
            }
            "xiaomi"->{
                YIN_SI="http://h5.example/html/yinsi.html?channel=xiaomi"
                XIE_YI="http://h5.example/html/xieyi.html?channel=xiaomi"
            }
            else->{
                YIN_SI="http://h5.example/html/yinsi.html"
                XIE_YI="http://h5.example/html/xieyi.html"
            }
        }





        // The message is assembled as start, agreement link, middle, privacy link and end; each
        // part comes from its own resource so that each link spans only its own text.
        val confirm = SpannableString(getString(R.string.private_confirm_start))


        val confirm2 = SpannableString(getString(R.string.private_confirm_protocol))
        // The span runs from 0 to confirm2.length, covering the whole resource, and the exclusive
        // flags keep text appended next to it out of the link.
        confirm2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(mContext, BaseH5Activity::class.java)
                intent.putExtra("title", "用户协议")
                // XIE_YI is captured by the span, so the value the brand switch chose is the one
                // opened.
                intent.putExtra("url", XIE_YI)
                mContext?.startActivity(intent)
            }

            // super applies the default link styling, such as the underline, and only the color is
            // then replaced.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = mContext!!.resources.getColor(R.color.color9) //设置文字颜色
            }
        }, 0, confirm2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val confirm3 = SpannableString(getString(R.string.private_confirm_middle))
        val confirm4 = SpannableString(getString(R.string.private_confirm_private))
        // Built the same way as the agreement link, but it opens YIN_SI.
        confirm4.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(mContext, BaseH5Activity::class.java)
                intent.putExtra("title", "隐私政策")
                intent.putExtra("url", YIN_SI)
                mContext?.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = mContext!!.resources.getColor(R.color.color9) //设置文字颜色
            }
        }, 0, confirm4.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val confirm5 = SpannableString(getString(R.string.private_confirm_end))

        tv_message?.append(confirm)
        tv_message?.append(confirm2)
        tv_message?.append(confirm3)
        tv_message?.append(confirm4)
        tv_message?.append(confirm5)
        // Without LinkMovementMethod the ClickableSpans are still drawn, but taps on them are not
        // passed to onClick.
        tv_message?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Returns false so that the base class treats this dialog as not cancelable.
     */
    override fun canCancel(): Boolean {
        return false
    }
}
