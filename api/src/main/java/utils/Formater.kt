/*
 * Formatting helpers: durations with Persian unit labels, byte sizes with two truncated decimals,
 * thousands grouping of digit strings and a digits-only check.
 */
package utils

import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.roundToInt

 fun SecondsToString(s: Long): String {
    // Thresholds are strict, so exactly 86400 s falls to hours; round returns a Double, so 90000 s
    // prints 1.0 with the day label.
    return if (s > 86400L) {
        "${round(s.toDouble() / 86400)} روز"
    } else if (s > 3600L) {
        "${round(s.toDouble() / 3600)} ساعت"
    } else if (s > 60) {
        "${round(s.toDouble() / 60)} دقیقه"
    } else {
        "$s ثانیه"

    }
}

fun BytesToString(b: Long): String {
    return if (b >= 1073741824) {
        "${(b.toDouble() / 1073741824).toString(2)} GB"
    } else if (b >= 1048576) {
        "${(b.toDouble() / 1048576).toString(2)} MB"
    } else if (b >= 1024) {
        "${(b.toDouble() / 1024).toString(2)} kB"
    } else {
        "${b.toDouble()} B"
    }
}

fun Double.toString(numOfDec: Int): String {
    val iPart: Int = this.toInt()
    // Floors the scaled fraction: 1.239 with 2 decimals gives iPart 1 and fPart 23, so the result
    // is 1.23.
    val fPart: Int = floor((this - iPart) * 10f.pow(numOfDec)).roundToInt()
    // keep leading zeros of the fractional part (e.g. 1.05 -> "1.05", not "1.5")
    return "$iPart.${fPart.toString().padStart(maxOf(numOfDec, 0), '0')}"
}

/**
 * Groups from the right: "1234567" with ',' becomes "1,234,567".
 */
fun String.formatWithSeparator(c: Char): String {
        return this.reversed()
            .chunked(3)
            .joinToString(c.toString())
            .reversed()
}
fun String.isNumber(): Boolean {
            return this.all { it in '0'..'9' }
}
