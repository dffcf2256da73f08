/*
 * Defines the light and dark Material color roles as opaque ARGB constants, which App passes to
 * lightColorScheme and darkColorScheme; seed is derived from the light primary. Many values repeat
 * across roles and schemes, so a change to one color may need matching changes elsewhere.
 */
package screens.theme

import androidx.compose.ui.graphics.Color

/**
 * Each literal is 0xAARRGGBB; the leading FF makes every color fully opaque, so none blends with
 * what lies beneath.
 */
val md_theme_light_primary = Color(0xFFE0971E)
/**
 * White is shared by onPrimary, onSecondary, onTertiary and onError in the light scheme.
 */
val md_theme_light_onPrimary = Color(0xFFFFFFFF)
/**
 * Each light container reappears as a dark on-container color: primaryContainer,
 * secondaryContainer, tertiaryContainer and errorContainer equal their dark on* counterparts.
 */
val md_theme_light_primaryContainer = Color(0xFFFFDDBA)
val md_theme_light_onPrimaryContainer = Color(0xFF2B1700)
/**
 * Unlike primary, secondary and tertiary take separate light and dark values.
 */
val md_theme_light_secondary = Color(0xFF715A41)
val md_theme_light_onSecondary = Color(0xFFFFFFFF)
val md_theme_light_secondaryContainer = Color(0xFFFDDDBD)
val md_theme_light_onSecondaryContainer = Color(0xFF281805)
val md_theme_light_tertiary = Color(0xFF55633C)
val md_theme_light_onTertiary = Color(0xFFFFFFFF)
val md_theme_light_tertiaryContainer = Color(0xFFD8E9B7)
val md_theme_light_onTertiaryContainer = Color(0xFF141F02)
val md_theme_light_error = Color(0xFFBA1A1A)
val md_theme_light_errorContainer = Color(0xFFFFDAD6)
val md_theme_light_onError = Color(0xFFFFFFFF)
val md_theme_light_onErrorContainer = Color(0xFF410002)
/**
 * Background and surface share one value in the light scheme too.
 */
val md_theme_light_background = Color(0xFFFFFBFF)
val md_theme_light_onBackground = Color(0xFF1F1B16)
val md_theme_light_surface = Color(0xFFFFFBFF)
val md_theme_light_onSurface = Color(0xFF1F1B16)
val md_theme_light_surfaceVariant = Color(0xFFF1E0D0)
/**
 * This value is also the dark surfaceVariant and the dark outlineVariant.
 */
val md_theme_light_onSurfaceVariant = Color(0xFF50453A)
val md_theme_light_outline = Color(0xFF827568)
val md_theme_light_inverseOnSurface = Color(0xFFF9EFE7)
val md_theme_light_inverseSurface = Color(0xFF352F2A)
val md_theme_light_inversePrimary = Color(0xFFFFB965)
/**
 * Shadow and scrim are plain black in both schemes.
 */
val md_theme_light_shadow = Color(0xFF000000)
/**
 * Equals the dark inversePrimary, 0xFF875300; the dark surfaceTint likewise equals the light
 * inversePrimary.
 */
val md_theme_light_surfaceTint = Color(0xFF875300)
/**
 * Equals the dark onSurfaceVariant.
 */
val md_theme_light_outlineVariant = Color(0xFFD4C4B5)
val md_theme_light_scrim = Color(0xFF000000)

/**
 * Same value as the light primary, so the primary color does not change between schemes.
 */
val md_theme_dark_primary = Color(0xFFE0971E)
val md_theme_dark_onPrimary = Color(0xFF482A00)
val md_theme_dark_primaryContainer = Color(0xFF663D00)
val md_theme_dark_onPrimaryContainer = Color(0xFFFFDDBA)
val md_theme_dark_secondary = Color(0xFFE0C1A3)
val md_theme_dark_onSecondary = Color(0xFF3F2D17)
val md_theme_dark_secondaryContainer = Color(0xFF58432B)
val md_theme_dark_onSecondaryContainer = Color(0xFFFDDDBD)
val md_theme_dark_tertiary = Color(0xFFBCCD9D)
val md_theme_dark_onTertiary = Color(0xFF283412)
val md_theme_dark_tertiaryContainer = Color(0xFF3E4B27)
val md_theme_dark_onTertiaryContainer = Color(0xFFD8E9B7)
/**
 * The dark error differs from the light one, so error snackbars change color with the theme.
 */
val md_theme_dark_error = Color(0xFFFFB4AB)
val md_theme_dark_errorContainer = Color(0xFF93000A)
val md_theme_dark_onError = Color(0xFF690005)
val md_theme_dark_onErrorContainer = Color(0xFFFFDAD6)
/**
 * Background and surface share 0xFF1F1B16, which is also the light onBackground and onSurface.
 */
val md_theme_dark_background = Color(0xFF1F1B16)
/**
 * onBackground, onSurface and inverseSurface share this value in the dark scheme.
 */
val md_theme_dark_onBackground = Color(0xFFEBE1D9)
val md_theme_dark_surface = Color(0xFF1F1B16)
val md_theme_dark_onSurface = Color(0xFFEBE1D9)
val md_theme_dark_surfaceVariant = Color(0xFF50453A)
val md_theme_dark_onSurfaceVariant = Color(0xFFD4C4B5)
val md_theme_dark_outline = Color(0xFF9D8E81)
/**
 * Equals the dark background, so the inverse roles swap the dark surface and onSurface pair.
 */
val md_theme_dark_inverseOnSurface = Color(0xFF1F1B16)
val md_theme_dark_inverseSurface = Color(0xFFEBE1D9)
val md_theme_dark_inversePrimary = Color(0xFF875300)
val md_theme_dark_shadow = Color(0xFF000000)
val md_theme_dark_surfaceTint = Color(0xFFFFB965)
/**
 * Equals the dark surfaceVariant.
 */
val md_theme_dark_outlineVariant = Color(0xFF50453A)
val md_theme_dark_scrim = Color(0xFF000000)


/**
 * Rebuilt from the packed value, so it equals the light primary and follows any change to it.
 */
val seed = Color(md_theme_light_primary.value)
