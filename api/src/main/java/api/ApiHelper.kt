/*
 * ApiHelper sends the app's backend requests through UiState.mmBridge to a server chosen by
 * pinging. Each request method builds a request model, asks findBestServer for a server allowed at
 * tier 100, and sends the model encoded with the shared Request serializer. A 200 reply is decoded
 * and passed to onSuccess; any other code goes to onError as raw text. The chosen server is cached
 * in fastestServer and reused until a non-200 reply clears it, so the next call pings again.
 * createWarpAccount is a composable that requests an account through the bridge only while none is
 * stored.
 */
package api

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import api.requests.models.CrashesRequest
import api.requests.models.EmailSignupRequest
import api.requests.models.EmailSignupResponse
import api.requests.models.GetInfoRequest
import api.requests.models.Info
import api.requests.models.NewSessionRequest
import api.requests.models.PackagesRequest
import api.requests.models.PackagesResponse
import api.requests.models.Request
import api.requests.models.Session
import api.requests.models.SigninRequest
import api.requests.models.SignupRequest
import config.Config
import config.Server
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.datetime.Clock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import unnamed.UiState

object ApiHelper {
    /**
     * ignoreUnknownKeys lets replies carry fields the models don't declare without the decode
     * failing.
     */
    val json = Json { ignoreUnknownKeys = true }

    val mutex = Mutex()
    /**
     * Cache shared by every request method: set by findBestServer on the first visible server to
     * answer a ping, and reset to null after a non-200 reply in all methods except sendRequest.
     */
    var fastestServer : Server? = null

    @Composable
    fun createWarpAccount(){
        // "{}" is the default when nothing is stored, so any other value means an account already
        // exists and no request is made.
        val currentAccount = Config.getStringState("warpAccount", "{}")
        if (currentAccount.value != "{}") return

        // Asked from an effect keyed on the state, so once while it stays composed, not on each
        // recomposition. Only a 200 reply replaces the stored account.
        LaunchedEffect(currentAccount) {
            UiState.mmBridge.call(60_000, { code: Int, re: String ->
                if (code==200){
                    currentAccount.value = re
                }
            },"warpSignup")
        }
    }

    fun sendCrashes(
        crashes: List<String>,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        val r = CrashesRequest(crashes)
        val timeout = 10_000

        // Tier 100 admits every configured server whose Tier is 100 or lower.
        findBestServer(tier = 100) { server ->
            if (server == null) {onError.invoke("خطا در اتصال به سرور"); return@findBestServer}
            UiState.mmBridge.request(timeout, server,json.encodeToString(Request.serializer(), r)) { code, data ->
                if (code == 200){
                    onSuccess(data)
                }else{
                    // Dropping the cached server makes the next call ping all eligible servers
                    // again instead of reusing this one.
                    fastestServer = null
                    onError(data)
                }
            }
        }
    }

    fun getInfo(token : String ,onSuccess: (Info) -> Unit, onError: (String) -> Unit) {
        val r = GetInfoRequest(token)
        val timeout = 10_000

        findBestServer(tier = 100) { server ->
            if (server == null) {onError.invoke("خطا در اتصال به سرور"); return@findBestServer}
            UiState.mmBridge.request(timeout, server,json.encodeToString(Request.serializer(), r)) { code, data ->
                if (code == 200){
                    onSuccess(json.decodeFromString<Info>(data))
                }else{
                    fastestServer = null
                    onError(data)
                }
            }
        }
    }

    fun signup(username:String,password:String,token:String,onSuccess: (Session) -> Unit,onError: (String) -> Unit) {
        val r = SignupRequest(username,password,token)
        val timeout = 10_000

        findBestServer(tier = 100) { server ->
            if (server == null) {onError.invoke("خطا در اتصال به سرور"); return@findBestServer}
            UiState.mmBridge.request(timeout, server,json.encodeToString(Request.serializer(), r)) { code, data ->
                if (code == 200){
                    val session = json.decodeFromString<Session>(data)
                    onSuccess(session)
                    // The flag is set after onSuccess returns, so code inside onSuccess still sees
                    // its earlier value.
                    Config.forceReload = true
                }else{
                    fastestServer = null
                    onError(data)
                }
            }
        }
    }

    /**
     * A 200 reply has two outcomes: if it carries a session, onSuccess gets the session; if it
     * carries only a msg, onSuccessMsg gets that text.
     */
    fun emailSignup(
        email:String,
        otp:String,
        verify:Boolean,
        onSuccess: (Session) -> Unit,
        onSuccessMsg: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        val r = EmailSignupRequest(email, otp, verify)
        val timeout = 10_000

        findBestServer(tier = 100) { server ->
            if (server == null) {
                try {
                    val ob = json.decodeFromString<EmailSignupResponse>("خطا در اتصال به سرور")
                    onError(ob.msg)
                }catch (e : Exception){onError.invoke("خطا در اتصال به سرور")}
                return@findBestServer
            }
            UiState.mmBridge.request(timeout, server,json.encodeToString(Request.serializer(), r)) { code, data ->
                if (code == 200){
                    val response = json.decodeFromString<EmailSignupResponse>(data)
                    val session = response.session
                    if (session != null) {
                        onSuccess(session)
                        Config.forceReload = true
                    } else {
                        onSuccessMsg.invoke(response.msg)
                    }
                }else{
                    fastestServer = null
                    try {
                        // The error body is first read as an EmailSignupResponse to pass on just
                        // its msg; if it isn't that shape, the raw reply text goes to onError
                        // instead.
                        val ob = json.decodeFromString<EmailSignupResponse>(data)
                        onError(ob.msg)
                    }catch (e : Exception){onError.invoke(data)}
                }
            }
        }
    }

