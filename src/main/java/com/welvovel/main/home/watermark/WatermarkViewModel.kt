/*
 * Resolves a share link to one video, or an author link to a paged list of that author's videos,
 * and saves a chosen video locally. Each call runs inside BaseViewModel's launch, passes responses
 * through apiData and posts results to LiveData. The paging state mAuthor and mPage changes only
 * after a page arrives, and loadMore does nothing before the first author load succeeds. Saving
 * first refetches VIP info to check the free quota.
 */
package com.welvovel.main.home.watermark

import androidx.lifecycle.MutableLiveData
import com.welvovel.base.BaseApp
import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.bean.AuthorBean
import com.welvovel.base.bean.VIPInfoBean
import com.welvovel.base.bean.VideoBean
import com.welvovel.base.store.DownloadStore
import com.welvovel.base.ui.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WatermarkViewModel : BaseViewModel() {
    /**
     * 0: a single video from a share link; otherwise the videos of an author.
     */
    var mType = 0
    val videoInfo = MutableLiveData<VideoBean>()
    val videoList = MutableLiveData<List<VideoBean>>()
    val loadMoreEnable = MutableLiveData<Boolean>()
    val mVipInfo = MutableLiveData<VIPInfoBean>()

    /**
     * Posted with the video that was not saved because the free quota is used up.
     */
    val mAdVideo = MutableLiveData<VideoBean>()

    private var mAuthor: AuthorBean? = null
    private var mPage = 1

    fun getURL(text: String) {
        launch({
            videoInfo.value = RetrofitClient.apiService.GetVideoInfo(text).apiData()
        })
    }

    fun getAuthorInfo(text: String) {
        launch({
            val author = RetrofitClient.apiService.GetAuthorInfo(text).apiData()
            // The first page is fetched before mAuthor and mPage change, so a failed request
            // leaves the earlier paging state in place.
            val list = RetrofitClient.apiService.GetAuthorVideos(author.author.uid, 1).apiData()
            mAuthor = author
            mPage = 1
            showList(list)
        })
    }

    fun loadMore() {
        val author = mAuthor ?: return
        launch({
            val list = RetrofitClient.apiService.GetAuthorVideos(author.author.uid, mPage + 1).apiData()
            // mPage advances only after the next page arrives, so a failed load can be retried for
            // the same page.
            mPage++
            showList(videoList.value.orEmpty() + list)
        })
    }

    /**
     * More pages exist while fewer videos than the author's works are listed.
     */
    private fun showList(list: List<VideoBean>) {
        videoList.value = list
        // Example: with works 25 and two pages of 10 listed, 20 < 25 keeps load-more on. Both
        // callers set mAuthor before calling this.
        loadMoreEnable.value = list.size < mAuthor!!.author.works
    }

    fun getVipInfo() {
        launch({
            mVipInfo.value = RetrofitClient.apiService.GetUserVipInfo().apiData()
        })
    }

    /**
     * Saves the video into BaseApp.VIDEOPATH/<date>/<id>.mp4 and records it for the download list,
     * unless the free quota is used up and the user is no VIP.
     */
    fun saveVideo(bean: VideoBean?) {
        // A null bean ends the call before any request is made.
        bean ?: return
        launch({
            submitting.value = true
            val vipInfo = RetrofitClient.apiService.GetUserVipInfo().apiData()
            mVipInfo.value = vipInfo
            // Example: a non-VIP with video_count 3 and free_video_count 3 gives 3 >= 3. The bean
            // then goes to mAdVideo and nothing downloads.
            if (!vipInfo.isUserVip && vipInfo.video_count >= vipInfo.free_video_count) {
                submitting.value = false
                mAdVideo.value = bean
                return@launch
            }
            // The folder is today's date in yyyy-MM-dd format. Saving the same id twice on one day
            // overwrites the earlier file.
            val dir = File(BaseApp.VIDEOPATH, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
            val file = File(dir, "${bean.id}.mp4")
            val body = RetrofitClient.apiService.download(bean.video_info.video_url)
            // Folder creation and the byte copy run on the IO dispatcher, and both streams are
            // closed by use.
            withContext(Dispatchers.IO) {
                dir.mkdirs()
                body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            }
            // localUrl is set before the record is stored, so the download list holds the local
            // path.
            bean.localUrl = file.absolutePath
            DownloadStore.addSearchHistory(bean)
            // The count is raised locally rather than refetched, so observers see this save
            // counted at once.
            vipInfo.video_count++
            mVipInfo.value = vipInfo
            submitting.value = false
            toastStr.value = "已保存到下载管理"
        }, {
            submitting.value = false
        })
    }
}
