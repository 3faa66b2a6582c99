@file:JvmName("UtilsServiceKt")

package com.gardato.arnavisensorconfigurator.service

/**
 * Uppercase, two characters per byte, no separators: [0x0A, 0xFF] -> "0AFF".
 */
fun ByteArray.byteArrayToHexString(): String {
    val hexChars = "0123456789ABCDEF"
    val builder = StringBuilder(2 * this.size)
    for (b in this) {
        val c = b.toInt() and 0xFF // Преобразование байта в беззнаковое число
        builder.append(hexChars[c ushr 4]) // ushr - выполнять сдвиг вправо без учета знака
        builder.append(hexChars[c and 0x0F]) // Берем младшие 4 бита
    }
    return builder.toString()
}

/**
 * Expects an even length; an odd one throws on this[i + 1]. "0AFF" -> [0x0A, 0xFF].
 */
fun String.hexStringToByteArray(): ByteArray {
    val len = this.length
    val data = ByteArray(len / 2)

    for (i in 0 until len step 2) {
        data[i / 2] = ((Character.digit(this[i], 16) shl 4)
                + Character.digit(this[i + 1], 16)).toByte()
    }

    return data
}
