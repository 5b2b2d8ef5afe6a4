/*
 * Holds an author's string fields and four Int counts; it is Serializable so it can travel inside
 * AuthorBean.
 */
package com.welvovel.base.bean

import java.io.Serializable

data class AuthorInfo(
    var uid:String,
    var short_id:String,
    var name:String,
    var number:String,
    var avatar:String,
    var desc:String,
    var follower:Int,
    var focus:Int,
    var likes:Int,
    var works:Int
):Serializable
