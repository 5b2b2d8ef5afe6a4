/*
 * Wraps LiveEventBus so that every channel, named by a string constant, carries plain Any values.
 * The observer is lifecycle-bound to its owner.
 */
package com.welvovel.base.util.bus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

object Bus {

    inline fun <reified T> post(channel: String, value: T) = LiveEventBus.get(channel, Any::class.java).post(value)

    inline fun <reified T> observe(channel: String, owner: LifecycleOwner, noinline observer: (T) -> Unit) {
        // The observer is called through an unchecked cast to a function taking Any, so a posted
        // value of another type fails only when the lambda uses it.
        LiveEventBus.get(channel, Any::class.java).observe(owner, Observer<Any> { (observer as ((Any) -> Unit))(it) })
    }

}
