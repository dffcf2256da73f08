/*
 * Builds the js_NewSession request; its init serializes the fingerprint and os fields into
 * content.
 */
package api.requests.models

import api.ApiHelper
import kotlinx.serialization.Serializable

@Serializable
data class NewSessionRequest(val fingerprint: String, val os: String) : Request("js_NewSession", "") {
    init {
        content = ApiHelper.json.encodeToString(serializer(), this)
    }
}
