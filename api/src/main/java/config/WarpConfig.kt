/*
 * Serializable settings with an id, three flags that default to true, an endpoint string and a
 * nested account; every field is encoded even at its default.
 */
package config

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
class WarpConfig {
    @EncodeDefault
    var Id: String = ""
    @EncodeDefault
    var Random: Boolean = true
    @EncodeDefault
    var Trick: Boolean = true
    @EncodeDefault
    var EndPoint: String = ""
    @EncodeDefault
    var PreferLocalAccount: Boolean = true
    /**
     * Starts as a new WarpAccount with empty fields, so the nested object is not null by default.
     */
    @EncodeDefault
    var WarpAccount: WarpAccount = WarpAccount()
}
