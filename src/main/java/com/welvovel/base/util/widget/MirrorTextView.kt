/*
 * A text view that can draw its content flipped left to right.
 */
package com.welvovel.base.util.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MirrorTextView(context: Context, attrs: AttributeSet) :
    AppCompatTextView(context, attrs) {
    var mMirror = false

    /**
     * Assigning mMirror directly changes the next draw but does not request one, while this setter
     * calls invalidate.
     */
    fun setMirror(mirror: Boolean) {
        mMirror = mirror
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (mMirror) {
            // Scaling x by -1 alone would draw the text at negative x, off the view, so first
            // shifting by the width moves it back, mirrored about the vertical centre.
            canvas.translate(width.toFloat(), 0f)
            canvas.scale(-1f, 1f)
            super.onDraw(canvas)
        } else {
            super.onDraw(canvas)
        }
    }
}
