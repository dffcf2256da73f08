/*
 * Prepares each test's world: it clears and reseeds the shared encrypted settings, resets the
 * run-wide UiState flags, and points the Compose resources property at a new temp folder under
 * target that may link the tunnel binary. Apps are then started as the real start does, minus the
 * window. waitFor polls a condition for up to 20 s.
 */
package support

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import api.ApiHelper
import api.requests.models.Info
import api.requests.models.Session
import config.Config
import config.encryptedSettings
import config.initSettings
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.tornetor.MyApp
import unnamed.ConnectionState
import unnamed.UiState

/**
 * Starts the app's parts the way MyApp.start() does, without the window, against a fresh folder for
 * the tunnel stand-in (its own state and log).
 */
object TestSupport {
    val standIn: File = File("../stubs/TorneTorTunnel.exe").absoluteFile

    // Settings as on a first start: only what the bundled config seeds.
    fun freshSettings() {
        encryptedSettings.clear()
        // fastestServer lives on ApiHelper, not in the settings, so clearing settings alone would
        // keep an earlier test's pick.
        ApiHelper.fastestServer = null
        runBlocking { initSettings() }
    }

    // Fresh settings, a new resources dir, and the run-wide UI flags as a start leaves them.
    fun fresh(withBinary: Boolean = true): File {
        freshSettings()
        UiState.connectionState = ConnectionState.Disconnected
        UiState.updateDialogClosed = false
        UiState.crashesSent = false
        return resourcesDir(withBinary)
    }

    // A new resources dir; with the binary, the stand-in runs from it and keeps its state there.
    fun resourcesDir(withBinary: Boolean = true): File {
        val dir = Files.createTempDirectory(File("target").apply { mkdirs() }.toPath(), "resources").toFile()
        // Linked rather than copied, so every folder runs the same binary.
        if (withBinary) Files.createSymbolicLink(File(dir, standIn.name).toPath(), standIn.toPath())
        // Each call repoints the resources property at the new folder, so it has to come before
        // startApp.
        System.setProperty("compose.application.resources.dir", dir.absolutePath)
        return dir
    }

    fun startApp(): MyApp = MyApp().also { it.controller.start(it) }

    // Started with the stand-in: waits until it has connected to the listener.
    fun connected(app: MyApp): MyApp = app.also { waitFor("the tunnel") { it.controller.sockets.isNotEmpty() } }

    // A session and info as a previous run left them, so the main screen shows without the overlay.
    fun storedSession() {
        Config.session = Session(7).apply { token = "stored" }
        Config.info = Info().apply { RemainingTraffic = 1 }
    }
}

// Waits at most 20 s until cond holds, failing the test after that: rule.waitUntil never times out in
// this Compose version. With a rule, each turn steps one frame, since a test may hold the clock, and a
// timeout tells what is on screen.
fun waitFor(what: String, rule: ComposeContentTestRule? = null, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) {
            "timed out waiting for $what" + (rule?.let { r -> "; on screen: " + r.onAllNodes(hasText("", substring = true))
                .fetchSemanticsNodes().map { it.config.getOrNull(SemanticsProperties.Text) } } ?: "")
        }
        rule?.mainClock?.advanceTimeByFrame()
        // Polls every 5 ms with a rule and every 50 ms without one, where no frame is stepped.
        Thread.sleep(if (rule == null) 50 else 5)
    }
}
