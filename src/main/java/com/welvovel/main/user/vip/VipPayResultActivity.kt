/*
 * Shows a fixed payment-result screen whose only action, the back button, finishes the activity
 * and returns to the screen below.
 */
package com.welvovel.main.user.vip

import android.os.Bundle
import android.widget.TextView

import com.welvovel.base.ui.AbsActivity
import com.welvovel.main.R

class VipPayResultActivity : AbsActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_payresult
    }

    override fun main(savedInstanceState: Bundle?) {
        setHeadTitle("支付结果")
        findViewById<TextView>(R.id.btn_backhome).setOnClickListener {
            finish()
        }
    }


    override fun getLightMode(): Boolean {
        return true
    }

}
