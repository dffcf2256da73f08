/*
 * Bridges the app to a native tunnel process through a line-based, pipe-separated text protocol.
 * On Windows it accepts loopback TCP clients. On Android the native side pulls outgoing lines with
 * read and pushes incoming ones with write. Commands are broadcast to every client, and call and
 * request store a callback under a random id that handleMsg later matches against replies.
 * Statistics, events and readiness go to the listener or UiState. start must run first, because it
 * sets the listener and, on Windows, the server socket.
 */
package tunnel

import api.ApiHelper
import config.Server
import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.ServerSocket
import io.ktor.network.sockets.aSocket
import io.ktor.network.sockets.openReadChannel
import io.ktor.network.sockets.openWriteChannel
import io.ktor.network.sockets.toJavaAddress
import io.ktor.util.encodeBase64
import io.ktor.util.network.port
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeStringUtf8
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString
import unnamed.UiState

class TunnelController {
    lateinit var serverSocket: ServerSocket
    lateinit var eventListener: TunnelEventListener
    val androidChannel = Channel<String>()
    var sockets = CopyOnWriteArrayList<ByteWriteChannel>()
    /**
     * Pending callbacks keyed by decimal id. An entry is removed once a reply with its id has been
     * delivered.
     */
    val requests = ConcurrentHashMap<String, (Int, String) -> Unit>()

    var isWindows = true

    fun start(listener: TunnelEventListener, isWindows: Boolean = true) {
        this.isWindows = isWindows
        eventListener = listener
        if (isWindows) {
            val selectorManager = SelectorManager(Dispatchers.IO)
            // Port 0 lets the OS pick a free loopback port, which listenerPort reports.
            serverSocket = aSocket(selectorManager).tcp().bind("127.0.0.1", 0)
            listen()
        } else {
            eventListener.startAndroidNative()
        }
    }

    /**
     * Works only after start on Windows, since serverSocket is otherwise uninitialized and
     * accessing it throws.
     */
    fun listenerPort(): Int = serverSocket.localAddress.toJavaAddress().port

    fun loadSetup(server: Server, token: String, onFinish: (Int, String) -> Unit) {
        call(60000, onFinish, "loadSetup", ApiHelper.json.encodeToString(server), token)
    }

    fun tunnelUp(fd: String, onFinish: (Int, String) -> Unit) {
        call(60000, onFinish, "tunnelUp", fd)
    }

    fun tunnelDown(onFinish: (Int, String) -> Unit) {
        call(10000, onFinish, "tunnelDown")
    }

    /**
     * Blocks the calling thread until broadcast sends on the rendezvous channel. Until then, that
     * broadcast's coroutine stays suspended.
     */
    fun read(): String = runBlocking {
        androidChannel.receive()
    }

    fun write(s: String) {
        handleMsg(s)
    }

    fun simulateNativeCrash() {
        call(10000, { _, _ -> }, "crash")
    }

    private fun listen() {
        GlobalScope.launch {
            println("Server is listening at ${serverSocket.localAddress}")
            eventListener.onStartedListener()
            while (true) {
                val socket = serverSocket.accept()
                println("Accepted $socket")

                GlobalScope.launch {
                    val receiveChannel = socket.openReadChannel()
                    // The write channel is opened with autoFlush true, so each broadcast line goes
                    // out without an explicit flush.
                    val sendChannel = socket.openWriteChannel(true)
                    sockets.add(sendChannel)
                    try {
                        while (true) {
                            // A null line means the stream ended, which exits the loop. The
                            // finally block then closes the socket and removes its write channel
                            // so later broadcasts skip it.
                            receiveChannel.readUTF8Line(65537)?.let { handleMsg(it) } ?: break
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    } finally {
                        socket.close()
                        sockets.remove(sendChannel)
                    }
                }
            }
        }
    }

    internal fun handleMsg(l: String) {
        // Fields are split on "|". For example, "api|42|200|body" invokes requests["42"] with
        // (200, "body") and then removes it. An unknown id is ignored, and a line with too few
        // fields throws.
        val line = l.trim('\n')
        println("controller: $line")
        if (line.startsWith("statistic")) {
            line.split("|").let {
                eventListener.statistic(it[1].toLong(), it[2].toLong(), it[3].toLong(), it[4].toLong())
            }
        } else if (line.startsWith("event")) {
            line.split("|").let {
                UiState.onEvent(it[1], it[2])
            }
        } else if (line.startsWith("ready")) {
            eventListener.ready()
        } else if (line.startsWith("api")) {
            val d = line.split("|")
            if (requests.containsKey(d[1])) {
                requests[d[1]]!!.invoke(d[2].toInt(), d[3])
                requests.remove(d[1])
            }
        } else if (line.startsWith("call")) {
            val d = line.split("|")
            if (requests.containsKey(d[1])) {
                requests[d[1]]!!.invoke(d[2].toInt(), d[3])
                requests.remove(d[1])
            }
        }
    }

    /**
     * The timeout is only sent in the command text, and nothing here enforces it.
     */
    fun call(timeout: Int, res: (Int, String) -> Unit, vararg req: String) {
        // With no connected client on Windows, the callback fails immediately with 500 and an
        // empty body instead of waiting.
        if (sockets.size == 0 && isWindows) {
            res(500, "")
            return
        }
        // An id still pending is drawn again, so that no waiting callback is replaced.
        val id = generateSequence { Random.nextInt(1, 100000) }.first { requests.putIfAbsent(it.toString(), res) == null }
        // Base64-encoding each argument keeps a "|" or newline inside it from breaking the field
        // and line framing.
        val extra = req.map { it.encodeBase64() }
        broadcast("call|$id|$timeout|${extra.joinToString("|")}")
    }

    fun request(timeout: Int, server: Server, req: String, res: (Int, String) -> Unit) {
        if (sockets.size == 0 && isWindows) {
            res(500, "")
            return
        }
        // An id still pending is drawn again, so that no waiting callback is replaced.
        val id = generateSequence { Random.nextInt(1, 100000) }.first { requests.putIfAbsent(it.toString(), res) == null }

        val js = ApiHelper.json.encodeToString(server)
        // The server is sent as Base64 JSON, followed by the Base64 request, and its reply arrives
        // as an "api" line with the same id.
        broadcast("api|$id|$timeout|${js.encodeBase64()}|${req.encodeBase64()}")
    }

    fun stop() {
        broadcast("stop")
    }

    fun broadcast(s: String) {
        // Each broadcast runs in its own IO coroutine, so the order of two quick broadcasts is not
        // guaranteed.
        GlobalScope.launch(Dispatchers.IO) {
            if (isWindows) {
                suspendedBroadcast(s)
            } else {
                androidChannel.send(s)
            }
        }
    }

    private suspend fun suspendedBroadcast(input: String) {
        // The shared mutex serialises writes so lines from concurrent broadcasts never interleave,
        // and channels already closed for writing are skipped.
        ApiHelper.mutex.withLock {
            sockets.forEach {
                if (!it.isClosedForWrite) {
                    it.writeStringUtf8(input + "\n")
                }
            }
        }
    }
}
