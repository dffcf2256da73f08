/*
 * Lists purchasable packages, lets the user pick one and buys it from the wallet. The Packages
 * screen holds three remembered states (the package list, a loading flag and the selected package)
 * and passes them down to private composables for the bars, body and confirm card. Picking a
 * package sets the selection, and that opens the confirm dialog. buyPackage sets loading while the
 * request runs, then clears the selection in both of its callbacks. The wallet is read from
 * UiState and the session token is taken from UiState.
 */
package screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import api.ApiHelper
import api.requests.models.BuyPackageRequest
import api.requests.models.Package
import api.requests.models.Request
import cafe.adriel.voyager.core.lifecycle.LifecycleEffect
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlin.random.Random
import unnamed.Constants
import unnamed.UiState
import utils.BytesToString
import utils.SecondsToString
import utils.formatWithSeparator

class Packages : Screen {
    // Random suffix gives every instance its own screen key
    override val key: ScreenKey = super.key + Random.nextDouble(Double.MIN_VALUE,Double.MAX_VALUE)

    @Composable
    override fun Content() {
        // A null value means no dialog is open. A package button sets it, and cancel or either
        // buyPackage callback clears it.
        val selectedPackage = remember {
            mutableStateOf<Package?>(null)
        }
        // Starts empty and is replaced whole by the fetched list, never appended to.
        val packages = remember {
            mutableStateOf<List<Package>>(ArrayList())
        }

        // Starts true, so the spinner shows before the first reply arrives. buyPackage also sets
        // it to true, which disables the deposit and buy buttons while a request runs.
        val loading = remember {
            mutableStateOf(true)
        }

        // Throws if no Voyager navigator is provided above this screen in the composition.
        val navigator = LocalNavigator.currentOrThrow

        // Fetches the package list each time the screen starts. Both callbacks clear loading, so
        // the spinner never stays up after a reply or an error.
        LifecycleEffect(
            onStarted = {
                ApiHelper.getPackages({
                    packages.value = it.Packages
                    loading.value = false
                }, {
                    UiState.snackError = it
                    loading.value = false
                    // On failure the error goes to the snackbar and the screen, if still on top, is
                    // left, so an empty list is never shown as a result.
                    if (navigator.lastItem == this) navigator.pop()
                })
            }
        )
        // Remembered so the scroll position survives recomposition. It starts at the top.
        val stateVertical = rememberScrollState(0)

        // The Scaffold's padding values are handed to the body so the list is not drawn under the
        // top or bottom bar.
        Scaffold(
            topBar = { PackagesTopBar(navigator) },
            bottomBar = { PackagesBottomBar(loading, navigator) },
            content = { paddingValues -> PackagesBody(stateVertical, loading, packages, this@Packages, selectedPackage, paddingValues) }
        )

        // Drawn after the Scaffold so it sits on top of it. It is shown only while a package is
        // selected, so setting the selection back to null closes it.
        if (selectedPackage.value != null)
            ConfirmDialog(selectedPackage, loading, navigator)
    }

    /**
     * Draws one full-width button for a package. A click only records the selection, and Content
     * reacts to that by drawing ConfirmDialog.
     */
    @Composable
    fun Package(
        p: Package,
        selectedPackage: MutableState<Package?>
    ) {
        val mainButtonColor = ButtonDefaults.buttonColors(
            containerColor = Constants.PrimaryColorLight,
            contentColor = Color.Black
        )
        Button(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(0.dp)
                .padding(0.dp),
            shape = RoundedCornerShape(10.dp),
            colors = mainButtonColor,
            onClick = { selectedPackage.value = p },
            content = {
                PackageButtonContent(p)
            }

        )
    }


