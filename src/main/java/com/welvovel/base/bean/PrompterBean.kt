/*
 * Serializable text entry with title, content, owner and time fields as Strings, plus an Int
 * resourseId.
 */
package com.welvovel.base.bean

import java.io.Serializable

data class PrompterBean(
    var id: String,
    var user_id: String,
    var create_time: String,
    var create_date: String,
    var title: String,
    var content: String,
    var resourseId: Int
) : Serializable
