/*
 * Email signup reply: a message that defaults to empty, and a session that may be absent.
 */
package api.requests.models

import kotlinx.serialization.Serializable

@Serializable
data class EmailSignupResponse(
    val msg: String = ""
) {
    var session: Session? = null
}
