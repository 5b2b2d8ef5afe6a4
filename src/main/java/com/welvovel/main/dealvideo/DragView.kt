/*
 * Makes a draggable floating container that inflates its own layout and takes every touch from its
 * children. Each move event repositions it using raw screen coordinates minus the status bar
 * height. Images loaded from file paths are added as children of the layout's container.
 */
package com.welvovel.main.dealvideo

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import com.welvovel.main.R

/**
 * desc  : 悬浮球触摸事件处理+主逻辑逻辑
 */
class DragView : FrameLayout {
    private val MINIMUM_OFFSET: Int = 15
    private var downX = 0f
    private var downY = 0f
    var interceptX: Int = 0
    var interceptY: Int = 0
    private var rawX = 0f
    private var rawY = 0f

    private lateinit var mContext: Context

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(context)
    }

    /**初始化*/
    private fun initialize(context: Context) {
        mContext = context
        LayoutInflater.from(context).inflate(R.layout.view_drag, this)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true for every event sends each touch to this view's onTouchEvent, so child
        // views never receive touches.
        return true
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        rawX = ev.rawX
        // Raw coordinates are measured from the top of the screen, so the status bar height is
        // subtracted to bring the vertical position closer to the window's coordinates.
        rawY = ev.rawY - getStatusBarHeight() // 状态栏高度
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                actionDown(ev)
            }
            MotionEvent.ACTION_MOVE -> actionMove(ev)
            MotionEvent.ACTION_UP -> {
                actionUp(ev)
            }
            MotionEvent.ACTION_OUTSIDE -> {
                actionOutSide(ev)
            }
        }

        // Consuming the down event is needed for the following move and up events of the gesture
        // to be delivered here.
        return true
    }

    /**
     * 通过系统资源获取状态栏高度
     */
    private fun getStatusBarHeight(): Int {
        var statusBarHeight = 0
        val resourceId = Resources.getSystem().getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
        )
        // getIdentifier returns 0 when the resource is not found, so the height then stays 0.
        if (resourceId > 0) {
            statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }

    /**按下的时间*/
    private fun actionDown(ev: MotionEvent) {
    }

    /**移动*/
    private fun actionMove(ev: MotionEvent) {
        updateLocation(rawX - downX, rawY - downY)
    }

    /**悬浮球更新位置*/
    private fun updateLocation(x: Float, y: Float) {
        // Setting x and y changes the translation relative to the parent, so the layout bounds are
        // not recalculated.
        this.x = x
        this.y = y
    }

    /**松开时间*/
    private fun actionUp(ev: MotionEvent) {

    }

    /**按在屏幕外时*/
    private fun actionOutSide(ev: MotionEvent) {

    }

    /**通过文件路径赋值图片*/
    fun setImageFile(path: String) {
        val imageView = ImageView(mContext)
        val bitmap = BitmapFactory.decodeFile(path)
        imageView.setImageBitmap(bitmap)
        // Each call adds another ImageView on top of the earlier ones. A file that fails to decode
        // gives a null bitmap and an empty view.
        findViewById<FrameLayout>(R.id.ff_container).addView(imageView)
    }
}
