// Stands in for the app's API server (the real one can't be had): it answers every call in
// com.welvovel.base.api.ApiService from its own data (data/data.json and the files beside it).
// Sign-in (WeChat token, user info, login) and billing are plain stand-ins: tokens are random,
// orders stay unpaid, and paying never makes anyone VIP; VIP state changes only through setVip(),
// a test's own call. State (accounts, tokens, VIP, downloads) is in memory.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private const val LOGIN_INVALID = "登录已失效，请重新登录"
private const val PAGE_SIZE = 2
private val LINK = Regex("""https?://[A-Za-z0-9\-._~:/?#\[\]@!$&'()*+,;=%]+""")

/** An error answered as {"code":code,"message":message,"data":null}; code 0 = login invalid. */
private class Fail(val code: Int, message: String) : Exception(message)

private class Account(val id: String, val openid: String, var nickname: String = "", var headimgurl: String = "")

private class Req(val ex: HttpExchange, val q: Map<String, String>) {
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)?.trim()?.takeIf { it.isNotEmpty() }
    /** Who is asking: the user-id header once logged in, else the device-id header. */
    val key: String? get() = header("user-id") ?: header("device-id")
    val body: JsonObject by lazy {
        try {
            JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            throw Fail(400, "请求参数错误")
        }
    }
}

private fun JsonObject.str(name: String): String =
    get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

private fun obj(vararg fields: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((k, v) in fields) when (v) {
        null -> add(k, JsonNull.INSTANCE)
        is JsonElement -> add(k, v)
        is Boolean -> addProperty(k, v)
        is Number -> addProperty(k, v)
        else -> addProperty(k, v.toString())
    }
}

