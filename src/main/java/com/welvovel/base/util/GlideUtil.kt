/*
 * Loads images into an ImageView through Glide and supplies two reusable request options, a
 * circular crop and a 10 pixel rounded-corner crop, each showing R.mipmap.app_logo while loading
 * and on error.
 */
package com.welvovel.base.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.welvovel.base.R

object GlideUtil {


    /**
     * context and imageView are unwrapped with !!, so both must be non-null despite their nullable
     * types; options is applied only when it is given.
     */
    fun loadImage(context: Context?, url: String?, imageView: ImageView?, options: RequestOptions? = null) {
        if (options != null) {
            Glide.with(context!!).load(url).apply(options).into(imageView!!)
        } else {
            Glide.with(context!!).load(url).into(imageView!!)
        }
    }

    fun getRoundAvatarOption(): RequestOptions = RequestOptions.bitmapTransform(CircleCrop()).error(R.mipmap.app_logo).placeholder(R.mipmap.app_logo)

    fun getCornerOption(): RequestOptions =
        RequestOptions.bitmapTransform(RoundedCorners(10)).error(R.mipmap.app_logo).placeholder(R.mipmap.app_logo)

}
