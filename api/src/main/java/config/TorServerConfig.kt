/*
 * Serializable Tor endpoint and relay-list settings; @EncodeDefault writes every field into
 * encoded output even when it still holds its default.
 */
package config

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
class TorServerConfig {
    @EncodeDefault var SocksAddress: String = "127.0.0.1:42090"
    @EncodeDefault var DnsServer: String = "127.0.0.1:42093"
    @EncodeDefault var Bridges: List<String> = emptyList()
    @EncodeDefault var Middles: List<String> = emptyList()
    @EncodeDefault var Exits: List<String> = emptyList()
}
