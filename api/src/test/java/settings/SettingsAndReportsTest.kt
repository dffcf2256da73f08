/*
 * Covers what the drawer, the settings and the startup dialogs do with the bridge and the stored
 * settings: theme and ad-block choices, links and log sharing, update prompts, remote configs and
 * crash reports. MainView is composed under key(restart.value), so bumping restart rebuilds the
 * screen as a new start would, over the same stored settings. RecordingBridge records what the
 * screen asks of the platform, such as opened links, shares, started servers and crash checks, and
 * the tests assert on those records. Tests that need no tunnel start offline from a stored
 * session.
 */
package settings

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.example.runasadmin.RunAsAdmin
import config.Config
import config.multiSettings
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.prefs.PreferenceChangeListener
import java.util.prefs.Preferences
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Rule
import org.junit.Test
import screens.Main
import screens.theme.md_theme_dark_background
import screens.theme.md_theme_light_background
import support.RecordingBridge
import support.StandInState
import support.TestSupport
import support.TestSupport.connected
import support.TestSupport.fresh
import support.TestSupport.storedSession
import support.click
import support.clickIcon
import support.has
import support.waitFor
import support.waitText
import unnamed.MainView
import unnamed.UiState

class SettingsAndReportsTest {
    @get:Rule
    val rule = createComposeRule()

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun openDrawerItem(item: String) {
        rule.onNodeWithContentDescription("menu").performClick()
        rule.waitText(item)
        click(item)
    }
    // How often the action stores the setting [key], the same value or not. The store tells its
    // listeners in order, so one more put marks the end of what came before.
    private fun writes(key: String, action: () -> Unit): Int {
        val root = Preferences.userRoot()
        val count = AtomicInteger()
        val end = CountDownLatch(1)
        val listener = PreferenceChangeListener { if (it.key == key) count.incrementAndGet() else if (it.key == "writes-end") end.countDown() }
        root.addPreferenceChangeListener(listener)
        action()
        // Waiting for the first write before going idle keeps the count from being read before the
        // action has stored anything.
        waitFor("a write of $key", rule) { count.get() > 0 }
        rule.waitForIdle()
        // The sentinel put is heard only after every earlier change has been delivered, so the
        // count is final once end opens. The wait is bounded at 20 seconds.
        root.put("writes-end", "")
        end.await(20, TimeUnit.SECONDS)
        root.removePreferenceChangeListener(listener)
        return count.get()
    }
    /**
     * Reads the pixel two in from the left and two above the bottom edge, and compares it with the
     * theme's background colour.
     */
    private fun background() = rule.onRoot().captureToImage().toPixelMap().let { it[2, it.height - 2] }

    // No tunnel needed: a session and info stored by an earlier run, the bundled links.
    private fun startOffline(): RecordingBridge {
        fresh(withBinary = false)
        storedSession()
        return RecordingBridge(TestSupport.startApp())
    }

    @Test
    fun settingsSwitchTheThemeAndTheAdBlocksThatGoAlongOnTheNextConnection() {
        fresh()
        val bridge = RecordingBridge(connected(TestSupport.startApp()))
        val restart = mutableStateOf(0)
        var systemDark = false
        // systemDark is read inside composition, so the system-theme case expects whatever the
        // test machine reports.
        rule.setContent { systemDark = isSystemInDarkTheme(); key(restart.value) { MainView(bridge) } }
        waitFor("a session", rule) { UiState.session.value.id != 0 }
        openDrawerItem("Settings")
        rule.waitText("تاریک")
        // Each choice, stored once: the app composed again with each theme, and launched no second
        // collector of a setting.
        for ((choice, dark) in listOf("تاریک" to true, "روشن" to false, "پوسته سیستم" to systemDark, "تاریک" to true)) {
            assertEquals(1, writes("theme") { click(choice) }, choice)
            assertEquals(if (dark) md_theme_dark_background else md_theme_light_background, background(), choice)
        }
        // The first ad switch turns blockAds off and is stored once. The second switch turns
        // blockIrAds on.
        assertEquals(1, writes("blockAds") { click("مسدود سازی تبلیغات") })
        click("مسدود سازی تبلیغات ایرانی")
        waitFor("the ad-block settings", rule) { !Config.blockAds && Config.blockIrAds }
        // After the rebuild the theme is still dark, and the connect carries both ad flags.
        restart.value++
        rule.waitText("اتصال")
        assertEquals(md_theme_dark_background, background())
        click("اتصال")
        waitFor("a connection", rule) { bridge.started.isNotEmpty() }
        assertEquals(false to true, bridge.started[0].let { it.BlockAds to it.BlockIrAds })
    }

