/*
 * Holds chosen requests and calls in a queue while the rest pass straight to the real app, until
 * release sends them all.
 */
package support

import config.Server
import org.tornetor.MyApp
import unnamed.MmBridge

/**
 * The real MyApp over a slow link: the requests and calls that [holding] picks (by a call's name or
 * a request's text) wait until [release]. The names of the calls made are noted.
 */
class SlowBridge(val app: MyApp) : MmBridge by app {
    var holding: (String) -> Boolean = { false }
    val calls = mutableListOf<String>()
    private val held = mutableListOf<() -> Unit>()

    private fun send(what: String, go: () -> Unit) {
        if (holding(what)) held += go else go()
    }

    override fun request(timeout: Int, server: Server, req: String, res: (Int, String) -> Unit) =
        send(req) { app.request(timeout, server, req, res) }

    override fun call(timeout: Int, res: (Int, String) -> Unit, vararg req: String) {
        calls += req[0]
        send(req[0]) { app.call(timeout, res, *req) }
    }

    fun release() {
        holding = { false }
        // Holding is reset and the queue copied and emptied before replaying, so replayed sends go
        // straight through and are not queued again.
        held.toList().also { held.clear() }.forEach { it() }
    }
}
