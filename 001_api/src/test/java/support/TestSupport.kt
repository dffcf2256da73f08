package support

import api.ApiHelper
import config.encryptedSettings
import config.initSettings
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.tornetor.MyApp

/**
 * Starts the app's parts the way MyApp.start() does, without the window, against a fresh folder for
 * the tunnel stand-in (its own state and log).
 */
object TestSupport {
    val standIn: File = File("../stubs/TorneTorTunnel.exe").absoluteFile

    // Settings as on a first start: only what the bundled config seeds.
    fun freshSettings() {
        encryptedSettings.clear()
        ApiHelper.fastestServer = null
        runBlocking { initSettings() }
    }

    // A new resources dir; with the binary, the stand-in runs from it and keeps its state there.
    fun resourcesDir(withBinary: Boolean = true): File {
        val dir = Files.createTempDirectory(File("target").apply { mkdirs() }.toPath(), "resources").toFile()
        if (withBinary) Files.createSymbolicLink(File(dir, standIn.name).toPath(), standIn.toPath())
        System.setProperty("compose.application.resources.dir", dir.absolutePath)
        return dir
    }

    fun startApp(): MyApp = MyApp().also { it.controller.start(it) }

    // Started with the stand-in: waits until it has connected to the listener.
    fun connected(app: MyApp): MyApp = app.also { waitFor { it.controller.sockets.isNotEmpty() } }

    // rule.waitUntil never times out in this Compose version: this does, failing the test.
    fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }
}
