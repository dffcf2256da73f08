/*
 * Builds a "js_Crashes" request whose JSON body, made at construction, holds the crash list,
 * version and session token.
 */
package api.requests.models

import api.ApiHelper
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import unnamed.Constants
import unnamed.UiState

@Serializable
data class CrashesRequest(
    val Crashes: List<String>,
) : Request("js_Crashes", "") {
    @EncodeDefault
    val version: Int = Constants.Version

    @EncodeDefault
    var token: String = ""

    init {
        // Always send the token of the current session, also after decoding
        token = UiState.session.value.token
        // Encoding comes after the token is set, so the body carries it; EncodeDefault keeps
        // version and token in the JSON even at their default values.
        content = ApiHelper.json.encodeToString(this)
    }
}
