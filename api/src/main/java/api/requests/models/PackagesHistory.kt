/*
 * Fetches the session's bought packages. findBestServer picks a server, the bridge posts the
 * PackagesHistoryRequest through the base Request serializer, and the reply goes to one of the two
 * callbacks: onSuccess with the decoded list, or onError with a fixed text or the raw body.
 */
package api.requests.models

import api.ApiHelper

import java.util.ArrayList

import unnamed.UiState

fun GetPackagesHistory(
    token: String,
    onSuccess: (ArrayList<BoughtPackage>) -> Unit,
    onError: (String) -> Unit
) {
    val r = PackagesHistoryRequest(token)
    val timeout = 10_000
    ApiHelper.findBestServer(false, 100) { server ->
        if (server == null) {
            // No server found, so onError gets a fixed message instead of a response body.
            onError("خطا در اتصال به سرور")
        } else {
            UiState.mmBridge.request(
                timeout, server, ApiHelper.json.encodeToString(Request.serializer(), r)
            ) { responseCode, resp ->
                if (responseCode == 200) {
                    // A 200 body that does not decode as PackagesHistoryResponse throws here, so
                    // neither callback runs.
                    val result =
                        ApiHelper.json.decodeFromString(PackagesHistoryResponse.serializer(), resp)
                    onSuccess(result.Packages)
                } else {
                    // A non-200 reply clears the cached fastestServer, and its raw body becomes
                    // the error text.
                    ApiHelper.fastestServer = null
                    onError(resp)
                }
            }
        }
    }
}
