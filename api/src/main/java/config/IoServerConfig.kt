/*
 * Holds signature strings; EncodeDefault writes the list even when it is empty.
 */
package config

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
class IoServerConfig {
    @EncodeDefault var signatures: List<String> = emptyList()
}
