/*
 * Wraps the app for screen tests: every bridge call reaches the real app except link opening, log
 * sharing and VPN start, which are only recorded; crash lookups are counted and still answered.
 */
package support

import config.Server
import org.tornetor.MyApp
import unnamed.MmBridge

/**
 * The real MyApp as the screens see it, noting the links it would open, the log shares and the
 * crash-report checks; the links, the shares and a connection are only noted.
 */
class RecordingBridge(val app: MyApp) : MmBridge by app {
    val opened = mutableListOf<String>()
    var shared = 0
    var crashChecks = 0
    val started = mutableListOf<Server>()
    override fun openLink(link: String) { opened += link }
    override fun shareLog() { shared++ }
    override fun getCrashes(): List<String> = app.getCrashes().also { crashChecks++ }
    override fun startVpn(server: Server, token: String) { started += server }
}
