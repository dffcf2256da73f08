package unnamed

import config.Server

class Mm: MmBridge {
    override fun copyToClipboard(content: String) {
       TODO("Not yet implemented")
    }

    override fun openLink(link: String) {
       TODO("Not yet implemented")
    }

    override fun deviceFingerprint(res: (String) -> Unit) {
       TODO("Not yet implemented")
    }

    override fun platform(): String {
        TODO("Not yet implemented")
    }

    override fun name(): String {
        TODO("Not yet implemented")
    }

    override fun shareLog() {
        TODO("Not yet implemented")
    }

    override fun getCrashes(): List<String> {
        TODO("Not yet implemented")
    }

    override fun call(timeout: Int, res: (Int, String) -> Unit, vararg req: String) {
        TODO("Not yet implemented")
    }


    override fun startVpn(server: Server, token: String) {
       TODO("Not yet implemented")
    }

    override fun stopVpn() {
       TODO("Not yet implemented")
    }

    /**
     * Since this throws, no BridgeCallback is kept and no statistics, state changes or errors will
     * reach the caller.
     */
    override fun init(callback: BridgeCallback) {
       TODO("Not yet implemented")
    }

    override fun request(timeout: Int, server: Server,req: String, res: (state: Int, body: String) -> Unit) {
       TODO("Not yet implemented")
    }
}
