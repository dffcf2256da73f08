/*
 * Reads and edits the tunnel binary's JSON state file under an exclusive flock, called in libc
 * through JNA, so test edits and the binary's own writes do not interleave.
 */
package support

import com.sun.jna.Library
import com.sun.jna.Native
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The tunnel stand-in's state file in [dir], read and edited under the lock that the stand-in takes
 * for each call (flock), so that neither overwrites the other.
 */
class StandInState(val dir: File) {
    private val file get() = File(dir, "tunnel-state.json")

    // Empty until the stand-in's first call has made the file.
    fun text(): String = if (file.exists()) locked { file.readText() } else ""

    fun json(): JsonObject = Json.parseToJsonElement(text()).jsonObject

    // Sets one value, e.g. ("accounts", "1", "wallet") or ("bought", "0", "used").
    fun edit(vararg path: String, value: JsonElement) = locked {
        // Rebuilds the tree along path: in an array the segment is an index, in an object a key.
        // E.g. ("bought", "0", "used") replaces used in element 0 of bought and keeps every other
        // element as it was.
        fun set(e: JsonElement, i: Int): JsonElement {
            if (i == path.size) return value
            if (e is JsonArray) return JsonArray(e.mapIndexed { n, x -> if (n == path[i].toInt()) set(x, i + 1) else x })
            return JsonObject(e.jsonObject + (path[i] to set(e.jsonObject[path[i]] ?: JsonNull, i + 1)))
        }
        file.writeText(set(Json.parseToJsonElement(file.readText()), 0).toString())
    }

    private fun <T> locked(block: () -> T): T {
        // The file is opened only to get a descriptor to lock; finally always unlocks and closes
        // it, even when block throws.
        val fd = LibC.open(file.path, O_RDWR)
        check(fd >= 0 && LibC.flock(fd, LOCK_EX) == 0) { "cannot lock $file" }
        try {
            return block()
        } finally {
            LibC.flock(fd, LOCK_UN)
            LibC.close(fd)
        }
    }

    private interface LibC : Library {
        fun open(path: String, flags: Int): Int
        fun flock(fd: Int, operation: Int): Int
        fun close(fd: Int): Int

        companion object : LibC by Native.load("c", LibC::class.java)
    }

    private companion object {
        const val O_RDWR = 2
        const val LOCK_EX = 2
        const val LOCK_UN = 8
    }
}
