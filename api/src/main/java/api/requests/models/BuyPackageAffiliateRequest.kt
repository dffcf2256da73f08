package api.requests.models

import api.ApiHelper
import kotlinx.serialization.Serializable

@Serializable
data class BuyPackageAffiliateRequest(val PackageId: Int, val Token: String, val UserId: String) : Request("js_BuyPackageAffiliate", "")  {
    /**
     * Runs after the properties are assigned, so the body carries PackageId, Token and UserId.
     */
    init {
        // The request body is this object serialized to JSON
        content =
            ApiHelper.json.encodeToString(
                serializer(),
                this
            )
    }
}
