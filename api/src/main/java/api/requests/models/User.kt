/*
 * Serializable user; defaults let JSON lacking id or username still decode.
 */
package api.requests.models

import kotlinx.serialization.Serializable

@Serializable
class User(
    val id: Int = 0,
    val username: String = ""
)
