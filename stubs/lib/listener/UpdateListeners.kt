// Stand-in for UpdateAppUtils: listeners for the package download and its signature check.
package listener

interface Md5CheckResultListener {
    fun onResult(result: Boolean)
}

interface UpdateDownloadListener {
    fun onStart()
    fun onDownload(progress: Int)
    fun onFinish()
    fun onError(e: Throwable)
}