private fun hex(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02x", it) }
private fun sha256(s: String): String = hex(MessageDigest.getInstance("SHA-256").digest(s.toByteArray(Charsets.UTF_8)))
private val random = SecureRandom()
private fun randomHex(n: Int): String = hex(ByteArray(n).also { random.nextBytes(it) })

/** Link identity for matching: no scheme, query, fragment or trailing slash. */
private fun norm(url: String): String = url.substringAfter("://").substringBefore('?').substringBefore('#').trimEnd('/')

class StubServer(private val dataDir: File = File("stubs/server/data")) {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val data: JsonObject = JsonParser.parseString(File(dataDir, "data.json").readText(Charsets.UTF_8)).asJsonObject
    private val lock = Any()
    private val tokens = HashMap<String, String>()          // access_token -> openid
    private val accounts = HashMap<String, Account>()       // openid -> account
    private val vip = HashMap<String, Boolean>()            // user-id (or device-id) -> VIP
    private val downloads = HashMap<String, Int>()          // user-id (or device-id) -> .mp4 downloads
    private var nextUserId = 10001
    private var orderSeq = 0
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val baseUrl: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}/"

    fun start(port: Int = 0): StubServer {
        check(server == null) { "already started" }
        val p = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.executor = p
        s.start()
        server = s
        pool = p
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    fun setVip(userId: String, vip: Boolean) = synchronized(lock) { this.vip[userId] = vip }

    /** Test-only: whether the VIP row is shown. */
    fun setVipShow(show: Boolean) = synchronized(lock) { data.addProperty("vip_show", show) }

    /** Test-only: the version_number the server announces. */
    fun setVersion(number: Int) = synchronized(lock) { data.getAsJsonObject("app_version").addProperty("version_number", number) }

    private val routes: Map<String, (Req) -> JsonElement> = mapOf(
        "GET api/product/list" to { _ -> obj("menu" to data["products"], "coupon" to data["coupon"]) },
        "POST api/pay/index" to ::pay,
        "GET api/pay/known" to { _ -> data["pay_known"] },
        "GET api/vip/show" to { _ -> data["vip_show"] },
        "GET api/vip/info" to ::vipInfo,
        "GET api/ad/switch" to { _ -> data["ad_switch"] },
        "GET api/app/version" to { _ ->
            data.getAsJsonObject("app_version").deepCopy().also { it.addProperty("download_url", fileUrl(it.str("download_url"))) }
        },
        "GET api/wechat/token" to ::wechatToken,
        "POST api/user/login" to ::login,
        "POST api/user/logoff" to ::logoff,
        "GET api/video/parse" to { r -> videoJson(videos().firstOrNull { norm(it.str("url")) == norm(link(r)) } ?: throw Fail(400, "解析失败，请检查链接")) },
        "GET api/author/info" to { r -> authorJson(authors().firstOrNull { norm(it.str("url")) == norm(link(r)) } ?: throw Fail(400, "解析失败，请检查链接")) },
        "GET api/author/videos" to ::authorVideos
    )

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.removePrefix("/")
            val req = Req(ex, query(ex.requestURI.rawQuery))
            val get = ex.requestMethod == "GET"
            when {
                get && path.startsWith("files/") -> serveFile(ex, path.removePrefix("files/"), req.key)
                get && path == "sns/userinfo" -> {
                    val user = wechatUser(req.q["access_token"], req.q["openid"])
                    if (user == null) sendJson(ex, 401, obj("errcode" to 40001, "errmsg" to "invalid credential"))
                    else sendJson(ex, 200, user)
                }
                else -> {
                    val route = routes["${ex.requestMethod} $path"]
                    if (route == null) {
                        val known = routes.keys.any { it.substringAfter(' ') == path } || path == "sns/userinfo"
                        send(ex, if (known) 405 else 404, "text/plain; charset=utf-8", (if (known) "method not allowed" else "not found").toByteArray())
                    } else {
                        val answer = try {
                            obj("code" to 200, "message" to "ok", "data" to synchronized(lock) { route(req) })
                        } catch (f: Fail) {
                            obj("code" to f.code, "message" to f.message, "data" to null)
                        }
                        sendJson(ex, 200, answer)
                    }
                }
            }
        } catch (e: Exception) {
            try { send(ex, 500, "text/plain; charset=utf-8", e.toString().toByteArray()) } catch (ignored: Exception) {}
        } finally {
            ex.close()
        }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    private fun sendJson(ex: HttpExchange, status: Int, json: JsonElement) =
        send(ex, status, "application/json; charset=utf-8", gson.toJson(json).toByteArray(Charsets.UTF_8))

    private fun serveFile(ex: HttpExchange, name: String, key: String?) {
        val root = dataDir.canonicalFile
        val file = File(root, name).canonicalFile
        if (name.isEmpty() || file.parentFile != root || !file.isFile) {
            return send(ex, 404, "text/plain; charset=utf-8", "not found".toByteArray())
        }
        val bytes = file.readBytes()
        val ext = file.name.substringAfterLast('.', "").lowercase()
        if (ext == "mp4" && key != null) synchronized(lock) { downloads[key] = (downloads[key] ?: 0) + 1 }
        val type = when (ext) {
            "mp4" -> "video/mp4"
            "png" -> "image/png"
            "apk" -> "application/vnd.android.package-archive"
            "json" -> "application/json; charset=utf-8"
            else -> "application/octet-stream"
        }
        send(ex, 200, type, bytes)
    }

    private fun fileUrl(name: String): String =
        if (name.startsWith("http://") || name.startsWith("https://")) name else baseUrl + "files/" + name

    private fun products() = data.getAsJsonArray("products").map { it.asJsonObject }
    private fun videos() = data.getAsJsonArray("videos").map { it.asJsonObject }
    private fun authors() = data.getAsJsonArray("authors").map { it.asJsonObject }

    /** The first http(s) link in the share text of ?text=. */
    private fun link(r: Req): String =
        LINK.find(r.q["text"].orEmpty())?.value?.trimEnd('.', ',', ';', ':', '!', '?', ')', '\'')
            ?: throw Fail(400, "请输入正确的链接")

    private fun videoJson(v: JsonObject): JsonObject = v.deepCopy().also {
        val info = it.getAsJsonObject("video_info")
        info.addProperty("video_url", fileUrl(info.str("video_url")))
        info.addProperty("cover", fileUrl(info.str("cover")))
    }

    private fun authorJson(a: JsonObject): JsonObject = a.deepCopy().also {
        it.remove("video_ids")
        val info = it.getAsJsonObject("author")
        info.addProperty("avatar", fileUrl(info.str("avatar")))
    }

    private fun authorVideos(r: Req): JsonElement {
        val author = authors().firstOrNull { it.getAsJsonObject("author").str("uid") == r.q["uid"] }
            ?: throw Fail(400, "作者不存在")
        val page = r.q["page"]?.let { it.toIntOrNull() ?: throw Fail(400, "页码错误") } ?: 1
        if (page < 1) throw Fail(400, "页码错误")
        val all = author.getAsJsonArray("video_ids").mapNotNull { id -> videos().firstOrNull { it.str("id") == id.asString } }
        val from = (page - 1).toLong() * PAGE_SIZE
        val list = JsonArray()
        if (from < all.size) all.drop(from.toInt()).take(PAGE_SIZE).forEach { list.add(videoJson(it)) }
        return list
    }

    private fun pay(r: Req): JsonElement {
        val productId = r.body.str("product_id")
        if (products().none { it.str("product_id") == productId }) throw Fail(400, "商品不存在")
        val orderNo = SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + String.format("%04d", ++orderSeq)
        val fields = linkedMapOf(
            "appId" to "wxstub0000000000", "mchId" to "1900000000", "productId" to productId,
            "partnerId" to "1900000000", "prepay_id" to "wx_stub_prepay_$orderNo", "order_no" to orderNo,
            "nonceStr" to randomHex(16), "timeStamp" to (System.currentTimeMillis() / 1000).toString()
        )
        fields["paySign"] = sha256(fields.entries.joinToString("&") { "${it.key}=${it.value}" }).uppercase()
        return gson.toJsonTree(fields)
    }

    private fun vipInfo(r: Req): JsonElement {
        val key = r.key ?: throw Fail(0, LOGIN_INVALID)
        return data.getAsJsonObject("vip_defaults").deepCopy().also {
            it.addProperty("isUserVip", vip[key] == true)
            it.add("free_video_count", data["free_video_count"])
            it.addProperty("video_count", downloads[key] ?: 0)
        }
    }

    private fun wechatToken(r: Req): JsonElement {
        val code = r.q["code"].orEmpty().trim()
        if (code.isEmpty()) throw Fail(400, "微信授权失败，请重试")
        val token = randomHex(32)
        val openid = "o" + sha256("openid:$code").take(27)
        tokens[token] = openid
        return obj("access_token" to token, "openid" to openid)
    }

    private fun wechatUser(token: String?, openid: String?): JsonObject? = synchronized(lock) {
        // Tokens here never expire, so one stays accepted for as long as this object lives,
        // whereas WeChat's OAuth access tokens expire after a set time.
        if (openid == null || token == null || tokens[token] != openid) return null
        // Every profile field is fixed or derived from the openid (sex 1, the same city and
        // province, a nickname ending in the openid's last four characters, the served cover.png
        // as avatar, a unionid hashed from the openid), unlike WeChat's sns/userinfo, which
        // returns the signed-in user's own profile; the lang query parameter WeChat accepts is
        // ignored here.
        obj(
            "openid" to openid, "nickname" to "微信用户" + openid.takeLast(4), "sex" to 1, "language" to "zh_CN",
            "city" to "深圳", "province" to "广东", "headimgurl" to fileUrl("cover.png"),
            "unionid" to "u" + sha256("unionid:$openid").take(27)
        )
    }

    private fun login(r: Req): JsonElement {
        val openid = r.body.str("openid")
        if (openid.isEmpty() || tokens[r.body.str("access_token")] != openid) throw Fail(400, "登录失败，请重新授权")
        val account = accounts.getOrPut(openid) { Account((nextUserId++).toString(), openid) }
        r.body.str("nickname").takeIf { it.isNotEmpty() }?.let { account.nickname = it }
        r.body.str("headimgurl").takeIf { it.isNotEmpty() }?.let { account.headimgurl = it }
        return obj("info" to obj("id" to account.id, "nickname" to account.nickname, "headimgurl" to account.headimgurl))
    }

    private fun logoff(r: Req): JsonElement {
        val id = r.header("user-id")
        val account = accounts.values.firstOrNull { it.id == id } ?: throw Fail(0, LOGIN_INVALID)
        accounts.remove(account.openid)
        return JsonPrimitive(true)
    }
}

/** Starts the server by hand: args[0] = port (default 8800), args[1] = data directory. */
fun main(args: Array<String>) {
    val server = StubServer(File(args.getOrNull(1) ?: "stubs/server/data")).start(args.getOrNull(0)?.toInt() ?: 8800)
    println(server.baseUrl)
}
