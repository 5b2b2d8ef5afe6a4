/*
 * saveVideo and saveImage each fill in the row's name and MIME type, plus duration for video. Both
 * then share insert, which creates the MediaStore row and copies the file's bytes into it.
 */
package com.welvovel.base.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Puts files into the device gallery through MediaStore.
 */
object FileUtil {
    fun saveVideo(context: Context, file: File, duration: Long) {
        val values = ContentValues()
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        // MediaStore's DURATION is in milliseconds, so duration is taken as seconds: 12 becomes
        // 12000.
        values.put(MediaStore.Video.Media.DURATION, duration * 1000)
        insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, file)
    }

    fun saveImage(context: Context, file: File, isGif: Boolean) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        // Any image that is not a GIF is labelled JPEG, whatever the file's real format.
        values.put(MediaStore.Images.Media.MIME_TYPE, if (isGif) "image/gif" else "image/jpeg")
        insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, file)
    }

    private fun insert(context: Context, collection: Uri, values: ContentValues, file: File) {
        // Returns without copying when the insert yields no row. The output stream and the file's
        // input stream are both closed by use.
        val uri = context.contentResolver.insert(collection, values) ?: return
        context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
    }
}