    fun signin(username:String,password:String,token:String,onSuccess: (Session) -> Unit,onError: (String) -> Unit) {
        val r = SigninRequest(username,password,token)
        val timeout = 10_000

        findBestServer(tier = 100) { server ->
            if (server == null) {onError.invoke("خطا در اتصال به سرور"); return@findBestServer}
            UiState.mmBridge.request(timeout, server,json.encodeToString(Request.serializer(), r)) { code, data ->
                if (code == 200){
                    val session = json.decodeFromString<Session>(data)
                    onSuccess(session)
                    Config.forceReload = true
                }else{
                    fastestServer = null
                    onError(data)
                }
            }
        }
    }

    /**
     * Unlike signin and signup, a new session here does not set Config.forceReload.
     */
    fun newSession(fingerprint:String,os : String,onSuccess: (Session) -> Unit,onError: (String) -> Unit) {
        val r = NewSessionRequest(fingerprint,os)
        val timeout = 10_000

        findBestServer(tier = 100) { server ->
            if (server == null) {onError.invoke("خطا در اتصال به سرور"); return@findBestServer}
            UiState.mmBridge.request(timeout, server,json.encodeToString(Request.serializer(), r)) { code, data ->
                if (code == 200){
                    onSuccess(json.decodeFromString<Session>(data))
                }else{
                    fastestServer = null
                    onError(data)
                }
            }
        }
    }

    fun getPackages(onSuccess: (PackagesResponse) -> Unit,onError:(String)->Unit) {
        val r = PackagesRequest()
        val timeout = 10_000

        findBestServer(tier = 100) { server ->
            if (server == null) {onError.invoke("خطا در اتصال به سرور"); return@findBestServer}
            UiState.mmBridge.request(timeout, server,json.encodeToString(Request.serializer(), r)) {code,data->
                if (code == 200){
                    onSuccess(json.decodeFromString<PackagesResponse>(data))
                }else{
                    fastestServer = null
                    onError(data)
                }
            }
        }
    }

    // Pings every server allowed for the tier and reports the first visible one that answers, or null if none does.
    fun findBestServer(forceNew:Boolean = false,tier : Int,res : (Server?)->Unit){
        // Read once into a local so that the null check and the tier check both use the same
        // value, even if a failing request clears the field meanwhile.
        val fastest = fastestServer
        // The cache is used only when the requested tier reaches the cached server's Tier. For
        // example, with a cached Tier 50 server, tier 100 reuses it but tier 10 pings again.
        // forceNew always pings.
        if (!forceNew && fastest!=null && tier>=fastest.Tier){
            res(fastest)
            return
        }
        // With servers of Tier 10, 50 and 200 and tier 100, only the first two are pinged.
        val servers = Config.servers.filter { tier >= it.Tier }
        if (servers.isEmpty()) {
            res(null)
            return
        }
        // returned and loaded are shared by all the ping callbacks and are changed only while mtx
        // is held, so res fires once even when replies overlap.
        var returned = false
        var loaded = 0
        val size = servers.size
        val mtx = Mutex()
        servers.forEach { server ->
            ping(server){time->
                runBlocking {
                    mtx.lock()
                    // A ping reports -1 on failure, so only a positive time counts. A hidden
                    // server that answers still counts toward loaded but is never chosen.
                    if (time > 0 && !returned && !server.Hidden) {
                        returned = true
                        fastestServer = server
                        res(fastestServer)
                    }
                    loaded++
                    if (loaded == size && !returned) {
                        returned = true
                        res(null)
                    }
                    mtx.unlock()
                }
            }
        }
    }

    fun ping(s:Server,res:(Long)->Unit){
        // The request carries the server as JSON plus the current epoch milliseconds as text. A
        // 200 reply's data is parsed as a Long time.
        UiState.mmBridge.call(5_000, { code, data ->
            if (code == 200){
                res(data.toLong())
            }else{
                res(-1)
            }
        }, "ping", json.encodeToString(Server.serializer(), s), Clock.System.now().toEpochMilliseconds().toString())
    }

    /**
     * A generic form of the request methods above: reified T lets the reply be decoded to the
     * caller's type, and a failure also clears fastestServer.
     */
    inline fun <reified T> requestToBestServer(timeout : Int,req : Request,noinline onSuccess: (T) -> Unit, noinline onError: (String) -> Unit){
        findBestServer(tier = 100) { server ->
            if (server == null) {onError.invoke("خطا در اتصال به سرور"); return@findBestServer}
            UiState.mmBridge.request(timeout, server,json.encodeToString(Request.serializer(), req)) { code, data ->
                if (code == 200){
                    // String is passed through unchanged because decodeFromString<String> would
                    // expect a quoted JSON string literal, not plain reply text.
                    if (T::class == String::class){
                        onSuccess(data as T)
                    }else {
                        onSuccess(json.decodeFromString<T>(data))
                    }
                }else{
                    fastestServer = null
                    onError(data)
                }
            }
        }
    }

    /**
     * Sends to the given server directly, with no ping or cache. A non-200 reply here leaves
     * fastestServer untouched.
     */
    inline fun <reified T> sendRequest(timeout : Int,req : Request,server : Server,noinline onSuccess: (T) -> Unit, noinline onError: (String) -> Unit){
        UiState.mmBridge.request(timeout, server,json.encodeToString(Request.serializer(), req)) { code, data ->
            if (code == 200){
                if (T::class == String::class){
                    onSuccess(data as T)
                }else {
                    onSuccess(json.decodeFromString<T>(data))
                }
            }else{
                onError(data)
            }
        }
    }
}
