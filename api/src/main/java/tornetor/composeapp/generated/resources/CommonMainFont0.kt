/*
 * Exposes a single font resource that is created lazily on first access and reused after that.
 */
package tornetor.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
internal object CommonMainFont0 {
  public val Bnazanin_Regular: FontResource by lazy { init_Bnazanin_Regular()  }
}
