package com.gardato.arnavisensorconfigurator.service

/**
 * The plain form of ByteArray.byteArrayToHexString(); it can't stand in UtilsServiceKt.kt,
 * whose extension compiles to the same JVM method.
 */
fun byteArrayToHexString(bytes: ByteArray): String = bytes.byteArrayToHexString()
