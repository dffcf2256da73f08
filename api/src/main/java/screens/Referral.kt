/*
 * A Voyager screen that lets the signed-in user send another user's id as a referral. Content
 * draws a back icon and a centred form. The form keeps the typed id in remembered state and shares
 * a loading flag with Content. Pressing the button sets loading, which swaps the button for a
 * spinner, and primaryClick sends an ApiReferral request with the session token. Both callbacks
 * clear loading and post their message to a UiState snack field, and success also pops this screen
 * if it is still on top.
 */
package screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import api.requests.models.ApiReferral

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow

import kotlin.random.Random

import unnamed.Constants
import unnamed.UiState

class Referral : Screen {
    // Random suffix so every instance gets its own navigator key
    override val key: String = super.key + Random.nextDouble(Double.MIN_VALUE, Double.MAX_VALUE)

    @Composable
    override fun Content() {
        // currentOrThrow throws if no Navigator is provided to this composition, so the screen
        // must be shown inside one.
        val navigator = LocalNavigator.currentOrThrow
        // Created here and passed down, so form, the button and primaryClick's callbacks all read
        // and write one flag, and a change recomposes the form.
        val loading = remember { mutableStateOf(false) }
        Scaffold(topBar = {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = null,
                modifier = Modifier
                    .offset(x = 10.dp, y = 20.dp)
                    .size(35.dp)
                    .clickable {
                        // Back always pops, with no check on which screen is on top, unlike the
                        // success path below.
                        navigator.pop()
                    }
            )
        }, bottomBar = {}) { paddingValues ->
            Column(
                modifier = Modifier.padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Fills the space left inside the scaffold padding and centres the form
                // vertically, with 30dp side margins.
                Column(
                    Modifier
                        .fillMaxHeight()
                        .fillMaxWidth()
                        .padding(start = 30.dp, end = 30.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    form(loading)
                }
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun form(loading: MutableState<Boolean>) {
        // Starts empty and survives recomposition. Whatever is typed, including an empty string,
        // is sent unchanged, since the Number keyboard only suggests digits.
        val userId = remember { mutableStateOf("") }
        val navigator = LocalNavigator.currentOrThrow

        OutlinedTextField(
            value = userId.value,
            onValueChange = { userId.value = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(textAlign = TextAlign.Center, textDirection = TextDirection.Ltr),
            label = {
                Text(text = "Invite user id", textAlign = TextAlign.Center, color = Color.Black)
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            colors = TextFieldDefaults.outlinedTextFieldColors(
                cursorColor = Constants.PrimaryColor,
                focusedBorderColor = Constants.PrimaryColor,
                focusedLabelColor = Constants.PrimaryColor
            )
        )

        Spacer(modifier = Modifier.height(30.dp))
        // The button is not composed while this is true, so it cannot be pressed again until a
        // callback clears the flag.
        if (loading.value) {
            CircularProgressIndicator(
                color = Constants.PrimaryColor,
                modifier = Modifier
                    .height(100.dp)
                    .padding(30.dp)
            )

        } else {
            // loading is set before the request starts, so the spinner replaces the button on the
            // next recomposition.
            Button(
                onClick = {
                    loading.value = true
                    primaryClick(
                        loading, userId, navigator
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                content = {
                    Text(text = "Referral", modifier = Modifier.padding(end = 10.dp))
                }
            )
            Spacer(modifier = Modifier.height(10.dp))
        }
    }

    /**
     * Returns nothing. The outcome arrives only through the two callbacks passed to ApiReferral,
     * and userId.value is read once, when the request is built.
     */
    fun primaryClick(
        loading: MutableState<Boolean>,
        userId: MutableState<String>,
        navigator: Navigator
    ) {
        ApiReferral(
            UiState.session.value.token,
            userId.value,
            {
                // On success the message goes to the snackbar and this screen, if still on top, is
                // popped, returning to the previous one.
                UiState.snack = it
                loading.value = false
                // If the user has already left with the back icon, the top screen is another one,
                // so the pop is skipped rather than removing it.
                if (navigator.lastItem == this) navigator.pop()
            },
            {
                // On failure the screen stays open with the typed id intact, so the user can edit
                // it and press the button again.
                UiState.snackError = it
                loading.value = false
            }
        )
    }
}
