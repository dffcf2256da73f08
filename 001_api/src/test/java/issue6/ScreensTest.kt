package issue6

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.example.runasadmin.RunAsAdmin
import config.Config
import config.multiSettings
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.Rule
import org.junit.Test
import screens.Main
import screens.theme.md_theme_dark_background
import screens.theme.md_theme_light_background
import support.TestSupport.connected
import support.Issue6Support.fresh
import support.Issue6Support.state
import support.Issue6Support.storedSession
import support.TestSupport.waitFor
import support.RecordingBridge
import support.TestSupport
import unnamed.MainView
import unnamed.UiState

class ScreensTest {
    @get:Rule
    val rule = createComposeRule()

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitShown(text: String) = rule.waitUntil(20_000) { shown(text) }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun openDrawerItem(item: String) {
        rule.onNodeWithContentDescription("menu").performClick()
        waitShown(item)
        click(item)
    }
    private fun background() = rule.onRoot().captureToImage().toPixelMap().let { it[2, it.height - 2] }

    // No tunnel needed: a session and info stored by an earlier run, the bundled links.
    private fun startOffline(debug: Boolean = false): RecordingBridge {
        fresh(withBinary = false)
        storedSession(debug)
        return RecordingBridge(TestSupport.startApp())
    }

    @Test
    fun settingsSwitchTheThemeAndTheAdBlocksThatGoAlongOnTheNextConnection() {
        fresh()
        val bridge = RecordingBridge(connected(TestSupport.startApp()))
        val restart = mutableStateOf(0)
        var systemDark = false
        rule.setContent { systemDark = isSystemInDarkTheme(); key(restart.value) { MainView(bridge) } }
        rule.waitUntil(20_000) { UiState.session.value.id != 0 }
        openDrawerItem("Settings")
        waitShown("تاریک")
        for ((choice, dark) in listOf("تاریک" to true, "روشن" to false, "پوسته سیستم" to systemDark, "تاریک" to true)) {
            click(choice)
            rule.waitForIdle()
            assertEquals(if (dark) md_theme_dark_background else md_theme_light_background, background(), choice)
        }
        click("مسدود سازی تبلیغات")
        click("مسدود سازی تبلیغات ایرانی")
        rule.waitUntil(20_000) { !Config.blockAds && Config.blockIrAds }
        restart.value++
        waitShown("اتصال")
        assertEquals(md_theme_dark_background, background())
        click("اتصال")
        rule.waitUntil(20_000) { bridge.started.isNotEmpty() }
        assertEquals(false to true, bridge.started[0].let { it.BlockAds to it.BlockIrAds })
    }

    @Test
    fun drawerLinksOpenThroughTheBridgeShareLogInDebugAndVersionLine() {
        val bridge = startOffline(debug = true)
        rule.setContent { MainView(bridge) }
        openDrawerItem("Telegram")
        assertEquals(listOf(Config.getString("telegram", "")), bridge.opened)
        openDrawerItem("Share log")
        assertEquals(1, bridge.shared)
        assertTrue(shown("V 130"))
    }

    @Test
    fun drawerShowsLinksOnlyWhileSetNeverWindowsHereAndShareLogOnlyInDebug() {
        val bridge = startOffline(debug = false)
        multiSettings.putString("telegram", "")
        rule.setContent { MainView(bridge) }
        rule.onNodeWithContentDescription("menu").performClick()
        waitShown("Support")
        assertTrue(shown("Android"))
        for (hidden in listOf("Windows", "Telegram", "Instagram", "Share log")) assertTrue(!shown(hidden), hidden)
    }

    @Test
    fun updateDialogOpensTheUrlAndOnceClosedStaysClosed() {
        val bridge = startOffline()
        multiSettings.putString("SoftUpdateVersion", "131")
        multiSettings.putString("UpdateUrl", "https://example.com/new")
        rule.setContent { MainView(bridge) }
        waitShown("نسخه جدید برنامه منتشر شده است.")
        click("به روز رسانی")
        assertEquals(listOf("https://example.com/new"), bridge.opened)
        click("بستن")
        openDrawerItem("Settings")
        rule.onNodeWithContentDescription("back").performClick()
        waitShown("اتصال")
        assertTrue(!shown("نسخه جدید برنامه منتشر شده است."))
    }

    @Test
    fun updateDialogShowsFromSoft130AndCannotBeClosedFromHard130() {
        fresh(withBinary = false)
        val versions = mutableStateOf(129 to 0)
        rule.setContent { MaterialTheme { Main().UpdateDialog(versions.value.first, versions.value.second, "u") } }
        for ((v, seen) in listOf((129 to 0) to "", (130 to 129) to "بستن", (130 to 130) to "به روز رسانی")) {
            versions.value = v
            rule.waitForIdle()
            assertEquals(seen.isNotEmpty(), shown("به روز رسانی"), "$v")
            assertEquals(seen == "بستن", shown("بستن"), "$v")
        }
    }

    @Test
    fun remoteConfigsFromTheStandInReachTheDrawerOnTheNextStart() {
        fresh()
        val bridge = RecordingBridge(connected(TestSupport.startApp()))
        val restart = mutableStateOf(0)
        rule.setContent { key(restart.value) { MainView(bridge) } }
        val instagram = "https://example.org/instagram"
        rule.waitUntil(20_000) { multiSettings.getString("instagram", "") == instagram }
        restart.value++
        openDrawerItem("Instagram")
        assertEquals(listOf(instagram), bridge.opened)
    }

    @Test
    fun crashOfTheElevatedTunnelIsSentOnTheNextStart() {
        val dir = fresh()
        val first = connected(TestSupport.startApp())
        val log = File(first.logFile)
        first.controller.stop()
        RunAsAdmin.executeAsAdministrator(first.goBinary, false, dir.path, first.controller.listenerPort(), first.logFile)
        waitFor { log.exists() && log.readText().contains("connected to") }
        first.controller.simulateNativeCrash()
        waitFor { log.readText().contains("panic:") }
        val next = connected(TestSupport.startApp())
        assertTrue(next.getCrashes().single().contains("panic: runtime error"))
        rule.setContent { MainView(next) }
        waitFor { state(dir).contains("panic: runtime error") }
    }
}
