/*
 * Builds the "js_EmailSignup" request, whose body is this object encoded as JSON: the email, code
 * and verify flag, plus the constant version and the current session token, both always written.
 */
package api.requests.models

import api.ApiHelper
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import unnamed.Constants
import unnamed.UiState

@Serializable
data class EmailSignupRequest(
    val email: String,
    val otp: String,
    val verify: Boolean,
) : Request("js_EmailSignup", "") {
    @EncodeDefault
    val version: Int = Constants.Version

    @EncodeDefault
    var token: String = ""

    init {
        // The token must be set before encoding, or the body would carry the empty default.
        token = UiState.session.value.token
        // The request body is this object serialized as JSON
        content = ApiHelper.json.encodeToString(this)
    }
}
