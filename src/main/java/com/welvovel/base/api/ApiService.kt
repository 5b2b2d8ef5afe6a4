/*
 * Declares the Retrofit endpoints as suspend functions whose bodies Gson parses into the return
 * type. Paths without a leading slash resolve against the base URL the client is built with.
 * download is the exception: it takes a full address through @Url.
 */
package com.welvovel.base.api

import com.welvovel.base.LoginBean
import com.welvovel.base.bean.AuthorBean
import com.welvovel.base.bean.PayBean
import com.welvovel.base.bean.PayKnownBean
import com.welvovel.base.bean.PriceResponse
import com.welvovel.base.bean.UpDateBean
import com.welvovel.base.bean.VIPInfoBean
import com.welvovel.base.bean.VideoBean
import com.welvovel.base.bean.WechatTokenBean
import com.welvovel.base.bean.WechatUserBean
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The app server's calls; every answer but WeChat's user info comes wrapped in an ApiResponse.
 */
interface ApiService {
    @POST("api/user/logoff")
    suspend fun LogOffUser(): ApiResponse<Boolean>

    @GET("api/product/list")
    suspend fun GetProductList(): ApiResponse<PriceResponse>

    @POST("api/pay/index")
    suspend fun payIndex(@Body param: RequestBody): ApiResponse<PayBean>

    @GET("api/pay/known")
    suspend fun GetAboutConent(): ApiResponse<PayKnownBean>

    /**
     * The caller's versionCode is sent as the version_code query parameter.
     */
    @GET("api/vip/show")
    suspend fun VipIsShow(@Query("version_code") versionCode: Int): ApiResponse<Boolean>

    @GET("api/vip/info")
    suspend fun GetUserVipInfo(): ApiResponse<VIPInfoBean>

    @GET("api/ad/switch")
    suspend fun GetAdSwitch(): ApiResponse<Boolean>

    @GET("api/app/version")
    suspend fun GetAppVersion(): ApiResponse<UpDateBean>

    @GET("api/wechat/token")
    suspend fun getWeChatToken(@Query("code") code: String): ApiResponse<WechatTokenBean>

    /**
     * This relative path resolves against the same base URL as the app's own calls. Its JSON is
     * parsed straight into WechatUserBean.
     */
    @GET("sns/userinfo")
    suspend fun getWeChatInfo(@Query("access_token") access_token: String, @Query("openid") openid: String): WechatUserBean

    /**
     * The caller builds the request body, so its content type and fields are set outside this
     * interface.
     */
    @POST("api/user/login")
    suspend fun login(@Body body: RequestBody): ApiResponse<LoginBean>

    @GET("api/video/parse")
    suspend fun GetVideoInfo(@Query("text") text: String): ApiResponse<VideoBean>

    @GET("api/author/info")
    suspend fun GetAuthorInfo(@Query("text") text: String): ApiResponse<AuthorBean>

    @GET("api/author/videos")
    suspend fun GetAuthorVideos(@Query("uid") uid: String, @Query("page") page: Int): ApiResponse<List<VideoBean>>

    @Streaming
    @GET
    suspend fun download(@Url url: String): ResponseBody
}