    @Test
    fun drawerLinksOpenThroughTheBridgeShareLogWhenTheServerSaysDebugAndVersionLine() {
        val state = StandInState(fresh())
        val bridge = RecordingBridge(connected(TestSupport.startApp()))
        val restart = mutableStateOf(0)
        rule.setContent { key(restart.value) { MainView(bridge) } }
        waitFor("a session", rule) { UiState.session.value.id != 0 }
        state.edit("accounts", "1", "debug", value = JsonPrimitive(true))
        restart.value++ // the account info now says debug
        waitFor("debug", rule) { Config.isDebug() }
        restart.value++ // the drawer is built with it
        openDrawerItem("Telegram")
        assertEquals(listOf(Config.getString("telegram", "")), bridge.opened)
        openDrawerItem("Share log")
        assertEquals(1, bridge.shared)
        assertTrue(rule.has("V 130"))
    }

    @Test
    fun drawerShowsLinksOnlyWhileSetNeverWindowsHereAndShareLogOnlyInDebug() {
        val bridge = startOffline()
        // An empty telegram link hides its item. Offline, and with no debug account, Share log is
        // hidden too.
        multiSettings.putString("telegram", "")
        rule.setContent { MainView(bridge) }
        rule.onNodeWithContentDescription("menu").performClick()
        rule.waitText("Support")
        assertTrue(rule.has("Android"))
        for (hidden in listOf("Windows", "Telegram", "Instagram", "Share log")) assertTrue(!rule.has(hidden), hidden)
    }

    @Test
    fun updateDialogOpensTheUrlAndOnceClosedStaysClosed() {
        val bridge = startOffline()
        // A soft update version of 131, above the 130 in the version line, shows the dialog with
        // the stored url.
        multiSettings.putString("SoftUpdateVersion", "131")
        multiSettings.putString("UpdateUrl", "https://example.com/new")
        rule.setContent { MainView(bridge) }
        rule.waitText("نسخه جدید برنامه منتشر شده است.")
        click("به روز رسانی")
        assertEquals(listOf("https://example.com/new"), bridge.opened)
        click("بستن")
        openDrawerItem("Settings")
        // Going to Settings and back composes the main screen again, and the closed dialog must
        // not return.
        rule.onNodeWithContentDescription("back").performClick()
        rule.waitText("اتصال")
        assertTrue(!rule.has("نسخه جدید برنامه منتشر شده است."))
    }

    @Test
    fun updateDialogShowsFromSoft130AndCannotBeClosedFromHard130() {
        fresh(withBinary = false)
        val versions = mutableStateOf(129 to 0)
        rule.setContent { MaterialTheme { Main().UpdateDialog(versions.value.first, versions.value.second, "u") } }
        // The first argument is the soft version and the second the hard one. At 129 nothing
        // shows. From soft 130, both update and close show. From hard 130 only update shows, so
        // the dialog cannot be dismissed.
        for ((v, seen) in listOf((129 to 0) to "", (130 to 129) to "بستن", (130 to 130) to "به روز رسانی")) {
            versions.value = v
            rule.waitForIdle()
            assertEquals(seen.isNotEmpty(), rule.has("به روز رسانی"), "$v")
            assertEquals(seen == "بستن", rule.has("بستن"), "$v")
        }
    }

    @Test
    fun remoteConfigsFromTheStandInReachTheDrawerOnTheNextStart() {
        fresh()
        val bridge = RecordingBridge(connected(TestSupport.startApp()))
        val restart = mutableStateOf(0)
        rule.setContent { key(restart.value) { MainView(bridge) } }
        val instagram = "https://example.org/instagram"
        // The instagram link comes from the backend's remote configs and is stored, but the drawer
        // has it only after a rebuild.
        waitFor("the remote configs", rule) { multiSettings.getString("instagram", "") == instagram }
        restart.value++
        openDrawerItem("Instagram")
        assertEquals(listOf(instagram), bridge.opened)
    }

    @Test
    fun crashOfTheElevatedTunnelIsSentOnceOnTheNextRun() {
        val dir = fresh()
        val first = connected(TestSupport.startApp())
        val log = File(first.logFile)
        first.controller.stop()
        // The tunnel binary then runs elevated on the same listener port and log file and is made
        // to crash, so the panic lands in the log the next start reads.
        RunAsAdmin.executeAsAdministrator(first.goBinary, false, dir.path, first.controller.listenerPort(), first.logFile)
        waitFor("the elevated tunnel") { log.exists() && log.readText().contains("connected to") }
        first.controller.simulateNativeCrash()
        waitFor("the panic") { log.readText().contains("panic:") }
        // The next start finds exactly one crash in the log, and the composed screen sends it to
        // the backend.
        val next = RecordingBridge(connected(TestSupport.startApp()))
        assertTrue(next.app.getCrashes().single().contains("panic: runtime error"))
        rule.setContent { MainView(next) }
        val state = StandInState(dir)
        waitFor("the report", rule) { state.text().contains("panic: runtime error") }
        repeat(5) { // each return to the main screen loads the account info again
            rule.click("خرید اشتراک")
            rule.clickIcon("back")
            rule.waitText("اتصال")
        }
        // However often the info loads, the crash check runs once and the backend holds one copy
        // of the panic.
        assertEquals(1, next.crashChecks)
        assertEquals(1, Regex("panic: runtime error").findAll(state.text()).count())
    }
}
