/*
 * Turns a string into hex text by XOR-masking its UTF-8 bytes, and reverses that. The mask sums
 * wrap to 8 bits: with length 2 and a next byte of 0xFF, the mask is 0x101 and is kept as 0x01.
 */
package org.tornetor

object Obfuscation {
    // Each byte is XORed with the following plain byte plus the length; the last one with 0x65
    @OptIn(ExperimentalStdlibApi::class, ExperimentalUnsignedTypes::class)
    fun obfuscate(s: String): String {
        val input = s.toByteArray().asUByteArray()
        val output = ArrayList<UByte>()

        for (i in 0 until input.size) {
            if (i == input.size-1) output.add(input[i] xor 0x65u)
            else output.add(input[i] xor (input[i+1].toUInt() + input.size.toUInt()).toUByte())
        }

        return output.toUByteArray().toHexString()
    }

    /**
     * Works back from the last byte, which needs no neighbour, so each earlier mask uses the plain
     * byte just recovered. The result is then reversed into order.
     */
    @OptIn(ExperimentalStdlibApi::class, ExperimentalUnsignedTypes::class)
    fun deobfuscate(s: String): String {
        val input = s.hexToUByteArray()
        val output = ArrayList<UByte>()

        for (i in input.size-1 downTo 0) {
            if (i == input.size-1) output.add(input[i] xor 0x65u)
            else output.add(input[i] xor (output.last().toUInt() + input.size.toUInt()).toUByte())
        }

        return output.toUByteArray().reversedArray().asByteArray().toString(Charsets.UTF_8)
    }

}
