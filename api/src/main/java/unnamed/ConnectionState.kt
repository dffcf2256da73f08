/*
 * The four connection lifecycle states delivered through BridgeCallback.onStateChange.
 */
package unnamed

enum class ConnectionState {
    Connecting,
    Connected,
    Disconnecting,
    Disconnected
}
