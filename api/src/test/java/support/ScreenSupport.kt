/*
 * Helpers that drive MainView from a test. startOnMain brings the app up with a connected tunnel
 * and waits for a session and the main screen. The rule extensions then find, click and type into
 * nodes, always through waitFor, which steps the held clock frame by frame.
 */
package support

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import api.ApiHelper
import api.requests.models.Session
import config.Config
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.serialization.json.jsonObject
import org.tornetor.MyApp
import unnamed.MainView
import unnamed.MmBridge
import unnamed.UiState

/** The app on its main screen, a session made, over the stand-in that keeps its state in [dir]. */
class Running(val app: MyApp, dir: File) {
    val state = StandInState(dir)

    /**
     * Finds the current session's token in the tunnel's state file and returns its acct entry as
     * JSON text, so a string value comes back quoted.
     */
    fun account(): String = state.json()["sessions"]!!.jsonObject[UiState.session.value.token]!!.jsonObject["acct"].toString()
}

// One answer of an API call made as the screens make it.
fun <T> await(call: (onSuccess: (T) -> Unit, onError: (String) -> Unit) -> Unit): Result<T> {
    // The latch blocks the test thread until either callback fires; result is set before
    // countDown, so it is always set once the wait succeeds.
    val latch = CountDownLatch(1)
    var result: Result<T>? = null
    call({ result = Result.success(it); latch.countDown() }, { result = Result.failure(Exception(it)); latch.countDown() })
    // No answer within 20 s fails the test instead of hanging it.
    check(latch.await(20, SECONDS)) { "no answer" }
    return result!!
}

// Another device's session, made on the stand-in.
fun otherSession(): Session = await { ok, err -> ApiHelper.newSession("other-device", "windows", ok, err) }.getOrThrow()

fun ComposeContentTestRule.startOnMain(bridge: (MyApp) -> MmBridge = { it }): Running {
    val dir = TestSupport.fresh()
    // The session is made on the first composition: only once the tunnel stand-in has connected.
    val app = TestSupport.connected(TestSupport.startApp())
    // Time moves only by the frames that waitFor steps (16 ms each), so a snackbar stays up long
    // enough to be seen.
    mainClock.autoAdvance = false
    setContent { MainView(bridge(app)) }
    // Reading the session may throw before it exists, which counts as not ready yet.
    waitFor("a session", this) { runCatching { UiState.session.value.id != 0 }.getOrDefault(false) }
    waitText("خرید اشتراک")
    return Running(app, dir)
}

fun ComposeContentTestRule.has(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

fun ComposeContentTestRule.waitText(text: String, substring: Boolean = false) = waitFor(text, this) { has(text, substring) }

fun ComposeContentTestRule.waitGone(text: String, substring: Boolean = false) = waitFor("no $text", this) { !has(text, substring) }

// Lets animations (screen changes, the drawer) run their course: frame by frame.
fun ComposeContentTestRule.settle() = repeat(40) { mainClock.advanceTimeByFrame() }

fun ComposeContentTestRule.click(text: String, substring: Boolean = false) {
    waitText(text, substring)
    // Settling first makes the click land where the node rests after any animation; when a text
    // appears more than once, the first match is clicked.
    settle()
    onAllNodesWithText(text, substring).onFirst().performClick()
}

fun ComposeContentTestRule.clickIcon(description: String) {
    settle()
    onNodeWithContentDescription(description).performClick()
}

// Opens a drawer item and waits until the main screen has gone.
fun ComposeContentTestRule.drawer(item: String) {
    clickIcon("menu")
    click(item)
    waitGone("اتصال")
}

fun ComposeContentTestRule.field(i: Int = 0) = onAllNodes(hasSetTextAction())[i]

fun ComposeContentTestRule.type(text: String, i: Int = 0) {
    settle()
    // Clearing first makes the typed text replace the field's content rather than add to it.
    field(i).performTextClearance()
    field(i).performTextInput(text)
}

// The theme turns, as the system's does under the system theme: App and the screen shown compose
// again.
fun ComposeContentTestRule.turnTheme() {
    runOnIdle { UiState.theme.value = if (UiState.theme.value == Config.Theme.Dark) Config.Theme.Light else Config.Theme.Dark }
    settle()
}
