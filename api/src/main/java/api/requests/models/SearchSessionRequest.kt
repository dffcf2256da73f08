/*
 * Wraps a token and session id as a js_SearchSession request.
 */
package api.requests.models

import api.ApiHelper
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class SearchSessionRequest(
    val Token: String,
    val Id: String
) : Request("js_SearchSession", "") {

    init {
        // Runs after the Request constructor, so content holds this object's JSON.
        content = ApiHelper.json.encodeToString<SearchSessionRequest>(this)
    }
}
