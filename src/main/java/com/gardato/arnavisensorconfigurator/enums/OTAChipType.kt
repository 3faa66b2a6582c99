/*
 * OTA chip type values: six named chips plus an Unknown entry.
 */
package com.gardato.arnavisensorconfigurator.enums

enum class OTAChipType {
    CH583,
    CH573,
    CH579,
    CH32V208,
    CH32F208,
    CH592,
    Unknown
}
