/*
 * Holds the BRS protocol dropdown state: open flag, selected key (default 0) and key-to-label map.
 */
package com.gardato.arnavisensorconfigurator.state

data class BrsSensorSettingsViewState(
    val protocolExpanded: Boolean = false,
    val protocolSelected: Int = 0,
    val protocolOptions: Map<Int, String> = mapOf(
        0 to "Закрытый",
        1 to "Открытый"
    )
)
