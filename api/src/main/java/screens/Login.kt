/*
 * Shows a login screen whose form collects a username and password and sends them, with the
 * current session token, to ApiHelper.signin. Content builds the scaffold and owns the loading
 * flag. The form holds the two text states and reads that flag to swap its button for a spinner.
 * primaryClick runs the request, and both of its callbacks clear the flag. On success the shared
 * UiState session is replaced and this screen pops itself if it is still on top; on failure the
 * error goes to UiState.snackError.
 */
package screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import api.ApiHelper
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import tornetor.composeapp.generated.resources.Bnazanin_Regular
import tornetor.composeapp.generated.resources.Res
import tornetor.composeapp.generated.resources.icon_foreground
import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.painterResource
import unnamed.Constants
import unnamed.UiState
import kotlin.random.Random

/**
 * The opt-in covers the experimental Material 3 calls used below, such as TopAppBar and the
 * outlined text field colors.
 */
@OptIn(ExperimentalMaterial3Api::class)
class Login : Screen {
    /**
     * The text of a random double is appended to the default key, so each Login instance almost
     * surely gets its own key and two logins on one stack stay apart.
     */
    override val key: ScreenKey = super.key + Random.nextDouble(Double.MIN_VALUE, Double.MAX_VALUE) // just for make random screen
    @Composable
    override fun Content() {
        // currentOrThrow throws if this screen is shown outside a Navigator; here nav serves only
        // the back button.
        val nav = LocalNavigator.currentOrThrow
        // The flag is remembered at screen level and handed down, so form reads it to choose
        // spinner or button and primaryClick can reset it from its callbacks.
        val loading = remember { mutableStateOf(false) }
        Scaffold(topBar = {
            TopAppBar(
                title = { Text("ورود",
                    fontFamily = Vazir(),)},
                navigationIcon = {
                    IconButton(onClick = { nav.pop() }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "back")
                    }
                },

            )},
            content = {innerPadding ->
                Column(
                    modifier = Modifier.padding(innerPadding)
                ) {
                    // This column fills the padded area and centres its children vertically. The
                    // 160 dp Spacer at the bottom is part of the centred group, so it lifts the
                    // image and form upward by half its height.
                    Column(
                        modifier = Modifier

                            .fillMaxHeight()
                            .fillMaxWidth()
                            .padding(
                                start = 20.dp,
                                end = 20.dp,
                                top = 0.dp,
                                bottom = 0.dp
                            ),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Image(
                            painter = painterResource(Res.drawable.icon_foreground) ,
                            contentDescription = "Sample",
                            modifier = Modifier.width(160.dp)
                                .height(160.dp)
                        )
                        form(loading)
                        Spacer(modifier = Modifier.height(160.dp))
                    }
                }
            }
            )
    }

    /**
     * Username and password are remembered per form instance and start empty. Every keystroke
     * writes into them, and primaryClick reads their values only at click time.
     */
    @Composable
    private fun form(loading : MutableState<Boolean>) {
        val nav = LocalNavigator.currentOrThrow
        val username = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        OutlinedTextField(
            value = username.value,
            onValueChange = { username.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("نام کاربری", fontFamily = Vazir()) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
            singleLine = true,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                cursorColor = Constants.PrimaryColor,
                focusedBorderColor = Constants.PrimaryColor,
                focusedLabelColor = Constants.PrimaryColor
            )
        )
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("رمز عبور", fontFamily = Vazir()) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                cursorColor = Constants.PrimaryColor,
                focusedBorderColor = Constants.PrimaryColor,
                focusedLabelColor = Constants.PrimaryColor
            )
        )
        Spacer(modifier = Modifier.height(40.dp))
        // While loading is true the button is not composed, so a second sign-in cannot start until
        // a callback sets the flag back to false.
        if(loading.value) {
            CircularProgressIndicator(modifier = Modifier.height(100.dp).padding(30.dp), color = Constants.PrimaryColor)
        } else {
            // The flag is set before the request so the next recomposition already shows the
            // spinner.
            Button(onClick = {
                loading.value = true
                primaryClick(loading, username, password, nav)
            }, modifier = Modifier.fillMaxWidth().height(50.dp)) {
                Icon(Icons.Default.Person, contentDescription = "login", tint = Color.White)
                Spacer(modifier = Modifier.padding(7.dp))
                Text(
                    text = "ورود",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W100,
                    textAlign = TextAlign.Center,
                    fontFamily = Vazir(),
                    fontStyle = FontStyle.Normal)
            }
        }
    }

    /**
     * Passes the current field text and the token of the existing session to ApiHelper.signin. The
     * first lambda receives the new session and the second a value that goes to
     * UiState.snackError; each clears loading so the button comes back.
     */
    fun primaryClick(loading: MutableState<Boolean>, username: MutableState<String>, password: MutableState<String>, navigator: Navigator) {

        ApiHelper.signin(username.value, password.value, UiState.session.value.token, {
            UiState.snack = "ورود موفق"
            loading.value = false
            // The session is replaced before pop, so the screen underneath already sees the new
            // session when it shows again. A login already left with back pops nothing.
            UiState.session.value = it
            // Login does not override equals, so this is an identity check. It pops only when this
            // very instance is on top, not another Login or a screen pushed above it.
            if (navigator.lastItem == this) navigator.pop()
        }, {
            UiState.snackError = it
            loading.value = false
        })
    }
}

/**
 * Builds a FontFamily from the Bnazanin_Regular font resource. It is composable because the
 * resource Font loader is, so every caller must run inside composition; each Text in this file
 * uses it.
 */
@Composable
fun Vazir(): FontFamily = FontFamily(Font(Res.font.Bnazanin_Regular))
