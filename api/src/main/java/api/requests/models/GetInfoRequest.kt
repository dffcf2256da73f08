/*
 * Builds a js_SessionInfo request for a session token, filling device and reload fields from
 * Config and UiState during construction, then serializing the whole object into its content.
 */
package api.requests.models

import api.ApiHelper
import config.Config
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import unnamed.Constants
import unnamed.UiState

@Serializable
data class GetInfoRequest(val Token: String) : Request("js_SessionInfo", "") {

    @EncodeDefault
    var FcmToken: String = ""

    @EncodeDefault
    var Name: String = ""

    @EncodeDefault
    var Version: Int = Constants.Version

    @EncodeDefault
    var ForceReload: Boolean = false

    /**
     * The fields are assigned before encoding so that content carries the real values rather than
     * the empty defaults.
     */
    init {
        FcmToken = Config.getString("fcmToken", "")
        Name = UiState.mmBridge.name()
        ForceReload = Config.forceReload
        // The request carries its own serialized form as content
        content = ApiHelper.json.encodeToString(this)
    }
}
