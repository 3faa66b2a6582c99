/*
 * Text-change callback that stores new input only if it matches the view model's UUID regex and
 * has at most 32 characters.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel

internal class IBeaconUuidInputFilter(
    private val viewModel: BtsSharedViewModel,
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        // Rejected input is dropped, so the stored UUID keeps its previous value.
        if (viewModel.iBeaconUuidRegex.matches(newValue) &&
            newValue.length <= 32
        ) {
            viewModel.iBeaconUuid = newValue
        }
    }
}
