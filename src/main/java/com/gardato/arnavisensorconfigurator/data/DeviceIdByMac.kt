/*
 * Serializable pair linking a MAC string to an integer id.
 */
package com.gardato.arnavisensorconfigurator.data

import kotlinx.serialization.Serializable

@Serializable
data class DeviceIdByMac(
    val mac: String,
    val id: Int,
)
