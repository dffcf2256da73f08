package support

import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import org.tornetor.MyApp
import unnamed.MainView

/**
 * The main-screen tests (#4): MainView with real apps, one after another as restarts, over one
 * stand-in folder.
 */
class MainScreenHost(val rule: ComposeContentTestRule, withBinary: Boolean = true) {
    val dir: File = TestSupport.resourcesDir(withBinary)
    val apps = mutableListOf<MyApp>()
    private val current = mutableStateOf(connected())
    val app get() = current.value

    init {
        rule.setContent { key(current.value) { MainView(current.value) } }
    }

    // An app started as MyApp.start() does, once its tunnel (if any) has connected: the window opens
    // later than that.
    private fun connected() = TestSupport.startApp().also { a ->
        apps += a
        if (File(dir, TestSupport.standIn.name).exists()) TestSupport.connected(a)
    }

    // Stops the running app's tunnel and starts the next app over the same settings and folder.
    fun restart() {
        app.controller.stop()
        val next = connected()
        rule.runOnIdle { current.value = next }
    }

    fun stopAll() = apps.forEach { it.controller.stop() }

    // The stand-in's state, edited as a test may set up a case: each regex replaced by its value.
    fun editState(vararg swaps: Pair<String, String>) {
        val f = File(dir, "tunnel-state.json")
        f.writeText(swaps.fold(f.readText()) { s, (re, v) -> Regex(re).replace(s, v) })
    }

    fun state() = File(dir, "tunnel-state.json").readText()

    fun log() = File(app.logFile).let { if (it.exists()) it.readText() else "" }

    fun waitFor(cond: () -> Boolean) = TestSupport.waitFor(cond)

    fun waitText(text: String, substring: Boolean = false) =
        waitFor { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun count(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().size
}
