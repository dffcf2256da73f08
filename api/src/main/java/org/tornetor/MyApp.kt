/*
 * Runs the desktop window and connects its screens to a separate tunnel process that
 * TunnelController talks to through a local listener port. start() registers this object for
 * tunnel events, blocks in the Compose application until the window closes, then takes the tunnel
 * down and ends the process. A connect goes through startVpn, which stores the server and token,
 * relaunches the tunnel binary with administrator rights if needed, and continues in ready().
 * There, loadSetup runs first, and tunnelUp runs only after it answers 200. init must supply the
 * callback before any connect or disconnect.
 */
package org.tornetor

import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

import com.example.runasadmin.RunAsAdmin

import config.Config
import config.Server

import java.awt.Desktop
import java.awt.EventQueue
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.io.File
import java.io.FileInputStream
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlin.math.max
import kotlin.math.min
import kotlin.system.exitProcess

import tunnel.TunnelController
import tunnel.TunnelEventListener

import unnamed.BridgeCallback
import unnamed.ConnectionState
import unnamed.MainView
import unnamed.MmBridge

class MyApp : MmBridge, TunnelEventListener {
    /**
     * Started in start() with this object as its event listener; its listener port is passed to
     * every launch of the tunnel binary.
     */
    val controller = TunnelController()

    /**
     * Assigned inside the application block, so onClose only works once that block has run.
     */
    lateinit var applicationScope: ApplicationScope
    internal fun onClose() = applicationScope.exitApplication()

    /**
     * Decides in startVpn whether the binary must be relaunched elevated before connecting.
     */
    var isAdmin = false
    /**
     * ready() connects only while this is set, so a ready report that comes before any startVpn
     * does nothing.
     */
    var autoConnect = false

    lateinit var selectedServer: Server
    var token = ""

    /**
     * Both paths sit in the Compose resources directory; if that system property is missing,
     * File(null) throws a NullPointerException when this object is built.
     */
    var goBinary = File(binaryDir(), "TorneTorTunnel.exe").absolutePath
    var logFile = File(binaryDir(), "log.txt").absolutePath

    fun start() {
        controller.start(this)

        // With exitProcessOnExit false, application returns after exitApplication, which lets the
        // tunnel be stopped before the process exits.
        application(exitProcessOnExit = false) {
            applicationScope = this

            val winIcon = painterResource("ic_launcher.ico")
            val winState = rememberWindowState(
                width = 420.dp,
                height = 700.dp,
            )

            Window(
                onCloseRequest = ::onClose,
                state = winState,
                undecorated = false,
                title = "IO Vpn",
                icon = winIcon,
                transparent = false,
                resizable = false,
                enabled = true,
                focusable = true,
                alwaysOnTop = false,
            ) {
                MainView(this@MyApp)
            }
        }

        // Reached only after the window has closed and the application loop has returned.
        stopTunnel()
        exitProcess(0)
    }

    // Takes the tunnel down and waits for its answer (at most tunnelDown's 10 s), so that the
    // teardown reaches the tunnel before the process exits.
    fun stopTunnel() {
        val down = CountDownLatch(1)
        controller.tunnelDown { _, _ -> down.countDown() }
        down.await(10, TimeUnit.SECONDS)
    }

    override fun startVpn(server: Server, token: String) {
        this.token = token
        selectedServer = server
        autoConnect = true

        if (isAdmin) ready()
        else {
            // Restart the tunnel binary with administrator rights; it reports back through ready()
            controller.stop()
            try {
                RunAsAdmin.executeAsAdministrator(goBinary, Config.isDebug(), binaryDir(), controller.listenerPort(), logFile)
                // Set once the elevated binary is launched, before it reports back, so any later
                // startVpn goes straight to ready() without relaunching.
                isAdmin = true
            } catch (e: RuntimeException) {
                // Elevation declined or failed: the binary runs again unelevated, and the next
                // connect asks again.
                callback.error(e.message ?: "")
                callback.onStateChange(ConnectionState.Disconnected)
                // controller.stop() above has already stopped the binary, so it is launched again
                // without elevation.
                onStartedListener()
            }
        }
    }

    override fun ready() {
        if (autoConnect) {
            // Two steps: tunnelUp is sent only when loadSetup answers 200. Any other code reports
            // Disconnected and takes the tunnel down, ignoring that answer.
            controller.loadSetup(selectedServer, token) { code, b ->
                if (code == 200) {
                    // 200 maps to Connected; any other code maps to Disconnected.
                    controller.tunnelUp("") { code, b -> callback.onStateChange(if (code == 200) ConnectionState.Connected else ConnectionState.Disconnected) }
                } else {
                    println("connection error: " + b)
                    callback.onStateChange(ConnectionState.Disconnected)
                    controller.tunnelDown { code, b -> }
                }
            }
        }
    }

