package api.requests.models

import api.ApiHelper
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

/**
 * Property names, capitals included, become the JSON keys of the body.
 */
@Serializable
data class CancelExchangeRequest(
    val Token: String,
    val Exchange: Int,
) : Request("js_CancelExchange", "") {
    init {
        // The request body is this object serialized as JSON
        content = ApiHelper.json.encodeToString(this)
    }
}
