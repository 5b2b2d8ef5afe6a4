/*
 * Gives view models one shared way to run coroutines in viewModelScope and turn their failures
 * into state a screen can observe. launch wraps a block so that any exception other than
 * cancellation goes first to onError and then to the caller's error callback. onError either posts
 * a logged-out event on the bus or writes a message into toastStr. apiData turns a non-200
 * response into an ApiException so that it takes the same path. Activities observe toastStr and
 * submitting to show toasts and a progress dialog.
 */
package com.welvovel.base.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.JsonParseException
import com.welvovel.base.api.ApiException
import com.welvovel.base.api.ApiResponse
import com.welvovel.base.util.bus.USER_LOGIN_STATE_CHANGED
import com.jeremyliao.liveeventbus.LiveEventBus

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * ViewModel基类，在出现异常时提供基本的错误处理能力
 * @see onError 错误回调
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
open class BaseViewModel : ViewModel() {
    /**
     * 提交状态
     */
    val submitting = MutableLiveData<Boolean>()

    /**
     * 异常消息
     */
    val toastStr = MutableLiveData<String>()

    /**
     * 统一的登录状态变更错误码
     */
    var login_invalid_code = 0

    /**
     * 接口返回的数据，非成功码时抛出ApiException
     */
    protected fun <T> ApiResponse<T>.apiData(): T {
        // Only code 200 counts as success; a response with code 500 throws ApiException(500,
        // message), which inside launch ends up as that message in toastStr.
        if (code != 200) throw ApiException(code, message)
        return data
    }

    /**
     * 快捷创建一个协程
     * @param block 协程体
     * @param error 错误回调
     * @param cancel 取消回调
     */
    protected fun launch(
        block: suspend () -> Unit,
        error: (suspend (Exception) -> Unit)? = null,
        cancel: (suspend (Exception) -> Unit)? = null
    ): Job {
        return viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                // Coroutine cancellation is reported as this exception type, so a cancelled job
                // skips onError and shows no toast; only the cancel callback hears of it.
                if (e is CancellationException) {
                    cancel?.invoke(e)
                } else {
                    onError(e)
                    error?.invoke(e)
                }
            }
        }
    }

    /**
     * 快捷创建一个异步协程
     * @param block 协程体
     */
    protected fun <T> async(block: suspend () -> T): Deferred<T> = viewModelScope.async { block() }

    /**
     * 关闭协程
     * @param job 协程
     */
    protected fun cancelJob(job: Job?) {
        // Only a job that is still running is cancelled; a null or already finished job is left
        // alone.
        if (job != null && job.isActive && !(job.isCompleted || job.isCancelled)) {
            job.cancel()
        }
    }

    /**
     * 接口错误回调
     */
    private fun onError(e: Exception) {
        when (e) {
            is ApiException -> {
                // login_invalid_code starts at 0, so until it is set, only an ApiException
                // carrying code 0 is treated as a lost login rather than shown as a toast.
                if (e.code == login_invalid_code) {
                    // 登录态失效
                    LiveEventBus.get(USER_LOGIN_STATE_CHANGED, Boolean::class.javaObjectType).post(false)
                    onLoginInvalid()
                } else {
                    // Setting value needs the main thread, and viewModelScope runs on the main
                    // dispatcher, so the catch in launch meets that need.
                    toastStr.value = e.message
                }
            }
            is ConnectException   -> toastStr.value = "连接失败"
            is SocketTimeoutException -> toastStr.value = "连接超时"
            is JsonParseException -> toastStr.value = "数据错误"
            else                  -> toastStr.value = "服务器错误"
        }
    }

    /**
     * 登录态失效回调
     */
    protected fun onLoginInvalid() {

    }
}
