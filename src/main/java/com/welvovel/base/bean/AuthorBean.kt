/*
 * Holds url and platform strings plus a nested AuthorInfo; Java serialization works only because
 * AuthorInfo is also Serializable.
 */
package com.welvovel.base.bean

import java.io.Serializable

data class AuthorBean(
    var url:String,
    var platform:String,
    val author: AuthorInfo
):Serializable
