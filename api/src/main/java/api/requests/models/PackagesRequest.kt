package api.requests.models

import kotlinx.serialization.Serializable

/**
 * Placeholder field; the request carries no data of its own.
 */
@Serializable
data class PackagesRequest(val dummy: String = "") : Request("js_Packages", "")
