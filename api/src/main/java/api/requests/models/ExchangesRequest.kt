/*
 * Builds a js_Exchanges request whose content is its own Token field serialized as JSON.
 */
package api.requests.models

import api.ApiHelper
import kotlinx.serialization.Serializable

@Serializable
data class ExchangesRequest(
    val Token: String
) : Request(
    "js_Exchanges", ""
) {
    init {
        content = ApiHelper.json.encodeToString(serializer(), this)
    }
}
