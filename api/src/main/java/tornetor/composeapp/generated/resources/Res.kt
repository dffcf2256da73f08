/*
 * Gives the app's resources a common root: readBytes prefixes the package path, and drawable and
 * font serve as receivers for resource properties.
 */
package tornetor.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes

/**
 * The app's resources, under composeResources/tornetor.composeapp.generated.resources on the
 * classpath.
 */
@OptIn(InternalResourceApi::class)
public object Res {
    /**
     * The path is appended as given, so a leading slash would double the separator.
     */
    public suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/tornetor.composeapp.generated.resources/" + path)

    public object drawable

    public object font
}
