/*
 * Serializable payment gateway entry; sub and action are fixed empty strings.
 */
package api.requests.models

import kotlinx.serialization.Serializable

@Serializable
data class PaymentGateway(
    val title: String,
){
    val sub = ""
    val action = ""
}
