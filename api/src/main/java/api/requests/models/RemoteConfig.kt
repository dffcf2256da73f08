/*
 * Remote config entry keyed by id; name and value start empty unless deserialized input supplies
 * them.
 */
package api.requests.models

import kotlinx.serialization.Serializable

@Serializable
data class RemoteConfig(val id:Int) {
    val name: String = ""
    val value: String = ""
}
