/*
 * Holds a length, an address and a byte payload that defaults to empty.
 */
package com.gardato.arnavisensorconfigurator.data

data class OTAFileElement(
    var length: Int,
    var address: Int,
    var data: ByteArray = byteArrayOf()
)
