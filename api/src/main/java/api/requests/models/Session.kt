/*
 * Holds a serializable session record and sends a session search to a found server, reporting the
 * reply through callbacks.
 */
package api.requests.models

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable
import api.ApiHelper
import unnamed.UiState

@Serializable
class Session (
    val id: Int,
    val fingerprint: String = "",
    val os: String = ""
) {
    /**
     * EncodeDefault keeps these fields in the JSON even while they hold their defaults.
     */
    @EncodeDefault var user_id: Int = 0
    @EncodeDefault var token: String = ""
    @EncodeDefault var name: String = ""
    @EncodeDefault var username: String? = null
    @EncodeDefault var email: String? = null
}

fun SearchSession(
    token: String,
    id: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
) {
    val r = SearchSessionRequest(token, id)
    val timeout = 10_000
    // The server arrives in a callback; a null server sends nothing and passes a fixed message to
    // onError.
    ApiHelper.findBestServer(false, 100) { server ->
        if (server == null) {
            onError.invoke("خطا در اتصال به سرور")
        } else {
            UiState.mmBridge.request(timeout, server, ApiHelper.json.encodeToString(Request.serializer(), r)) { code, it ->
                if (code == 200) {
                    onSuccess(it)
                } else {
                    // Any non-200 code clears the stored fastest server before onError receives
                    // the reply body.
                    ApiHelper.fastestServer = null
                    onError(it)
                }
            }
        }
    }
}
