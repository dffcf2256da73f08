/*
 * Package records decode with only id required; name, bytes and seconds default to empty and zero.
 */
package api.requests.models

import kotlinx.serialization.Serializable

/**
 * A package on sale: its traffic in bytes and its time in seconds.
 */
@Serializable
data class Package(val id: Int) {
    val name: String = ""
    val bytes: Long = 0
    val seconds: Long = 0
}
