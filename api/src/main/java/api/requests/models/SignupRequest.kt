/*
 * Builds a signup request whose content is its own JSON, with the version always encoded.
 */
package api.requests.models

import api.ApiHelper
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import unnamed.Constants

@Serializable
data class SignupRequest(
    val username: String,
    val password: String,
    val token: String
) : Request("js_Signup", "") {
    @Suppress("unused") // Used by json serializer
    @EncodeDefault
    val version: Int = Constants.Version

    init {
        // Runs after version is initialized above, so the encoding includes it.
        content = ApiHelper.json.encodeToString(this)
    }
}
