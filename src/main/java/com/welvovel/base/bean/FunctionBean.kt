/*
 * Pairs an Int id and Int resourseId with title and content strings; Serializable, and all fields
 * are mutable.
 */
package com.welvovel.base.bean

import java.io.Serializable

data class FunctionBean(
    var id:Int,
    var title:String,
    var content:String,
    var resourseId:Int
):Serializable
