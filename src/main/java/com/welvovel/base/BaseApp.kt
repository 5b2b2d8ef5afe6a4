package com.welvovel.base

import android.app.Application
import android.os.Build
import android.provider.Settings
import com.welvovel.base.util.getSpValue
import com.welvovel.base.util.putSpValue
import java.io.File
import java.util.UUID

open class BaseApp : Application() {
    companion object {
        /**
         * Set in onCreate. Anything that reads it, including the stores and helpers, must run
         * after the Application is created.
         */
        lateinit var instance: BaseApp
        var deviceid = ""
        var deviceinfo = ""
        var devicebrand = ""

        /**
         * Folder of saved and processed videos; saved videos sit in date folders below it.
         */
        var VIDEOPATH = ""
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // A device without ANDROID_ID keeps a generated id instead.
        deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            ?: getSpValue(this, "deviceid", UUID.randomUUID().toString()).also { putSpValue(this, "deviceid", it) }
        deviceinfo = Build.MODEL
        devicebrand = Build.BRAND
        // Falls back to internal storage when no external files dir is available. The folder
        // itself is not created here.
        VIDEOPATH = File(getExternalFilesDir(null) ?: filesDir, "video").absolutePath
    }
}
