/*
 * Builds a settings screen inside a Scaffold with a back top bar, where the user picks a theme and
 * switches two ad-blocking flags. A theme choice writes straight into UiState.theme, and every row
 * reads that same value to show whether it is checked. The ad flags start from Config, live in
 * remembered MutableStates passed to AdsBlockToggles, and reach setBlockAds and setBlockIrAds
 * through snapshot flows launched in the composition's scope. Content stacks the theme card above
 * the ads card.
 */
package screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import config.Config
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.random.Random
import unnamed.UiState

class Settings : Screen {
    // Random suffix gives every instance its own key.
    override val key = super.key + Random.nextDouble(Double.MIN_VALUE, Double.MAX_VALUE)

    @Composable
    override fun Content() {
        // currentOrThrow throws when no Navigator is provided, so this screen must be shown inside
        // one; the navigator is only used by the top bar.
        val navigator = LocalNavigator.currentOrThrow
        Scaffold(
            topBar = settingsTopBar(navigator),
            content = { paddingValues: PaddingValues ->
                Column(
                    modifier = Modifier.padding(paddingValues),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Column(
                        modifier = Modifier.padding(10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Theme()
                        Spacer(Modifier.height(10.dp))
                        Ads()
                    }
                }
            }
        )
    }

    @Composable
    fun Theme() {
        // Position matters: themeCardContent maps index i to Config.Theme.entries[i], so the
        // second label selects entries[1], and a list longer than entries would throw.
        val options = listOf("پوسته سیستم", "تاریک", "روشن")
        Card(content = themeCardContent(options))
    }

    @Composable
    fun Ads() {
        // Flows launched in this scope are cancelled when Ads leaves the composition.
        val scope = rememberCoroutineScope()
        // Config.blockAds is read only on first composition; later changes to Config are not
        // picked up here.
        val blockAds = remember { mutableStateOf(Config.blockAds) }
        // snapshotFlow emits the current value as soon as it is collected, so setBlockAds also runs
        // once with the value read from Config, not only on toggles. Remembered, so launched once
        // while this stays composed, not on each recomposition.
        remember { snapshotFlow { blockAds.value }.onEach(::setBlockAds).launchIn(scope) }
        val blockIrAds = remember { mutableStateOf(Config.blockIrAds) }
        // Same as above: setBlockIrAds first receives the initial value from Config.
        remember { snapshotFlow { blockIrAds.value }.onEach(::setBlockIrAds).launchIn(scope) }
        // The MutableStates themselves are passed, so writes from the toggles reach the snapshot
        // flows above.
        Card(content = adsCardContent(blockAds, blockIrAds))
    }
}

/**
 * Scaffold takes the top bar as a composable lambda, hence the returned lambda.
 */
private fun settingsTopBar(navigator: Navigator): @Composable () -> Unit = {
    BackTopBar("تنظیمات", navigator)
}

// One radio row a theme, in the order of Config.Theme.
private fun themeCardContent(options: List<String>): @Composable ColumnScope.() -> Unit = {
    options.forEachIndexed { index, option ->
        val theme = Config.Theme.entries[index]
        // The whole row is the click target, so tapping the label also selects the theme.
        Row(
            modifier = Modifier.fillMaxWidth().selectable(
                selected = UiState.theme.value == theme,
                onClick = { UiState.theme.value = theme },
                role = Role.RadioButton
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // onClick is null so the button does not take clicks itself; the row's selectable
            // handles them.
            RadioButton(selected = UiState.theme.value == theme, onClick = null, modifier = Modifier.padding(12.dp))
            Text(option)
        }
    }
}

/**
 * Returns a lambda because Card expects its content as a ColumnScope composable.
 */
private fun adsCardContent(blockAds: MutableState<Boolean>, blockIrAds: MutableState<Boolean>): @Composable ColumnScope.() -> Unit = {
    AdsBlockToggles(blockAds, blockIrAds)
}
