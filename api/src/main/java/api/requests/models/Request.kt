package api.requests.models

import kotlinx.serialization.Serializable

/**
 * What the API server is sent: the method's name ("js_…") and the request's own JSON as content.
 */
@Serializable
open class Request(val method: String, var content: String)
