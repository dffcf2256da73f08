/*
 * Serializable link with a required title; url is declared in the body, so it is left out of the
 * data class's equals, hashCode and copy.
 */
package api.requests.models

import kotlinx.serialization.Serializable

@Serializable
data class Link(
    val title: String
) {
    val url: String = ""
}
