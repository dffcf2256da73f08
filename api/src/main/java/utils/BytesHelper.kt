/*
 * Formats a byte count as a one-decimal string in 1024-based units, either as a rate ending in /s
 * or as a size.
 */
package utils

import kotlin.math.floor

object BytesHelper {
    fun bytesToSpeed(bytes: Double): String {
        val size = when {
            bytes >= (1024.0 * 1024.0 * 1024.0) -> bytes / (1024.0  * 1024.0 * 1024.0)
            bytes >= (1024.0 * 1024.0) -> bytes / (1024.0 * 1024.0)
            bytes >= 1024.0 -> bytes / 1024.0
            else -> bytes
        }
        // Truncates to one decimal rather than rounding: 1536000 bytes is 1.46484375 MB, ×10
        // floors to 14, so 1.4 is printed; 500 bytes prints 500.0.
        val rounded = floor(size * 10) / 10

        // The suffix is chosen from the original bytes with the same thresholds as the scaling
        // above, so number and unit agree; negative input falls to B.
        return when {
            bytes >= (1024.0 * 1024.0 * 1024.0) -> "$rounded GB/s"
            bytes >= (1024.0 * 1024.0) -> "$rounded MB/s"
            bytes >= 1024.0 -> "$rounded KB/s"
            else -> "$rounded B/s"
        }
    }

    fun bytesToSize(bytes: Double): String {
        val size = when {
            bytes >= (1024.0 * 1024.0 * 1024.0) -> bytes / (1024.0  * 1024.0 * 1024.0)
            bytes >= (1024.0 * 1024.0) -> bytes / (1024.0 * 1024.0)
            bytes >= 1024.0 -> bytes / 1024.0
            else -> bytes
        }
        val rounded = floor(size * 10) / 10

        return when {
            bytes >= (1024.0 * 1024.0 * 1024.0) -> "$rounded GB"
            bytes >= (1024.0 * 1024.0) -> "$rounded MB"
            bytes >= 1024.0 -> "$rounded KB"
            else -> "$rounded B"
        }
    }
}
