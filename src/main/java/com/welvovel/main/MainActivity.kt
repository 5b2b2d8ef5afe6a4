/*
 * Hosts the bottom navigation tied to the nav host fragment, asks for storage and audio
 * permissions, and on start asks the view model for the ad switch and the latest app version. When
 * versionInfo arrives with a version number above the installed version code, upDate configures
 * UpdateAppUtils and starts the update, and its MD5 and download callbacks report the outcome
 * through toasts.
 */
package com.welvovel.main

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.baidu.mobstat.StatService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvovel.base.bean.UpDateBean
import com.welvovel.base.ui.BaseVmActivity
import com.welvovel.base.util.APKVersionCodeUtils
import com.welvovel.base.util.ToastUtil
import android.util.Log
import listener.Md5CheckResultListener
import listener.UpdateDownloadListener
import model.UiConfig
import model.UpdateConfig
import update.UpdateAppUtils

class MainActivity: BaseVmActivity<MainViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getLightMode(): Boolean {
        return true
    }

    override fun viewModelClass(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    override fun initView() {
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        // A null tint list keeps each menu icon's own colors instead of recoloring them by
        // selection state.
        navView.itemIconTintList = null
        // Selecting a tab navigates the nav host, and destination changes in turn update the
        // selected tab.
        navView.setupWithNavController(findNavController(R.id.nav_host_fragment))
        requestPower()

    }
    fun requestPower(){
        // If either permission is missing, both are requested together with request code 1; when
        // both are already granted nothing is asked.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
            ||ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO),1)
        }
    }

    override fun observe() {
        super.observe()

        // Bound to this activity's lifecycle, so values arrive only while it is active; for
        // example, a server version_number of 12 against an installed code of 11 prompts an
        // update, while 11 against 11 does nothing.
        mViewModel.versionInfo.observe(this, Observer<UpDateBean> {
            if (it.version_number>APKVersionCodeUtils.getVersionCode(this)){
                upDate(it.version_remark,it.version_title,it.download_url,it.is_must)
            }
        })

    }

    override fun initData() {
        // Both view model calls are asynchronous; only checkUpdate feeds back here, through
        // versionInfo observed in observe.
        StatService.start(this)
        mViewModel.getAdInfo()
        mViewModel.checkUpdate()

    }
    /**
     * Builds a fresh UiConfig and UpdateConfig on each call; force comes straight from the
     * server's is_must flag.
     */
    fun upDate(content:String,title:String,url:String,force:Boolean){
        val uiConfig= UiConfig()
        uiConfig.uiType="PLENTIFUL"
        val config = UpdateConfig()
        config.force=force
        // Wi-Fi checking, MD5 verification and a download notification are all switched on, and
        // the notification uses the app logo.
        config.checkWifi=true
        config.needCheckMd5=true
        config.showNotification=true
        config.downloadBy=257

        config.alwaysShowDownLoadDialog=true
        config.notifyImgRes=R.mipmap.app_logo
        //自动更新相关
        //这里是apk的下载地址
        UpdateAppUtils
            .getInstance()
            .apkUrl(url)
            .updateTitle(title)
            .updateContent(content)
            .updateConfig(config)
            .uiConfig(uiConfig)
            .setMd5CheckResultListener(object : Md5CheckResultListener {
                // Either result is logged, but only a failed check shows a toast.
                override fun onResult(result: Boolean) {
                    Log.e("fhxx", "md5对应$result")
                    if (!result) {
                        ToastUtil.show("md5校验错误！")
                    }
                }
            })
            .setUpdateDownloadListener(object : UpdateDownloadListener {
                // Start and progress events are left empty, so only finish and error give feedback
                // to the user.
                override fun onStart() {
                }

                override fun onDownload(progress: Int) {
                }

                override fun onFinish() {
                    ToastUtil.show("下载完成。")
                }

                override fun onError(e: Throwable) {
                    // If the throwable has no message, string concatenation shows the text "null"
                    // in the toast.
                    ToastUtil.show("下载错误。错误信息：" + e.message)
                }
            })
            .update()
    }
}
