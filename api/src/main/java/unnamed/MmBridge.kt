/*
 * Platform-facing contract the UI calls for VPN start and stop, timed requests, clipboard, links,
 * device fingerprint, platform identity and logs; request, call and deviceFingerprint return
 * results through the passed lambdas.
 */
package unnamed

import config.Server

interface MmBridge {
    fun startVpn(server: Server , token: String)
    fun stopVpn()
    fun init(callback: BridgeCallback)
    fun request(timeout: Int,server: Server, req: String, res: (state: Int, body: String) -> Unit)
    fun call(timeout: Int, res: (state: Int, body: String) -> Unit, vararg req: String)
    fun copyToClipboard(content: String)
    fun openLink(link: String)
    fun deviceFingerprint(res: (String)-> Unit)
    fun platform(): String
    fun name(): String
    fun shareLog()
    fun getCrashes(): List<String>
}
