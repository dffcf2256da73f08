/*
 * Shared constants: an integer version and Compose colours built from 0–255 RGB channels, with
 * alpha left at its default (fully opaque).
 */
package unnamed

import androidx.compose.ui.graphics.Color

object Constants {
    const val Version = 130

    //colors
    val PrimaryColor = Color(
        red = 251,
        green = 180,
        blue = 64,
    )
    val PrimaryColorLight = Color(
        red = 255,
        green = 233,
        blue = 218,
    )

    val SuccessColor = Color(
        red = 55,
        green = 147,
        blue = 61,
    )
    val ErrorColor = Color(
        red = 201,
        green = 35,
        blue = 35,
    )
}
