// Stand-in for Matisse: picks images or videos through the platform's ACTION_GET_CONTENT picker and
// turns the returned Uris into file paths.
package com.zhihu.matisse

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import com.zhihu.matisse.engine.ImageEngine
import java.io.File
import java.util.EnumSet

enum class MimeType(val mimeType: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp"),
    MPEG("video/mpeg"), MP4("video/mp4"), QUICKTIME("video/quicktime"), THREEGPP("video/3gpp"), WEBM("video/webm");

    companion object {
        fun ofImage(): Set<MimeType> = EnumSet.of(JPEG, PNG, GIF, BMP, WEBP)

        fun ofVideo(): Set<MimeType> = EnumSet.of(MPEG, MP4, QUICKTIME, THREEGPP, WEBM)
    }
}

class Matisse private constructor(private val activity: Activity?, private val fragment: Fragment?) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(this, mimeTypes)

    internal fun start(intent: Intent, requestCode: Int) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode)
        else activity!!.startActivityForResult(intent, requestCode)
    }

    companion object {
        private var appContext: Context? = null

        fun from(activity: Activity): Matisse {
            appContext = activity.applicationContext
            return Matisse(activity, null)
        }

        fun from(fragment: Fragment): Matisse {
            appContext = fragment.requireContext().applicationContext
            return Matisse(null, fragment)
        }

        fun obtainPathResult(data: Intent?): List<String> {
            val clip = data?.clipData
            val uris = listOfNotNull(data?.data) + (0 until (clip?.itemCount ?: 0)).map { clip!!.getItemAt(it).uri }
            return uris.distinct().mapNotNull { pathOf(appContext!!, it) }
        }

        private fun pathOf(context: Context, uri: Uri): String? {
            if (uri.scheme != ContentResolver.SCHEME_CONTENT) return uri.path
            return mediaStorePath(context, uri) ?: copyToCache(context, uri)
        }

        private fun mediaStorePath(context: Context, uri: Uri): String? = runCatching {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                val column = it.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && it.moveToFirst()) it.getString(column) else null
            }
        }.getOrNull()?.takeIf { it.isNotEmpty() }

        private fun copyToCache(context: Context, uri: Uri): String? {
            val resolver = context.contentResolver
            val input = resolver.openInputStream(uri) ?: return null
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri))
            val file = File.createTempFile("matisse", ext?.let { ".$it" }, context.cacheDir)
            input.use { i -> file.outputStream().use { i.copyTo(it) } }
            return file.absolutePath
        }
    }
}

class SelectionCreator internal constructor(private val matisse: Matisse, private val mimeTypes: Set<MimeType>) {
    private var maxSelectable = 1

    // The platform picker has no counters, orientation lock, thumbnail scale or media-type tabs,
    // and draws its own thumbnails, so these options are accepted and have no effect.
    fun countable(countable: Boolean) = this
    fun restrictOrientation(orientation: Int) = this
    fun thumbnailScale(scale: Float) = this
    fun showSingleMediaType(single: Boolean) = this
    fun imageEngine(engine: ImageEngine) = this

    fun maxSelectable(max: Int) = apply { maxSelectable = max }

    fun forResult(requestCode: Int) {
        val kinds = mimeTypes.map { it.mimeType.substringBefore('/') }.toSet()
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType(if (kinds.size == 1) "${kinds.first()}/*" else "*/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
        if (maxSelectable > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        matisse.start(intent, requestCode)
    }
}
