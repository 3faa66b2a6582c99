/*
 * Holds mutable OTA image state; every field defaults to Unknown or zero, so an instance can start
 * empty and be filled in later.
 */
package com.gardato.arnavisensorconfigurator.data

import com.gardato.arnavisensorconfigurator.enums.OTAChipType
import com.gardato.arnavisensorconfigurator.enums.OTAImageType

data class OTACurrentImageInfo(
    var imageType: OTAImageType = OTAImageType.Unknown,
    var offset: Int = 0,
    var chipType: OTAChipType = OTAChipType.Unknown,
    var blockSize: Int = 0
)
