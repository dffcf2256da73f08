/*
 * Shows the packages bought in the current session. When the screen starts it calls
 * GetPackagesHistory with the session token, and it keeps the list and a loading flag in
 * remembered state. It then renders a spinner, an empty-state text or one card per package. A
 * failed load posts the error to UiState.snackError and pops the screen only while it is still on
 * top. BackTopBar supplies the title bar with its back button.
 */
package screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import api.requests.models.BoughtPackage
import api.requests.models.GetPackagesHistory

import cafe.adriel.voyager.core.lifecycle.LifecycleEffect
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow

import kotlin.random.Random

import unnamed.UiState

/**
 * The packages bought with this session, each with its state.
 */
class PackagesHistory : Screen {
    /**
     * Adding a random double to the base key gives every instance an almost surely distinct key,
     * so two pushes of this screen do not share one.
     */
    override val key = super.key + Random.nextDouble(Double.MIN_VALUE, Double.MAX_VALUE)

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val packages = remember { mutableStateOf(arrayListOf<BoughtPackage>()) }
        val loading = remember { mutableStateOf(true) }
        // onStarted starts the load once per screen start, not on each recomposition.
        LifecycleEffect(onStarted = {
            GetPackagesHistory(UiState.session.value.token, {
                packages.value = it
                loading.value = false
            }, {
                UiState.snackError = it
                loading.value = false
                // If the user has already left, a late failure pops no other screen.
                if (navigator.lastItem == this) navigator.pop()
            })
        })
        Scaffold(topBar = { BackTopBar("تاریخچه خرید", navigator) }) { paddingValues ->
            Column(Modifier.padding(paddingValues).padding(15.dp).verticalScroll(rememberScrollState())) {
                // The empty text shows whenever loading ended with no packages, including briefly
                // after a failed load.
                if (loading.value) {
                    CircularProgressIndicator()
                } else if (packages.value.isEmpty()) {
                    Text("هنوز اشتراکی خریداری نشده")
                } else {
                    packages.value.forEach {
                        Card(modifier = Modifier.fillMaxWidth()) {
                            Row(modifier = Modifier.padding(15.dp)) { PackageViewRowContent(it) }
                        }
                        // Every card is followed by a 10 dp gap, the last one included.
                        Spacer(Modifier.height(10.dp))
                    }
                }
            }
        }
    }
}

/**
 * A top bar with a title, a back button that pops the screen, and the given actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BackTopBar(title: String, navigator: Navigator, actions: @Composable RowScope.() -> Unit = {}) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = { navigator.pop() }) {
                // The "back" description is the name the screen tests pass to clickIcon.
                Icon(Icons.Default.ArrowBack, contentDescription = "back")
            }
        },
        actions = actions
    )
}
