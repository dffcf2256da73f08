/*
 * Serializable account status values; every property has a default, so kotlinx decoding accepts
 * input that omits any of them.
 */
package api.requests.models

import kotlinx.serialization.Serializable

@Serializable
class Info {
    var RemainingTraffic: Long = 0
    var RemainingSeconds: Long = 0
    var Wallet: Long = 0
    var Tier: Int = 0
    var FreeUse: Boolean = true
    var Debug: Boolean = false
    var Warning: String = ""
}
