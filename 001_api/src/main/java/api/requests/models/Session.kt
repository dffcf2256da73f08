package api.requests.models

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
class Session (
    val id: Int,
    val fingerprint: String = "",
    val os: String = ""
) {
    /**
     * EncodeDefault writes these fields to JSON even while they keep their default values.
     */
    @EncodeDefault var user_id: Int = 0
    @EncodeDefault var token: String = ""
    @EncodeDefault var name: String = ""
    @EncodeDefault var username: String? = null
    @EncodeDefault var email: String? = null
}
