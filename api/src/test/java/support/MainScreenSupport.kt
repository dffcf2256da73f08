/*
 * Drives MainView through a chain of app restarts over one resources folder. Each restart starts a
 * new app on the same settings, swaps it into the composition, and only then stops the previous
 * app's tunnel. Every app started is kept in apps so stopAll can end all their tunnels.
 */
package support

import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import java.io.File
import org.tornetor.MyApp
import unnamed.MainView

/**
 * The main-screen tests: MainView with real apps, one after another as restarts, over one stand-in
 * folder [dir].
 */
class MainScreenHost(val rule: ComposeContentTestRule, val dir: File) {
    val state = StandInState(dir)
    val apps = mutableListOf<MyApp>()
    private val current = mutableStateOf(connected())
    val app get() = current.value

    init {
        // key() on the current app makes a swap discard the old composition state instead of
        // reusing it for the new app.
        rule.setContent { key(current.value) { MainView(current.value) } }
    }

    // An app started as MyApp.start() does, once its tunnel (if any) has connected: the window opens
    // later than that.
    private fun connected() = TestSupport.startApp().also { a ->
        apps += a
        if (File(dir, TestSupport.standIn.name).exists()) TestSupport.connected(a)
    }

    // Starts the next app over the same settings and folder, shows it, then stops the tunnel of the
    // one before.
    fun restart() {
        val previous = app
        val next = connected()
        // The swap is made and composed before the old tunnel stops, so the screen never shows an
        // app whose tunnel is gone.
        rule.runOnIdle { current.value = next }
        rule.waitForIdle()
        previous.controller.stop()
    }

    fun stopAll() = apps.forEach { it.controller.stop() }

    fun log() = File(app.logFile).let { if (it.exists()) it.readText() else "" }

    fun count(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().size
}
