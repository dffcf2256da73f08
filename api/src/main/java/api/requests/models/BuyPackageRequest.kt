package api.requests.models

import api.ApiHelper
import kotlinx.serialization.Serializable

/**
 * Property names become the JSON keys as written, PackageId and Token.
 */
@Serializable
data class BuyPackageRequest(val PackageId: Int, val Token: String) : Request("js_BuyPackage", "")  {
    init {
        // The request body is this object serialized to JSON
        content =
            ApiHelper.json.encodeToString(
                serializer(),
                this
            )
    }
}