    /**
     * Forwards the request; its answer is moved onto the UI thread.
     */
    override fun request(timeout: Int, server: Server, req: String, res: (Int, String) -> Unit) {
        controller.request(timeout, server, req, onUiThread(res))
    }

    override fun call(timeout: Int, res: (Int, String) -> Unit, vararg req: String) {
        controller.call(timeout, onUiThread(res), *req)
    }

    // The tunnel answers on its socket's thread; the screens' states that an answer sets are
    // written on the UI thread, between frames, so that no screen part misses the change.
    private fun onUiThread(res: (Int, String) -> Unit): (Int, String) -> Unit =
        { code, body -> EventQueue.invokeLater { res(code, body) } }

    /**
     * The UI shows Disconnecting at once and Disconnected when the tunnel answers, whatever code
     * it returns.
     */
    override fun stopVpn() {
        callback.onStateChange(ConnectionState.Disconnecting)

        controller.tunnelDown {
            code, b -> callback.onStateChange(ConnectionState.Disconnected)
        }
    }

    /**
     * Set by init. startVpn, ready and stopVpn use it without a check; statistic checks it because
     * statistics can arrive before init.
     */
    lateinit var callback: BridgeCallback

    override fun init(callback: BridgeCallback) {
        this.callback = callback
    }

    override fun startAndroidNative() {
        TODO("Not yet implemented")
    }

    /**
     * Launches the binary unelevated on the same listener port. The failure path of startVpn also
     * calls this.
     */
    override fun onStartedListener() {
        RunAsAdmin.executeNormal(goBinary, Config.isDebug(), binaryDir(), controller.listenerPort(), logFile)
    }

    override fun statistic(up: Long, down: Long, totalUp: Long, totalDown: Long) {
        if (this::callback.isInitialized) {
            callback.statistic(up, down, totalUp, totalDown)
        }
    }

    private fun binaryDir(): String {
        return File(System.getProperty("compose.application.resources.dir")).absolutePath
    }

    /**
     * If the tunnel answers with any code other than 200, the platform name "windows" is used as
     * the fingerprint.
     */
    override fun deviceFingerprint(res: (String) -> Unit) {
        controller.call(1000, {code, b ->
            if (code == 200) res(b)
            else res("windows")
        }, "fingerprint")
    }

    override fun platform(): String {
        return "windows"
    }

    override fun name(): String {
        // Uses the Windows variable first, then the Unix one, then a fixed fallback.
        val hostname = System.getenv("COMPUTERNAME") ?: System.getenv("HOSTNAME") ?: "Unknown"

        // Fields are joined with '>', for example "Windows 10>10.0>amd64>PC1".
        return System.getProperty("os.name") + ">" +
                System.getProperty("os.version") + ">" +
                System.getProperty("os.arch") + ">" +
                hostname
    }

    /**
     * Opens the folder that holds the log, not the log file itself.
     */
    override fun shareLog() {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            Desktop.getDesktop().open(File(logFile).parentFile)
        }
    }

    override fun copyToClipboard(content: String) {
        val stringSelection = StringSelection(content)
        val clipboard = Toolkit.getDefaultToolkit().systemClipboard
        // The selection is passed as both the contents and the clipboard owner.
        clipboard.setContents(stringSelection, stringSelection)
    }

    override fun openLink(link: String) {
        // A malformed link makes URI throw URISyntaxException before any browser is asked.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(URI(link))
        }
    }

    // Collects an excerpt of the log around every "panic:" entry
    override fun getCrashes(): List<String> {
        val re = arrayListOf<String>()

        val f = File(logFile)
        if (!f.exists()) return re

        // Read as Latin-1, one char a byte, so that every match offset is a byte offset in the file.
        val text = f.readText(Charsets.ISO_8859_1)

        // Holds up to 6000 bytes before a match, the 6-byte match and 3000 bytes after it, which
        // is 9006 bytes at most.
        val buffer = ByteArray(10000)

        // Each match opens a fresh stream, so available() is the whole file length and skip starts
        // from byte 0.
        Pattern.compile("panic:").matcher(text).results().forEach { res ->
            val ir = FileInputStream(logFile)

            // Example: with a match at 8000 in a 20000-byte file, s = 2000 and e = min(20000, 8006
            // + 3000) = 11006, so 9006 bytes are read.
            val s = max(0, res.start() - 6000)
            val e = min(ir.available(), res.end() + 3000)

            ir.skip(s.toLong())
            val n = ir.read(buffer, 0, e-s)
            // Decoded as UTF-8, so a multi-byte character cut at either edge becomes a replacement
            // character.
            re.add(buffer.slice(0 until n).toByteArray().toString(Charsets.UTF_8))
            ir.close()
        }

        return re
    }
}
