/*
 * Builds the js_NewExchange request; its init stores the instance's own JSON, with Token, Amount
 * and Action, as content.
 */
package api.requests.models

import api.ApiHelper
import kotlinx.serialization.Serializable

@Serializable
data class NewExchangeRequest(val Token: String, val Amount: Int, val Action: String) : Request("js_NewExchange", "") {
    init {
        content = ApiHelper.json.encodeToString(serializer(), this)
    }
}
