/*
 * Seven device kinds as enum constants, ordered as declared here.
 */
package com.gardato.arnavisensorconfigurator.data

enum class BleDeviceType {
    BLS, BRS, BTS, BAS, BMS, BGS, HLS,
}
