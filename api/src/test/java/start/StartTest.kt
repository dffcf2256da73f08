/*
 * Checks three start-up paths: the main screen over an app whose resources folder has no tunnel
 * binary, EncryptedSettings writing through to a raw Preferences node, and initSettings reseeding
 * servers from the bundled config. The app tests reset the run-wide settings first, since every
 * test shares them, while the Preferences test works in its own node and removes it at the end.
 */
package start

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.russhwolf.settings.PreferencesSettings
import config.Config
import config.initSettings
import config.multiSettings
import java.util.prefs.Preferences
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.tornetor.EncryptedSettings
import org.tornetor.Obfuscation
import support.TestSupport
import support.waitText
import unnamed.MainView

class StartTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun mainScreenOverlayShowsErrorAndRetryWhenNoTunnelAnswers() {
        TestSupport.freshSettings()
        // Without the binary no tunnel can start, so the screen can only end up in its failure
        // state.
        TestSupport.resourcesDir(withBinary = false)
        val app = TestSupport.startApp()
        rule.setContent { MainView(app) }
        rule.waitText("تلاش مجدد")
        rule.onNodeWithText("خطا در اتصال به سرور").assertExists()
    }

    @Test
    fun encryptedSettingsStoreThroughObfuscationAndReadBack() {
        val node = Preferences.userRoot().node("encrypted-settings-test")
        val raw = PreferencesSettings(node)
        val settings = EncryptedSettings(raw)
        settings.putString("name", "کاربر 1")
        // The raw node holds the encoded value rather than the plain text, and reading through the
        // wrapper decodes it again.
        assertEquals(Obfuscation.obfuscate("کاربر 1"), raw.getString("name", ""))
        assertEquals("کاربر 1", settings.getString("name", ""))
        assertEquals("none", settings.getString("missing", "none"))
        node.removeNode()
    }

    @Test
    fun initSettingsReseedsOnlyOnANewerBundledVersion() {
        TestSupport.freshSettings()
        assertEquals(3, Config.servers.size)
        multiSettings.putString("servers-list", "[]")
        runBlocking { initSettings() }
        assertEquals(0, Config.servers.size)
        // Emptying the list alone is kept across initSettings; only a stored version below the
        // bundled one brings the seeded servers back.
        multiSettings.putInt("version", 0)
        runBlocking { initSettings() }
        assertNotEquals(0, Config.servers.size)
    }
}
