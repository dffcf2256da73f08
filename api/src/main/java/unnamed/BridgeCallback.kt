/*
 * Receiver passed to MmBridge.init for traffic counters, connection state changes, error text and
 * named events.
 */
package unnamed

interface BridgeCallback {
    fun statistic(up: Long, down: Long, totalUp: Long, totalDown: Long)
    fun onStateChange(state: ConnectionState)
    fun error(err: String)
    fun onEvent(event: String, content: String)
}
