package support

import api.requests.models.Info
import api.requests.models.Session
import config.Config
import config.Server
import java.io.File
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

    fun state(dir: File): String = File(dir, "tunnel-state.json").let { if (it.exists()) it.readText() else "" }
}
