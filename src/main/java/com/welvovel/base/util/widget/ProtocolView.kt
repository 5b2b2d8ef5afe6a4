/*
 * Inflates view_protocol into this frame, holding two plain labels, two tappable agreement texts
 * and a checkbox. Every constructor runs initialize, which builds the two agreement addresses,
 * finds the child views and sets the click listeners. Tapping either agreement text opens
 * BaseH5Activity with "title" and "url" extras. setColor and isChecked work only on the views
 * found in initialize.
 */
package com.welvovel.base.util.widget

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.welvovel.base.R
import com.welvovel.base.ui.BaseH5Activity

class ProtocolView : FrameLayout {
    private lateinit var mContext: Context
    private lateinit var tv_label1: TextView
    private lateinit var service_agreement: TextView
    private lateinit var tv_label2: TextView
    private lateinit var user_agreement: TextView
    private lateinit var agreement: CheckBox

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        initialize(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initialize(context)
    }

    private fun initialize(context: Context) {
        // Both addresses stay unchanged unless Build.BRAND, lowercased, equals one of the four
        // values below. In that case the same channel value is appended to both, so a brand
        // reported in upper case still matches.
        var xieyi = "http://agreements.example/html/xieyi.html"
        var yinsi = "http://agreements.example/html/yinsi.html"
        // Channel-specific agreement pages per device brand
        when (Build.BRAND.lowercase()) {
            "huawei" -> {
                xieyi += "?channel=huawei"
                yinsi += "?channel=huawei"
            }
            "xiaomi" -> {
                xieyi += "?channel=xiaomi"
                yinsi += "?channel=xiaomi"
            }
            "oppo" -> {
                xieyi += "?channel=oppo"
                yinsi += "?channel=oppo"
            }
            "vivo" -> {
                xieyi += "?channel=vivo"
                yinsi += "?channel=vivo"
            }
            else -> {}
        }
        // The listeners below read mContext and the two addresses when tapped, and neither is
        // reassigned after this point.
        mContext = context
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.view_protocol, this)
        tv_label1 = view.findViewById(R.id.tv_label1)

        service_agreement = view.findViewById(R.id.service_agreement)

        tv_label2 = view.findViewById(R.id.tv_label2)

        user_agreement = view.findViewById(R.id.user_agreement)

        agreement = view.findViewById(R.id.agreement)

        // service_agreement opens the xieyi address and user_agreement opens the yinsi address,
        // each with its own fixed title.
        service_agreement.setOnClickListener {
            val intent = Intent(mContext, BaseH5Activity::class.java)
            intent.putExtra("title", "用户协议")
            intent.putExtra("url", xieyi)
            mContext.startActivity(intent)
        }

        user_agreement.setOnClickListener {
            val intent = Intent(mContext, BaseH5Activity::class.java)
            intent.putExtra("title", "隐私政策")
            intent.putExtra("url", yinsi)
            mContext.startActivity(intent)
        }

    }

    /**
     * Only the four text views are recoloured, and the checkbox keeps its own colour.
     */
    fun setColor(color: Int) {
        tv_label1.setTextColor(color)
        service_agreement.setTextColor(color)
        tv_label2.setTextColor(color)
        user_agreement.setTextColor(color)
    }

    /**
     * Reads the checkbox state at the moment of the call, without listening for changes.
     */
    fun isChecked(): Boolean {
        return agreement.isChecked
    }
}
