/*
 * Serializable listing of exchanges with separate irt and crypto payment gateway lists.
 */
package api.requests.models

import kotlinx.serialization.Serializable

@Serializable
data class ExchangesResponse(
    val exchanges: ArrayList<Exchange>,
    val irt: ArrayList<PaymentGateway>,
    val crypto: ArrayList<PaymentGateway>
)
