package com.gardato.arnavisensorconfigurator.data

//FILE STRUCT
data class OTAFileStruct(
    val start: String = ":",
    var length: Int = 0,
    var address: Int = 0,
    var type: Int = 0xFF,
    var data: ByteArray = byteArrayOf(),
    var check: Int = 170,
    var offset: Int = 0,
    var format: Int = 0
)
