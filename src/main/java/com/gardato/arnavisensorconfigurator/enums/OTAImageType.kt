/*
 * OTA image type values: A, B, plus an Unknown entry.
 */
package com.gardato.arnavisensorconfigurator.enums

enum class OTAImageType {
    A,
    B,
    Unknown
}
