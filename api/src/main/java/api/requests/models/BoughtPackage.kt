/*
 * Models a bought package decoded by kotlinx.serialization; keys absent from the input keep these
 * zero or empty defaults.
 */
package api.requests.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class BoughtPackage(
    val id: Int,
) {
    var remaining_time: Long = 0
        private set
    var traffic: Long = 0
        private set
    var used: Long = 0
        private set
    val expires_at: String = ""

    /**
     * Maps the JSON key "package", a Kotlin keyword, onto pack.
     */
    @SerialName("package")
    val pack: Package = Package(0)
}
