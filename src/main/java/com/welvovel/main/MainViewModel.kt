/*
 * Exposes LiveData fields for the main screens. Each network method runs inside
 * BaseViewModel.launch, unwraps the response with apiData and assigns the result to its field.
 * getAdInfo is the exception and stores the flag in SettingsStore instead. getLocalFileList runs
 * synchronously, scanning VIDEOPATH into a flat list of title and video items and also publishing
 * the download history.
 */
package com.welvovel.main

import androidx.lifecycle.MutableLiveData
import com.welvovel.base.BaseApp
import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.bean.UpDateBean
import com.welvovel.base.bean.VIPInfoBean
import com.welvovel.base.bean.VideoBean
import com.welvovel.base.store.DownloadStore
import com.welvovel.base.store.SettingsStore
import com.welvovel.base.ui.BaseViewModel
import com.welvovel.base.util.APKVersionCodeUtils
import com.welvovel.main.download.HryMultiItem
import java.io.File

class MainViewModel: BaseViewModel() {
    var vipInfo:MutableLiveData<VIPInfoBean> = MutableLiveData()
    var mFiles:MutableLiveData<List<HryMultiItem>> = MutableLiveData()
    var mBeans:MutableLiveData<List<VideoBean>> = MutableLiveData()
    var isShowVip:MutableLiveData<Boolean> = MutableLiveData()
    var versionInfo:MutableLiveData<UpDateBean> = MutableLiveData()
    fun getVipIsShow(){
        launch({
             // Sends the installed version code so the server can answer per app version.
             isShowVip.value=RetrofitClient.apiService.VipIsShow(APKVersionCodeUtils.getVersionCode(BaseApp.instance)).apiData()
        })
    }
    fun getVipInfo(){
        launch({
            vipInfo.value=RetrofitClient.apiService.GetUserVipInfo().apiData()
        }, {  },)
    }
    fun getAdInfo(){
        launch({
            val hasAd = RetrofitClient.apiService.GetAdSwitch().apiData()
            SettingsStore.setShowAd(hasAd)
        }, {  },)
    }
    fun getLocalFileList(){
        // Example: a folder "2a" holding "clip.mp4" and "b.part.mp4" yields TITLE "2a", VIDEO
        // "clip", VIDEO "b", since only the text before the first dot is kept.
        val allFiles:MutableList<HryMultiItem> = ArrayList()
        val file_path = File(BaseApp.VIDEOPATH)
        if (file_path.exists()){
            // listFiles returns null on failure, and orEmpty turns that into an empty loop; group
            // order follows whatever order the file system returns.
            for (date_path in file_path.listFiles().orEmpty() ){
                // Entries not starting with "2" are skipped; a plain file starting with "2" still
                // adds a header, but its null listFiles adds no videos.
                if (date_path.name.startsWith("2")){
                    // A date folder header, then its videos named without extension
                    allFiles.add(HryMultiItem(HryMultiItem.ITEM_TITLE,date_path.name))
                    date_path.listFiles()?.let { fs->
                        fs.forEach {
                            allFiles.add(HryMultiItem(HryMultiItem.ITEM_VIDEO,it.name.split(".")[0]))
                        }
                    }

                }
            }
        }
        // Published even when the folder is missing, so observers then get an empty list;
        // assigning value requires the main thread.
        mFiles.value=allFiles
        mBeans.value=DownloadStore.getSearchHistory()
    }

    fun checkUpdate() {
        launch({
            // MainActivity observes this and compares version_number with the installed version
            // code.
            versionInfo.value=RetrofitClient.apiService.GetAppVersion().apiData()
        })
    }


}
