/*
 * Maps drawable names to DrawableResource objects that say where each image file lives. Reading a
 * Res.drawable property goes through the matching lazy field in CommonMainDrawable0. The first
 * such read runs the init function here, which builds a resource with a "drawable:<name>" key and
 * a single ResourceItem pointing under
 * composeResources/tornetor.composeapp.generated.resources/drawable. The file-level opt-in covers
 * every internal-API constructor call below, so no declaration needs its own annotation.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package tornetor.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource

/**
 * Each Res.drawable property forwards to the lazy field in CommonMainDrawable0, so repeated reads
 * return one cached instance.
 */
public val Res.drawable.android: DrawableResource by CommonMainDrawable0::android

/**
 * The key joins the resource type and name. An empty qualifier set means this file serves every
 * locale, theme and density. An offset and size of -1 mean the whole file is read.
 */
internal fun init_android(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:android",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/android.xml", -1, -1),
    )
)

/**
 * The property returns the very instance stored in CommonMainDrawable0.avatar, so the property and
 * the field always compare as identical.
 */
public val Res.drawable.avatar: DrawableResource by CommonMainDrawable0::avatar

/**
 * One file under the key: two with the same (empty) qualifiers would leave the lookup no choice.
 */
internal fun init_avatar(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:avatar",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/avatar.png", -1, -1),
    )
)

/**
 * Because the field is lazy, the background resource object is not created until this property is
 * first read. The object holds only a key and a path, so creating it does not read the JPEG
 * itself.
 */
public val Res.drawable.background: DrawableResource by CommonMainDrawable0::background

internal fun init_background(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:background",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/background.jpg", -1, -1),
    )
)

/**
 * Kotlin identifiers cannot contain hyphens, so compose-multiplatform.xml is exposed as
 * compose_multiplatform. The key uses the underscore form, and the path keeps the real file name.
 */
public val Res.drawable.compose_multiplatform: DrawableResource by CommonMainDrawable0::compose_multiplatform

/**
 * The key and the path are independent strings. If the file is renamed, only the path needs to
 * change, and callers keep using the same key and property.
 */
internal fun init_compose_multiplatform(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:compose_multiplatform",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/compose-multiplatform.xml", -1, -1),
    )
)

/**
 * Vector images here end in .xml and raster ones such as copy end in .png or .jpg. Within an
 * entry, only the path suffix records the format; the key never does.
 */
public val Res.drawable.copy: DrawableResource by CommonMainDrawable0::copy

internal fun init_copy(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:copy",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/copy.png", -1, -1),
    )
)

/**
 * ResourceItem takes its qualifiers, path, offset and size in that order. Every item in this file
 * passes an empty set first and -1 for both numbers.
 */
public val Res.drawable.download: DrawableResource by CommonMainDrawable0::download

internal fun init_download(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:download",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/download.png", -1, -1),
    )
)

public val Res.drawable.flags: DrawableResource by CommonMainDrawable0::flags

/**
 * Unlike every other item here, this path carries no file extension.
 */
internal fun init_flags(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:flags",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/flags", -1, -1),
    )
)

/**
 * For every entry, the property name, the CommonMainDrawable0 field and the name after "drawable:"
 * in the key are the same. For example, gift reads CommonMainDrawable0::gift, whose lazy block
 * calls init_gift, which uses the key drawable:gift.
 */
public val Res.drawable.gift: DrawableResource by CommonMainDrawable0::gift

internal fun init_gift(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:gift",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/gift.xml", -1, -1),
    )
)

/**
 * Each init function builds a new one-item set on every call. The lazy field that calls it runs it
 * only once, so in practice each set exists once.
 */
public val Res.drawable.headset: DrawableResource by CommonMainDrawable0::headset

internal fun init_headset(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:headset",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/headset.xml", -1, -1),
    )
)

/**
 * icon, icon_dark, icon_light and icon_foreground are separate keys, not qualified variants of one
 * resource. Callers choose between dark and light themselves.
 */
public val Res.drawable.icon: DrawableResource by CommonMainDrawable0::icon