    @Composable
    fun ConfirmDialog(
        selected: MutableState<Package?>,
        loading: MutableState<Boolean>,
        navigator: Navigator
    ) {
        // Centers the card over the scrim. The scrim comes first inside the Box, so the card is
        // drawn above it.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.fillMaxHeight().fillMaxHeight()
        ) {

            // Half-transparent scrim over the whole area dims the screen behind the card.
            Surface(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth()
                    .alpha(0.5f),
                color =  MaterialTheme.colorScheme.scrim
            ) {}

            Card {
                ConfirmDialogCard(selected, loading, navigator)
            }

        }
    }


}

@Composable
private fun PackagesTopBar(navigator: Navigator) {
    BackTopBar("خرید اشتراک", navigator)
}

@Composable
private fun PackagesBottomBar(loading: MutableState<Boolean>, navigator: Navigator) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(15.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Reads the wallet from UiState on each recomposition and turns it into a string before
        // grouping it with comma separators.
        Text("کیف پول: " + UiState.info.value.Wallet.toString().formatWithSeparator(','))
        // Disabled while loading so the user cannot leave for the deposit screen during a fetch or
        // a purchase.
        Button(enabled = !loading.value, onClick = { navigator.push(Deposit()) }) { Text("افزایش موجودی") }
    }
}

@Composable
private fun PackagesBody(
    stateVertical: ScrollState,
    loading: MutableState<Boolean>,
    packages: MutableState<List<Package>>,
    screen: Packages,
    selectedPackage: MutableState<Package?>,
    paddingValues: PaddingValues
) {
    // Scaffold padding is applied first, then 15dp, then scrolling, so the inset area itself does
    // not scroll.
    Column(
        modifier = Modifier.padding(paddingValues).padding(15.dp).verticalScroll(stateVertical),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // During a purchase, loading is also true, so the list is swapped for the spinner until
        // the reply comes.
        if (loading.value) {
            CircularProgressIndicator()
        } else {
            // Each package is followed by a 10dp spacer, including the last one.
            packages.value.forEach {
                screen.Package(it, selectedPackage)
                Spacer(Modifier.height(10.dp))
            }
        }
    }
}

@Composable
private fun PackageButtonContent(p: Package) {
    Column(modifier = Modifier.padding(10.dp)) {
        Text(p.name, fontWeight = FontWeight.Bold)
        Text(BytesToString(p.bytes) + " - " + SecondsToString(p.seconds))
    }
}

@Composable
private fun ConfirmDialogCard(selected: MutableState<Package?>, loading: MutableState<Boolean>, navigator: Navigator) {
    // Draws nothing if the selection was cleared before this recomposition.
    val p = selected.value ?: return
    Column(modifier = Modifier.padding(20.dp)) {
        Text("خرید " + p.name + "؟", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(16.dp))
        Row {
            // Cancel stays enabled while loading. Closing the dialog does not stop a purchase
            // already sent, and its callbacks still run.
            TextButton(onClick = { selected.value = null }) { Text("انصراف") }
            // Disabled while loading so a second tap cannot send a duplicate purchase. The request
            // carries the package id and the current session token.
            TextButton(enabled = !loading.value, onClick = {
                buyPackage(BuyPackageRequest(p.id, UiState.session.value.token), loading, selected, navigator)
            }) { Text("خرید") }
        }
    }
}

// Pays from the wallet: success shows the server's message and goes back, an error shows and
// closes the dialog.
internal fun buyPackage(req: Request, loading: MutableState<Boolean>, selected: MutableState<Package?>, navigator: Navigator) {
    // Set before the request is sent so the buy button is disabled at once.
    loading.value = true
    // The success callback receives a String, which is shown as the snackbar message.
    ApiHelper.requestToBestServer<String>(10_000, req, {
        UiState.snack = it
        loading.value = false
        selected.value = null
        // Pops whatever screen is on top at the time the reply arrives.
        navigator.pop()
    }, {
        UiState.snackError = it
        loading.value = false
        // On error the screen stays, so the user can pick again once loading is false.
        selected.value = null
    })
}
