/*
 * Serializable record of two key strings, an endpoint and two string lists, each starting empty.
 */
package config

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
class WarpAccount {
    /**
     * EncodeDefault writes this field to output even while it is still empty, as for every field
     * here.
     */
    @EncodeDefault
    var PublicKey: String = ""
    @EncodeDefault
    var PrivateKey: String = ""
    @EncodeDefault
    var Endpoint: String = ""
    @EncodeDefault
    var DeviceEndpoints: List<String> = emptyList()
    @EncodeDefault
    var AllowedIps: List<String> = emptyList()
}
