package api.requests.models

import api.ApiHelper
import unnamed.UiState

fun SearchSession(
    token: String,
    id: String,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
) {
    val r = SearchSessionRequest(token, id)
    val timeout = 10_000
    ApiHelper.findBestServer(false, 100) { server ->
        if (server == null) {
            onError.invoke("خطا در اتصال به سرور")
        } else {
            UiState.mmBridge.request(timeout, server, ApiHelper.json.encodeToString(Request.serializer(), r)) { code, it ->
                if (code == 200) {
                    onSuccess(it)
                } else {
                    // Any non-200 reply clears ApiHelper.fastestServer before reporting the error,
                    // so a server that just failed is not kept as the fastest.
                    ApiHelper.fastestServer = null
                    onError(it)
                }
            }
        }
    }
}
