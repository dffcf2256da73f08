/*
 * Builds the root composable. App stores the bridge in UiState and initializes it, picks the dark
 * or light scheme from the theme setting, forces right-to-left layout, and stacks the screen
 * navigator under a snackbar in one full-size box. Both schemes are assembled from the theme color
 * constants. Snack watches UiState.snack and UiState.snackError and shows one message at a time,
 * errors first.
 */
package unnamed

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import cafe.adriel.voyager.navigator.Navigator

import config.Config

import screens.Main
import screens.theme.*

private val lightColors = lightColorScheme(
    primary = md_theme_light_primary,
    onPrimary = md_theme_light_onPrimary,
    primaryContainer = md_theme_light_primaryContainer,
    onPrimaryContainer = md_theme_light_onPrimaryContainer,
    secondary = md_theme_light_secondary,
    onSecondary = md_theme_light_onSecondary,
    secondaryContainer = md_theme_light_secondaryContainer,
    onSecondaryContainer = md_theme_light_onSecondaryContainer,
    tertiary = md_theme_light_tertiary,
    onTertiary = md_theme_light_onTertiary,
    tertiaryContainer = md_theme_light_tertiaryContainer,
    onTertiaryContainer = md_theme_light_onTertiaryContainer,
    error = md_theme_light_error,
    errorContainer = md_theme_light_errorContainer,
    onError = md_theme_light_onError,
    onErrorContainer = md_theme_light_onErrorContainer,
    background = md_theme_light_background,
    onBackground = md_theme_light_onBackground,
    surface = md_theme_light_surface,
    onSurface = md_theme_light_onSurface,
    surfaceVariant = md_theme_light_surfaceVariant,
    onSurfaceVariant = md_theme_light_onSurfaceVariant,
    outline = md_theme_light_outline,
    inverseOnSurface = md_theme_light_inverseOnSurface,
    inverseSurface = md_theme_light_inverseSurface,
    inversePrimary = md_theme_light_inversePrimary,
    surfaceTint = md_theme_light_surfaceTint,
    outlineVariant = md_theme_light_outlineVariant,
    scrim = md_theme_light_scrim
)

/**
 * Both schemes are top-level values, built once on first use rather than on every recomposition.
 */
private val darkColors = darkColorScheme(
    primary = md_theme_dark_primary,
    onPrimary = md_theme_dark_onPrimary,
    primaryContainer = md_theme_dark_primaryContainer,
    onPrimaryContainer = md_theme_dark_onPrimaryContainer,
    secondary = md_theme_dark_secondary,
    onSecondary = md_theme_dark_onSecondary,
    secondaryContainer = md_theme_dark_secondaryContainer,
    onSecondaryContainer = md_theme_dark_onSecondaryContainer,
    tertiary = md_theme_dark_tertiary,
    onTertiary = md_theme_dark_onTertiary,
    tertiaryContainer = md_theme_dark_tertiaryContainer,
    onTertiaryContainer = md_theme_dark_onTertiaryContainer,
    error = md_theme_dark_error,
    errorContainer = md_theme_dark_errorContainer,
    onError = md_theme_dark_onError,
    onErrorContainer = md_theme_dark_onErrorContainer,
    background = md_theme_dark_background,
    onBackground = md_theme_dark_onBackground,
    surface = md_theme_dark_surface,
    onSurface = md_theme_dark_onSurface,
    surfaceVariant = md_theme_dark_surfaceVariant,
    onSurfaceVariant = md_theme_dark_onSurfaceVariant,
    outline = md_theme_dark_outline,
    inverseOnSurface = md_theme_dark_inverseOnSurface,
    inverseSurface = md_theme_dark_inverseSurface,
    inversePrimary = md_theme_dark_inversePrimary,
    surfaceTint = md_theme_dark_surfaceTint,
    outlineVariant = md_theme_dark_outlineVariant,
    scrim = md_theme_dark_scrim
)

/**
 * The app's root: the bridge's callbacks, the chosen theme, right-to-left layout, the snackbar and
 * the screens.
 */
@Composable
fun App(bridge: MmBridge) {
    // Set before the navigator below composes screens whose requests read UiState.mmBridge; this
    // and init run again each time App recomposes.
    UiState.mmBridge = bridge
    UiState.init()
    // The when covers all three Config.Theme values; System defers to the platform's dark setting.
    val dark = when (UiState.theme.value) {
        Config.Theme.System -> isSystemInDarkTheme()
        Config.Theme.Dark -> true
        Config.Theme.Light -> false
    }
    MaterialTheme(colorScheme = if (dark) darkColors else lightColors) {
        // Right-to-left applies to everything below, the snackbar included.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Main is the first screen, and screenTransition animates every change after it.
                Navigator(Main(), content = screenTransition)
                // Drawn after the navigator in the same box, so the snackbar sits above the
                // screens.
                Snack()
            }
        }
    }
}

// Shows the latest message, an error first, and clears it once it has been shown. Apart from App,
// so that a message recomposes only the snackbar, not App and the screen shown.
@Composable
private fun BoxScope.Snack() {
    // Remembered so the host and its queue survive recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    val error = remember { mutableStateOf(false) }
    // Either message changing restarts the effect and cancels a snackbar that is still showing.
    LaunchedEffect(UiState.snack, UiState.snackError) {
        // error is set before showing, so the host below picks the colors that match this message.
        error.value = UiState.snackError.isNotEmpty()
        // With snack "Saved" and snackError "Failed", "Failed" shows in error colors; clearing it
        // restarts the effect, and "Saved" follows in default colors.
        val message = UiState.snackError.ifEmpty { UiState.snack }
        // Both empty means nothing to show, which is also the state once every message is cleared.
        if (message.isEmpty()) return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        // Only the message just shown is cleared, so the other one, if set, is shown on the
        // restart.
        if (error.value) UiState.snackError = "" else UiState.snack = ""
    }
    SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter)) {
        // Error messages use the scheme's error and onError pair; others keep the default Snackbar
        // colors.
        if (error.value) Snackbar(it, containerColor = MaterialTheme.colorScheme.error, contentColor = MaterialTheme.colorScheme.onError)
        else Snackbar(it)
    }
}
