/*
 * Lets a signed-in user look up another user by numeric ID and then buy a package on that user's
 * behalf. One Compose screen holds the shared state: the package list loaded from ApiHelper when
 * the screen starts, the found user ID, the selected package and a loading flag. An empty user ID
 * shows the search form, and a non-empty one shows the package buttons. Tapping a package button
 * stores it as the selection, which opens the confirm dialog. The dialog builds a
 * BuyPackageAffiliateRequest from the package id, session token and user ID, and passes it to
 * buyPackage along with the loading, selection and navigator state.
 */
package screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import api.requests.models.BuyPackageAffiliateRequest
import api.requests.models.Package
import api.requests.models.SearchSession
import api.ApiHelper
import cafe.adriel.voyager.core.lifecycle.LifecycleEffect
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlin.random.Random
import unnamed.Constants
import unnamed.UiState

class AffiliatePackages : Screen{
    // Random suffix makes every instance a distinct screen for the navigator
    override val key: String = super.key + Random.nextDouble(Double.MIN_VALUE, Double.MAX_VALUE)

    @Composable
    override fun Content() {
        // On a successful fetch the whole list is replaced rather than mutated, because only
        // assigning a new value to the state notifies Compose. Until then the list is empty and no
        // package buttons appear.
        val packages = remember { mutableStateOf(arrayListOf<Package>()) }
        // A non-null selection is what shows the confirm dialog, and setting it back to null hides
        // it.
        val selectedPackage = remember { mutableStateOf<Package?>(null) }
        // An empty string means no user has been found yet. It decides between the search form and
        // the package list, and between the back and person icons in the top bar.
        val userId = remember { mutableStateOf("") }

        // While this is true the column shows only a spinner, and the dialog's buy button is
        // disabled.
        val loading = remember { mutableStateOf(false) }
        val navigator = LocalNavigator.currentOrThrow


        // Packages are fetched each time the screen starts. On failure the error goes to the
        // snackbar and the screen, if still on top, pops itself, so it never stays open without
        // packages.
        LifecycleEffect(
            onStarted = {
                ApiHelper.getPackages(
                    onSuccess = {
                        packages.value = it.Packages
                        loading.value = false
                    },
                    onError = {
                        UiState.snackError = it
                        loading.value = false
                        if (navigator.lastItem == this) navigator.pop()
                    }
                )
            },
            onDisposed = {

            }
        )

        val stateVertical = rememberScrollState()

        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            "Affiliate Join",
                            fontSize=18.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White
                        )
                    },
                    navigationIcon = {
                        if (userId.value == "") {
                            // With no user chosen, this icon pops the screen.
                            IconButton(onClick = { navigator.pop() }) {
                                Icon(Icons.Filled.ArrowBack, null, tint=Color.White)
                            }
                        } else {
                            // Once a user is found, this icon clears the ID instead, which returns
                            // to the search form without leaving the screen.
                            IconButton(onClick = { userId.value = ""  }) {
                                Icon(Icons.Filled.Person, null, tint=Color.White)
                            }
                        }
                    },
                    backgroundColor = Constants.PrimaryColor
                )
            },

            ){
            // The scaffold's content padding parameter is unused, so the fixed 50 dp top padding
            // moves the column below the top bar.
            Column(
                modifier =
                Modifier.fillMaxSize().padding(top = 50.dp)
                    .padding(5.dp)
                    .verticalScroll(stateVertical)
            ) {
                if (loading.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.width(50.dp).padding(20.dp),
                        color = Constants.PrimaryColor
                    )
                } else {
                    if (userId.value == "") {
                        search(userId)
                    } else {
                        // Each package gets one full-width button, in list order.
                        packages.value.forEach { p ->
                            Package(p, selectedPackage)
                        }
                    }
                }
            }

        }
        // The dialog is emitted after the Scaffold, outside it, and stays composed until the
        // selection is cleared.
        if (selectedPackage.value != null) {
            ConfirmDialog(
                selectedPackage,
                loading,
                userId,
                navigator,
            )
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun search(userId: MutableState<String>) {
        // The query lives only while the search form is composed. After a user is found the form
        // leaves composition, so going back with the person icon starts with an empty field.
        val q = remember { mutableStateOf("") }
        // This is set before the search call and cleared in both callbacks, so the button is
        // replaced by a spinner while a search is in flight.
        val searching = remember { mutableStateOf(false) }

        Column(
            modifier = Modifier.padding(30.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            OutlinedTextField(
                value = q.value,
                onValueChange = { q.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = LocalTextStyle.current.copy(
                    textAlign = TextAlign.Center,
                    textDirection = TextDirection.Ltr
                ),
                label = { Text("User ID") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    cursorColor = Constants.PrimaryColor,
                    focusedBorderColor = Constants.PrimaryColor,
                    focusedLabelColor = Constants.PrimaryColor
                )
            )
            Spacer(Modifier.height(40.dp))
            if (searching.value) {
                CircularProgressIndicator(
                    modifier = Modifier.height(50.dp).padding(5.dp),
                    color = Constants.PrimaryColor
                )
            } else {
                // Passes SearchSession the session token, the typed query and two callbacks. On
                // success, a non-empty returned value becomes the user ID and swaps this form for
                // the package list. On error, the message goes to the snackbar and the button
                // comes back.
                Button(
                    onClick = {
                        searching.value = true
                        SearchSession(
                            UiState.session.value.token,
                            q.value,
                            {
                                searching.value = false
                                userId.value = it
                            },
                            {
                                UiState.snackError = it
                                searching.value = false
                            }
                        )
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp)
                ) {
                    Text("Search")
                }
            }
        }
    }

    @Composable
    private fun Package(p: Package, selectedPackage: MutableState<Package?>) {
        val mainButtonColor = ButtonDefaults.buttonColors(
            containerColor = Constants.PrimaryColorLight,
            contentColor = Color.Black
        )
        Button(
            onClick = { selectedPackage.value = p },
            modifier = Modifier.fillMaxWidth().shadow(0.dp).padding(0.dp),
            shape = RoundedCornerShape(10.dp),
            colors = mainButtonColor
        ) {
            Text(p.name)
        }
    }

    /**
     * Shows the target user ID, a Cancel button that clears the selection, and a buy button for
     * the selected package.
     */
    @Composable
    fun ConfirmDialog(
        selected: MutableState<Package?>,
        loading: MutableState<Boolean>,
        userId: MutableState<String>,
        navigator: Navigator
    ) {
        Box(
            modifier = Modifier.fillMaxHeight().fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            // Dimmed backdrop behind the dialog card
            Surface(
                modifier = Modifier.fillMaxHeight().fillMaxWidth().alpha(0.5f),
                color = MaterialTheme.colorScheme.scrim
            ) {}
            Card {
                Column(modifier = Modifier.padding(20.dp)) {
                    // The user ID is shown so the buyer can see who will receive the package.
                    Text(userId.value)
                    Spacer(Modifier.height(20.dp))
                    Button(onClick = { selected.value = null }) {
                        Text("Cancel")
                    }
                    // If the selection is already null when this runs, the column stops after
                    // Cancel and no buy button is drawn, so p is never null below.
                    val p = selected.value ?: return@Column
                    // The button is disabled while loading is true, which blocks repeated taps for
                    // as long as that flag stays set.
                    Button(enabled = !loading.value, onClick = {
                        buyPackage(BuyPackageAffiliateRequest(p.id, UiState.session.value.token, userId.value), loading, selected, navigator)
                    }) {
                        Text("Buy " + p.name)
                    }
                }
            }
        }
    }
}
