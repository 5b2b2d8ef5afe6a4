package com.welvovel.main.home.watermark

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * How to use the screen: the single-video hint, or after setGroup() the batch hint.
 */
class WatermarkTipView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        text = "使用方法：\n1. 在视频平台打开视频，点击分享，复制链接\n2. 粘贴到上方输入框，点击提取\n3. 预览后保存无水印视频"
    }

    /**
     * Switches to the batch hint. Nothing switches back to the single one.
     */
    fun setGroup() {
        text = "使用方法：\n1. 在视频平台打开作者主页，点击分享，复制链接\n2. 粘贴到上方输入框，点击提取\n3. 在列表中下载或播放作品"
    }
}
