/*
 * Carries an Int version_number, title and remark text, a download_url and an is_must Boolean.
 */
package com.welvovel.base.bean

data class UpDateBean(
    var version_number: Int,
    var version_title: String,
    var version_remark: String,
    var download_url: String,
    var is_must: Boolean,
)
