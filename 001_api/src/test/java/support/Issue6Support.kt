package support

import api.requests.models.Info
import api.requests.models.Session
import config.Config
import config.Server
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.tornetor.MyApp
import unnamed.ConnectionState
import unnamed.MmBridge
import unnamed.UiState

/** The real MyApp as the screens see it, noting the links it opens and the log shares; a connection is only noted. */
class RecordingBridge(val app: MyApp) : MmBridge by app {
    val opened = mutableListOf<String>()
    var shared = 0
    val started = mutableListOf<Server>()
    override fun openLink(link: String) { opened += link; app.openLink(link) }
    override fun shareLog() { shared++; app.shareLog() }
    override fun startVpn(server: Server, token: String) { started += server }
}

object Issue6Support {
    // Fresh settings, a new resources dir, and the run-wide UI flags as a start leaves them.
    fun fresh(withBinary: Boolean = true): File {
        TestSupport.freshSettings()
        UiState.connectionState = ConnectionState.Disconnected
        UiState.updateDialogClosed = false
        return TestSupport.resourcesDir(withBinary)
    }

    // A session and info as a previous run left them, so the main screen shows without the overlay.
    fun storedSession(debug: Boolean = false) {
        Config.session = Session(7).apply { token = "stored" }
        Config.info = Info().apply { Debug = debug; RemainingTraffic = 1 }
    }

    fun waitFor(ms: Long = 20_000, what: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(100)
        }
    }

    // Started with the stand-in: waits until it has connected to the listener.
    fun connected(app: MyApp): MyApp = app.also { waitFor { it.controller.sockets.isNotEmpty() } }

    // Runs an API call whose answer comes through onSuccess / onError; returns (ok, value).
    fun <T> await(call: ((T) -> Unit, (String) -> Unit) -> Unit): Pair<Boolean, Any?> {
        val f = CompletableFuture<Pair<Boolean, Any?>>()
        call({ f.complete(true to it) }, { f.complete(false to it) })
        return f.get(20, TimeUnit.SECONDS)
    }

    fun state(dir: File): String = File(dir, "tunnel-state.json").let { if (it.exists()) it.readText() else "" }
}
