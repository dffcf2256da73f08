/*
 * Serializable holder of eight integer settings, each written to encoded output even at its
 * default value.
 */
package config

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@Serializable
class Fragment {
    @EncodeDefault var Type: Int = 0
    @EncodeDefault var PacketsFrom: Int = 0
    @EncodeDefault var PacketsTo: Int = 0

    @EncodeDefault var LengthMin: Int = 0
    @EncodeDefault var LengthMax: Int = 0

    @EncodeDefault var IntervalMin: Int = 0
    @EncodeDefault var IntervalMax: Int = 0
    @EncodeDefault var BatchSize: Int = 0
}
