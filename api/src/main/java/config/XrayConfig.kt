/*
 * Serializable pair of an Id and a Config text, with defaults encoded too.
 */
package config

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
class XrayConfig {
    @EncodeDefault
    var Id: String = ""

    @EncodeDefault
    var Config: String = "{}"
}