internal fun init_icon(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:icon",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/icon.png", -1, -1),
    )
)

/**
 * icon_dark and icon_light each read their own PNG through their own lazy field, so using both
 * creates two independent resources.
 */
public val Res.drawable.icon_dark: DrawableResource by CommonMainDrawable0::icon_dark

/**
 * This uses the same renaming: icon-dark.png becomes icon_dark. Renaming the file also means
 * updating the path string.
 */
internal fun init_icon_dark(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:icon_dark",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/icon-dark.png", -1, -1),
    )
)

/**
 * The name after "drawable:" in the key is the property name, not the file name. Searching for
 * "icon-foreground" finds only the path, while searching for "icon_foreground" finds the property,
 * the field and the key.
 */
public val Res.drawable.icon_foreground: DrawableResource by CommonMainDrawable0::icon_foreground

internal fun init_icon_foreground(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:icon_foreground",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/icon-foreground.png", -1, -1),
    )
)

public val Res.drawable.icon_light: DrawableResource by CommonMainDrawable0::icon_light

internal fun init_icon_light(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:icon_light",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/icon-light.png", -1, -1),
    )
)

public val Res.drawable.instagram: DrawableResource by CommonMainDrawable0::instagram

internal fun init_instagram(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:instagram",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/instagram.png", -1, -1),
    )
)

public val Res.drawable.languages: DrawableResource by CommonMainDrawable0::languages

internal fun init_languages(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:languages",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/languages.xml", -1, -1),
    )
)

public val Res.drawable.packages_history: DrawableResource by CommonMainDrawable0::packages_history

/**
 * Here the underscore is part of the file name itself, so the property, key and path all match.
 */
internal fun init_packages_history(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:packages_history",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/packages_history.xml", -1, -1),
    )
)

public val Res.drawable.payments: DrawableResource by CommonMainDrawable0::payments

internal fun init_payments(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:payments",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/payments.xml", -1, -1),
    )
)

public val Res.drawable.telegram: DrawableResource by CommonMainDrawable0::telegram

internal fun init_telegram(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:telegram",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/telegram.png", -1, -1),
    )
)

/**
 * upload and download are separate PNG entries with no shared state. Replacing one file leaves the
 * other untouched.
 */
public val Res.drawable.upload: DrawableResource by CommonMainDrawable0::upload

internal fun init_upload(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:upload",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/upload.png", -1, -1),
    )
)

/**
 * Adding a drawable needs three matching pieces: an extension property here, an init function, and
 * a lazy field in CommonMainDrawable0.
 */
public val Res.drawable.windows: DrawableResource by CommonMainDrawable0::windows

/**
 * windows.xml and android.xml carry no qualifiers, so both are offered on every platform. Their
 * names do not limit where they load.
 */
internal fun init_windows(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:windows",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/windows.xml", -1, -1),
    )
)

/**
 * From forward onward the entries follow windows instead of keeping alphabetical order. This
 * affects only reading order, because each resource is reached through its own property, never by
 * position.
 */
public val Res.drawable.forward: DrawableResource by CommonMainDrawable0::forward

internal fun init_forward(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:forward",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/forward.xml", -1, -1),
    )
)

/**
 * To change this spelling, edit the property, the CommonMainDrawable0 field, the init function,
 * the key and the path together. Changing only some of them leaves names that no longer match, or
 * points at a file that does not exist.
 */
public val Res.drawable.panding: DrawableResource by CommonMainDrawable0::panding

internal fun init_panding(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:panding",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/panding.xml", -1, -1),
    )
)

/**
 * Like every property in this file, refresh is a read-only val; delegating to another val only
 * forwards reads.
 */
public val Res.drawable.refresh: DrawableResource by CommonMainDrawable0::refresh

/**
 * The trailing comma after the single item lets a further ResourceItem, such as a qualified
 * variant, be added on its own line without editing this one.
 */
internal fun init_refresh(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:refresh",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/tornetor.composeapp.generated.resources/drawable/refresh.xml", -1, -1),
    )
)
