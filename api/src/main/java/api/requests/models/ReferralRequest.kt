/*
 * Builds a referral request whose content is its own token and user id serialized as JSON.
 */
package api.requests.models

import api.ApiHelper
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class ReferralRequest (
    val Token: String,
    val UserId: String,
) : Request("js_Referral", "") {
    init {
        content = ApiHelper.json.encodeToString(this)
    }
}
