package com.welvovel.base.bean

/**
 * Every field is non-null, so all values must be supplied when an instance is built; only
 * video_count can be changed afterwards.
 */
data class VIPInfoBean (
    val FindRedRemind:Boolean,//是否显示发现红点
    val MyRedRemind:Boolean,//是否显示我的红点
    val btnName:String,//按钮名字
    val isDaiLi:Boolean,//是否是代理
    val isShowPayButton:Boolean,//是否显示付款
    val isShowPopMessage:Boolean,//是否显示弹窗
    val isUserVip:Boolean,//是否是vip
    val myInviteURL:String,//我的邀请
    val showMessage:String,//显示消息
    val showPopMessage:String,//显示弹窗消息
    val vip_endTime:String,//vip结束时间
    val vip_level:String,//vip等级
    val vip_name:String, //等级名称
    val free_video_count:Int, //免费下载视频
    var video_count:Int
)
