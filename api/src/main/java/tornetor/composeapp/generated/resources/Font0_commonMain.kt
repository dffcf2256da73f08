/*
 * Registers the Bnazanin_Regular font resource, one ttf under composeResources, for lookup through
 * Res.font.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package tornetor.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource

public val Res.font.Bnazanin_Regular: FontResource by CommonMainFont0::Bnazanin_Regular

/**
 * The empty qualifier set makes this single file the one used in every configuration.
 */
internal fun init_Bnazanin_Regular(): FontResource =
    org.jetbrains.compose.resources.FontResource(
  "font:Bnazanin_Regular",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/font/Bnazanin_Regular.ttf", -1, -1),
    )
)
