/*
 * Reads the app's own version code and version name through PackageManager. If the package lookup
 * throws NameNotFoundException, the stack trace is printed and the default is returned: 0 for the
 * code and an empty string for the name.
 */
package com.welvovel.base.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * 获取版本号工具类
 */
object APKVersionCodeUtils {

    fun getVersionCode(mContext: Context): Int {
        var versionCode = 0
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = mContext.packageManager.getPackageInfo(mContext.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    //获取到版本名称
    fun getVerName(context: Context): String {
        var verName = ""
        try {
            verName = context.packageManager.getPackageInfo(
                context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return verName
    }

}
