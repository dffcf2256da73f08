/*
 * Callbacks a tunnel uses to report traffic counters, startup and readiness.
 */
package tunnel

interface TunnelEventListener {
    fun statistic(up: Long,down: Long,totalUp: Long,totalDown: Long)
    fun onStartedListener()
    fun ready()
    fun startAndroidNative()
}
