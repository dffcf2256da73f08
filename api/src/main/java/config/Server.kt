/*
 * A serializable server profile that holds per-protocol sub-configs and client flags. Its init
 * block, which comes after every property, fills the Tor, WARP and signature fields from shared
 * Config values and saved settings.
 */
package config

import api.ApiHelper
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable
import unnamed.Constants

@Serializable
class Server {
    @EncodeDefault var Id: String = ""
    @EncodeDefault val name: String = ""
    @EncodeDefault val country: String = ""
    @EncodeDefault var IoServerConfig: IoServerConfig = IoServerConfig()
    @EncodeDefault var TorServerConfig: TorServerConfig = TorServerConfig()
    @EncodeDefault var WarpConfig: WarpConfig = WarpConfig()
    @EncodeDefault var XrayConfig: XrayConfig = XrayConfig()
    @EncodeDefault var DataDir: String = ""
    @EncodeDefault var UseTor: Boolean = false
    @EncodeDefault var Hidden: Boolean = false
    @EncodeDefault var UseWarp: Boolean = false
    @EncodeDefault var UseXray: Boolean = false
    @EncodeDefault var Ttfb: Int = 20
    @EncodeDefault var Tier: Int = 0
    @EncodeDefault var ClientVersion: Int = 1
    @EncodeDefault var BlockQuic: Boolean = true
    @EncodeDefault var BlockQuic2: Boolean = false
    @EncodeDefault var CacheDns: Boolean = false
    @EncodeDefault var BlockAds: Boolean = true
    @EncodeDefault var BlockIrAds: Boolean = false
    @EncodeDefault var PingInterval: Int = 0
    @EncodeDefault var DownloadInterval: Int = 0
    @EncodeDefault var PingType: Int = 1
    @EncodeDefault var PingUrl: String = ""
    @EncodeDefault var DownloadTestUrl: String = ""

    // Fill in Tor relays or a locally saved WARP account, then stamp client data
    init {
        // Tor wins over WARP, so if both flags are set only the relays are filled.
        if (UseTor) {
            TorServerConfig.Bridges = Config.bridges
            TorServerConfig.Middles = Config.middles
            TorServerConfig.Exits = Config.exits
        } else if (UseWarp) {
            // "{}" marks that no account is saved, and the decode is skipped.
            val ac = multiSettings.getString("warpAccount", "{}")
            // A malformed saved string makes decodeFromString throw, which aborts construction.
            if (WarpConfig.PreferLocalAccount && ac != "{}") WarpConfig.WarpAccount =
                ApiHelper.json.decodeFromString(
                    ac
                )
        }
        // This runs on every construction, so the default of 1 and any decoded value are always
        // replaced by Constants.Version.
        ClientVersion = Constants.Version
        // Runs whatever the branch, so signatures are always overwritten from Config.
        IoServerConfig.signatures = Config.signatures
    }
}
