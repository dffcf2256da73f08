/*
 * Builds a js_Exchange request whose content is its own Token and Exchange fields serialized as
 * JSON.
 */
package api.requests.models

import api.ApiHelper
import kotlinx.serialization.Serializable

@Serializable
data class ExchangeRequest(
    val Token: String,
    val Exchange: Int
) : Request(
    "js_Exchange", ""
) {
    init {
        content = ApiHelper.json.encodeToString(serializer(), this)
    }
}
