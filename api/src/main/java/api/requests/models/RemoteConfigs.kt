/*
 * Fetches remote settings as string pairs. The best server found gets a RemoteConfigRequest, and a
 * 200 reply decodes into a HashMap that is handed to onSuccess. Without a server, or on any other
 * status, onError runs instead.
 */
package api.requests.models

import api.ApiHelper
import config.Server
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.UiState

fun GetRemoteConfigs(token: String, onSuccess: (HashMap<String,String>) -> Unit, onError: (String) -> Unit) {
    val r = RemoteConfigRequest(token)
    val timeout = 10_000
    ApiHelper.findBestServer(false, 100) { server: Server? ->
        if (server == null) {
            onError("خطا در اتصال به سرور")
            // The early return keeps a null server from ever reaching the bridge.
            return@findBestServer
        }
        // The request is sent with the base Request serializer
        UiState.mmBridge.request(
            timeout,
            server,
            ApiHelper.json.encodeToString<Request>(r)
        ) { code: Int, data: String ->
            if (code == 200) {
                // A 200 body must be a flat JSON object of string values, or decoding throws.
                onSuccess(ApiHelper.json.decodeFromString<HashMap<String, String>>(data))
            } else {
                // Any non-200 reply clears the cached fastest server before reporting the error.
                ApiHelper.fastestServer = null
                onError(data)
            }
        }

    }
}
