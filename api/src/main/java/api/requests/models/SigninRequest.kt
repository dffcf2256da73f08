/*
 * Sends sign-in credentials under the request name js_Signin, using the JSON encoding of this
 * object as the request content.
 */
package api.requests.models

import api.ApiHelper
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import unnamed.Constants

@Serializable
data class SigninRequest(val username: String, val password: String, val token: String) : Request(
    "js_Signin",
    ""
) {
    /**
     * Without this annotation, version would be left out of the JSON because it always equals its
     * default.
     */
    @EncodeDefault
    val version = Constants.Version

    init {
        // Initializers run in declaration order, so version is set before this encoding.
        content = ApiHelper.json.encodeToString(this)
    }

}
