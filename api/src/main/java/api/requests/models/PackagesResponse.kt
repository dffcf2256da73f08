/*
 * Serializable wrapper holding the package list decoded from a response.
 */
package api.requests.models

import kotlinx.serialization.Serializable

@Serializable
data class PackagesResponse(
    val Packages:ArrayList<Package>
)
