/*
 * Builds exchange requests, sends them to a chosen server and decodes the replies into Exchange
 * objects. Each helper builds a request, gets a server from ApiHelper.findBestServer and sends the
 * JSON request over UiState.mmBridge with a 10000 timeout. A 200 reply is decoded and passed to
 * onSuccess. Any other code clears ApiHelper.fastestServer and passes the raw body to onError.
 */
package api.requests.models

import api.ApiHelper
import config.Config
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.UiState

@Serializable
data class Exchange(val id: Int) {
    /**
     * kotlinx.serialization still reads these body properties from JSON, using the defaults for
     * absent keys; private set stops outside code from changing them.
     */
    var user_id = 0
        private set
    var coin_price = 0
        private set
    val coin = ""
    val coin_fa = ""
    val min_amount = "0.0"
    var exchange_amount = 0
        private set
    val target_wallet = ""
    val created_at = ""
    val expires_at = ""
    val desc = ""
    val title = ""
    val sub_title = ""
    val page_sub_title = ""
    val link = ""
    val links = ArrayList<Link>()
    val link_title = ""
    val extra = HashMap<String, String>()
    var completed = 0
        private set
    var expired = 0
        private set
    var remaining_time = 0
        private set
}

/**
 * The callbacks are noinline because they are captured by the asynchronous server and response
 * lambdas rather than run inline.
 */
public inline fun NewExchange(token: String, amount: String, action: String, noinline onSuccess: (body: Exchange) -> Unit, noinline onError: (err: String) -> Unit) {
    // Text that is not an integer, such as "1.5" or "", becomes 0 before scaling, so "3" is sent
    // as 3000 and "abc" as 0.
    val r = NewExchangeRequest(token, try { amount.toInt() } catch (e: Exception) { 0 } * 1000, action)
    val timeout = 10000

    ApiHelper.findBestServer(forceNew = false, tier = 100,) {
        // A null server means none was found; onError gets a fixed message and nothing is sent.
        if (it == null) {
            onError("خطا در اتصال به سرور")
            return@findBestServer
        }

        UiState.mmBridge.request(
            timeout = timeout,
            server = it,
            req = ApiHelper.json.encodeToString<Request>(r)
        ) { code, data ->
            if (code == 200) {
                // A 200 body that does not match Exchange makes decodeFromString throw, and
                // nothing here catches it.
                onSuccess(ApiHelper.json.decodeFromString<Exchange>(data))
            } else {
                // The cached server is cleared before onError runs.
                ApiHelper.fastestServer = null
                onError(data)
            }
        }
    }
}

public inline fun Exchanges(token: String, noinline onSuccess: (body: ExchangesResponse) -> Unit, noinline onError: (err: String) -> Unit) {
    val r = ExchangesRequest(token)
    val timeout = 10000

    ApiHelper.findBestServer(forceNew = false, tier = 100,) {
        if (it == null) {
            onError("خطا در اتصال به سرور")
            return@findBestServer
        }

        UiState.mmBridge.request(
            timeout = timeout,
            server = it,
            req = ApiHelper.json.encodeToString<Request>(r)
        ) { code, data ->
            if (code == 200) {
                onSuccess(ApiHelper.json.decodeFromString<ExchangesResponse>(data))
                // The flag is set only after onSuccess returns, so the callback still sees its
                // earlier value.
                Config.forceReload = true
            } else {
                ApiHelper.fastestServer = null
                onError(data)
            }
        }
    }
}

/**
 * Shares the class name; a single Int argument resolves to the constructor, while token and id
 * resolve to this request.
 */
public inline fun Exchange(token: String, id: Int, noinline onSuccess: (body: Exchange) -> Unit, noinline onError: (err: String) -> Unit) {
    val r = ExchangeRequest(token, id)
    val timeout = 10000

    ApiHelper.findBestServer(forceNew = false, tier = 100,) {
        if (it == null) {
            onError("خطا در اتصال به سرور")
            return@findBestServer
        }

        UiState.mmBridge.request(
            timeout = timeout,
            server = it,
            req = ApiHelper.json.encodeToString<Request>(r)
        ) { code, data ->
            if (code == 200) {
                onSuccess(ApiHelper.json.decodeFromString<Exchange>(data))
                Config.forceReload = true
            } else {
                ApiHelper.fastestServer = null
                onError(data)
            }
        }
    }
}

public inline fun CancelExchange(token: String, id: Int, noinline onSuccess: (body: Exchange) -> Unit, noinline onError: (err: String) -> Unit) {
    val r = CancelExchangeRequest(token, id)
    val timeout = 10000

    ApiHelper.findBestServer(forceNew = false, tier = 100,) {
        if (it == null) {
            onError("خطا در اتصال به سرور")
            return@findBestServer
        }

        UiState.mmBridge.request(
            timeout = timeout,
            server = it,
            req = ApiHelper.json.encodeToString<Request>(r)
        ) { code, data ->
            if (code == 200) {
                onSuccess(ApiHelper.json.decodeFromString<Exchange>(data))
            } else {
                ApiHelper.fastestServer = null
                onError(data)
            }
        }
    }
}
