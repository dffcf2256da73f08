/*
 * Builds the js_RemoteConfigs request; init writes its Token field's JSON into content.
 */
package api.requests.models

import api.ApiHelper
import kotlinx.serialization.Serializable

@Serializable
data class RemoteConfigRequest(val Token: String) : Request("js_RemoteConfigs", "") {
    init {
        content = ApiHelper.json.encodeToString(serializer(), this)
    }
}
