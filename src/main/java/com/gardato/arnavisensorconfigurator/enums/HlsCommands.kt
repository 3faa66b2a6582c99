/*
 * Three Hls commands, with the Suppress annotation silencing the enum entry name inspection.
 */
package com.gardato.arnavisensorconfigurator.enums

@Suppress("EnumEntryName")
enum class HlsCommands {
    SET_EMPTY_STATUS,
    SET_FULL_STATUS,
    CALIBRATE_WITHOUT_FUEL
}
