/*
 * Builds the navigation drawer's contents as one composable column. It shows a header with the app
 * title and the session's email or username, then in-app entries that push screens onto the
 * Voyager navigator, external links opened through UiState.mmBridge, a share-log entry when
 * Config.isDebug() is true, and a centered version line. Each click first launches a coroutine on
 * the supplied scope to close the drawer, then navigates or calls the bridge without waiting for
 * the close to finish. Which items appear is checked on each composition.
 */
package screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import config.Config

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import unnamed.Constants
import unnamed.UiState

/**
 * The scope must be able to run suspend calls on drawer, because DrawerState.close suspends and
 * cannot be called directly from a click lambda.
 */
internal class DrawerContent(
    private val windowsUrl: String,
    private val androidUrl: String,
    private val telegram: String,
    private val instagram: String,
    private val support: String,
    private val scope: CoroutineScope,
    private val navigator: Navigator,
    private val drawer: DrawerState,
) {
    /**
     * The operator lets the drawer sheet call this like a function. The ColumnScope argument is
     * never used; the layout builds its own Column instead.
     */
    @Composable
    operator fun invoke(modalDrawerSheet: ColumnScope) {
        // fillMaxHeight gives the column a bounded height, which the weighted spacer further down
        // needs so it has space to fill.
        Column(modifier = Modifier.padding(10.dp).fillMaxHeight()) {
            Text(
                "IO Vpn",
                modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 0.dp),
                style = MaterialTheme.typography.titleLarge,
            )
            // Falls back from email to username to an empty line.
            Text(
                UiState.session.value.email ?:
                    UiState.session.value.username ?:
                    "",
                modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(modifier = Modifier.height(10.dp))
            // The Register entry appears only while the session's user_id is 0. This check is
            // repeated on each composition.
            if (UiState.session.value.user_id == 0) {
                NavigationDrawerItem(
                    label = { "Register".textT(true) },
                    selected = false,
                    onClick = {
                        scope.launch { drawer.close() }
                        navigator.push(Email())
                    }
                )
            }
            // Each in-app entry pushes a new screen instance, so opening the same entry twice
            // stacks two copies on the navigator.
            NavigationDrawerItem(
                label = { "History".textT(true) },
                selected = false,
                onClick = {
                    scope.launch { drawer.close() }
                    navigator.push(PackagesHistory())
                }
            )
            NavigationDrawerItem(
                label = { "Referral".textT(true) },
                selected = false,
                onClick = {
                    scope.launch { drawer.close() }
                    navigator.push(Referral())
                }
            )
            NavigationDrawerItem(
                label = { "Settings".textT(true) },
                selected = false,
                onClick = {
                    scope.launch { drawer.close() }
                    navigator.push(Settings())
                }
            )
            NavigationDrawerItem(
                label = { "Affiliate".textT(true) },
                selected = false,
                onClick = {
                    scope.launch { drawer.close() }
                    navigator.push(AffiliatePackages())
                }
            )
            // Takes all leftover height, which pushes the external links, the debug entry and the
            // version text to the bottom of the drawer.
            Spacer(modifier = Modifier.weight(1f))

            // Hidden when the Windows URL is empty or when the bridge reports it is already
            // running on "windows". The Android entry below follows the same rule, so each
            // platform offers only the other one's link.
            if (windowsUrl.isNotEmpty() && UiState.mmBridge.platform() != "windows") {
                NavigationDrawerItem(
                    label = { "Windows".textT(true) },
                    selected = false,
                    onClick = {
                        scope.launch { drawer.close() }
                        UiState.mmBridge.openLink(windowsUrl)
                    }
                )
            }

            if (androidUrl.isNotEmpty() && UiState.mmBridge.platform() != "android") {
                NavigationDrawerItem(
                    label = { "Android".textT(true) },
                    selected = false,
                    onClick = {
                        scope.launch { drawer.close() }
                        UiState.mmBridge.openLink(androidUrl)
                    }
                )
            }

            // The Telegram, Instagram and Support entries each appear only when their link string
            // is non-empty. They hand the link to the bridge instead of the navigator.
            if (telegram.isNotEmpty()) {
                NavigationDrawerItem(
                    label = { "Telegram".textT(true) },
                    selected = false,
                    onClick = {
                        scope.launch { drawer.close() }
                        UiState.mmBridge.openLink(telegram)
                    }
                )
            }

            if (instagram.isNotEmpty()) {
                NavigationDrawerItem(
                    label = { "Instagram".textT(true) },
                    selected = false,
                    onClick = {
                        scope.launch { drawer.close() }
                        UiState.mmBridge.openLink(instagram)
                    }
                )
            }

            if (support.isNotEmpty()) {
                NavigationDrawerItem(
                    label = { "Support".textT(true) },
                    selected = false,
                    onClick = {
                        scope.launch { drawer.close() }
                        UiState.mmBridge.openLink(support)
                    }
                )
            }

            // Only offered when Config.isDebug() returns true; it closes the drawer and asks the
            // bridge to share the log.
            if (Config.isDebug()) {
                NavigationDrawerItem(
                    label = { "Share log".textT(true) },
                    selected = false,
                    onClick = {
                        scope.launch { drawer.close() }
                        UiState.mmBridge.shareLog()
                    }
                )
            }

            // This fixed gap separates the last item from the version line, whose text comes from
            // Constants.Version.
            Spacer(modifier = Modifier.height(40.dp))
            Text(
                "V ${Constants.Version}",
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 0.dp),
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Renders every drawer item's label. Every call passes true, so all labels are bold.
 */
@Composable
private fun String.textT(bold: Boolean) {
    Text(this, fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
}
