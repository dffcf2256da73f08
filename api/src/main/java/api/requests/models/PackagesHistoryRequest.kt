/*
 * Builds the js_PackagesHistory request, whose content is its own JSON.
 */
package api.requests.models

import api.ApiHelper
import kotlinx.serialization.Serializable

@Serializable
data class PackagesHistoryRequest(val Token: String) : Request("js_PackagesHistory", "") {
    init {
        // Token is already set when init runs, so the encoded JSON includes it.
        super.content = ApiHelper.json.encodeToString(serializer(),this)
    }
}
