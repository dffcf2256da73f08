/*
 * Exposes a fixed set of drawable resources as properties of one internal object. Each property
 * uses Kotlin's lazy delegate, so its init_ function runs only on the first read and later reads
 * return the cached DrawableResource. No property depends on another, so they can be read in any
 * order. Internal visibility keeps the object inside this module.
 */
package tornetor.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource

/**
 * This object uses Compose resource APIs marked InternalResourceApi, and without this opt-in the
 * build reports an opt-in error.
 */
@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
internal object CommonMainDrawable0 {
  public val android: DrawableResource by lazy { init_android()  }

  public val avatar: DrawableResource by lazy { init_avatar()  }

  public val background: DrawableResource by lazy { init_background()  }

  public val compose_multiplatform: DrawableResource by lazy { init_compose_multiplatform()  }

  public val copy: DrawableResource by lazy { init_copy()  }

  public val download: DrawableResource by lazy { init_download()  }

  public val flags: DrawableResource by lazy { init_flags()  }

  public val gift: DrawableResource by lazy { init_gift()  }

  public val headset: DrawableResource by lazy { init_headset()  }

  public val icon: DrawableResource by lazy { init_icon()  }

  public val icon_dark: DrawableResource by lazy { init_icon_dark()  }

  public val icon_foreground: DrawableResource by lazy { init_icon_foreground()  }

  public val icon_light: DrawableResource by lazy { init_icon_light()  }

  public val instagram: DrawableResource by lazy { init_instagram()  }

  public val languages: DrawableResource by lazy { init_languages()  }

  public val packages_history: DrawableResource by lazy { init_packages_history()  }

  public val payments: DrawableResource by lazy { init_payments()  }

  public val telegram: DrawableResource by lazy { init_telegram()  }

  public val upload: DrawableResource by lazy { init_upload()  }

  public val windows: DrawableResource by lazy { init_windows()  }

  public val forward: DrawableResource by lazy { init_forward()  }

  public val panding: DrawableResource by lazy { init_panding()  }

  public val refresh: DrawableResource by lazy { init_refresh()  }
}
