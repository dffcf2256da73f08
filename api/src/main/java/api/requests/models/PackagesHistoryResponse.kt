/*
 * Serializable packages-history reply holding a mutable list of BoughtPackage entries.
 */
package api.requests.models

import kotlinx.serialization.Serializable

@Serializable
data class PackagesHistoryResponse(
    val Packages: ArrayList<BoughtPackage>
)
