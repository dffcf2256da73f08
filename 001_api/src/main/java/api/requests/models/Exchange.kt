package api.requests.models

import kotlinx.serialization.Serializable

/**
 * Body properties are decoded too; only id is required, and keys missing from the JSON keep these
 * defaults.
 */
@Serializable
data class Exchange(val id: Int) {
    /**
     * Private setters leave decoding as the only way to assign these.
     */
    var user_id = 0
        private set
    var coin_price = 0
        private set
    val coin = ""
    val coin_fa = ""
    val min_amount = "0.0"
    var exchange_amount = 0
        private set
    val target_wallet = ""
    val created_at = ""
    val expires_at = ""
    val desc = ""
    val title = ""
    val sub_title = ""
    val page_sub_title = ""
    val link = ""
    val links = ArrayList<Link>()
    val link_title = ""
    val extra = HashMap<String, String>()
    var completed = 0
        private set
    var expired = 0
        private set
    var remaining_time = 0
        private set
}
