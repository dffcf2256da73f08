/*
 * Sends a referral request to the server picked by ApiHelper.findBestServer and passes the raw
 * response text to onSuccess or onError.
 */
package api.requests.models

import api.ApiHelper
import config.Config
import config.Server
import unnamed.UiState

fun ApiReferral(
    token: String,
    userId: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit
) {
    val r = ReferralRequest(token, userId)
    val timeout = 10_000
    ApiHelper.findBestServer(false, 100) { server: Server? ->
        if (server == null) {
            onError("خطا در اتصال به سرور")
            return@findBestServer
        }
        // The body is encoded with Request's serializer, so ReferralRequest must be a Request
        // subtype.
        UiState.mmBridge.request(timeout, server, ApiHelper.json.encodeToString(Request.serializer(), r)) { status, response ->
            if (status == 200) {
                onSuccess(response)
                Config.forceReload = true
            } else {
                // Any non-200 status clears the cached fastest server.
                ApiHelper.fastestServer = null
                onError(response)
            }
        }
    }
}
