/*
 * Stores each keystroke's raw text unvalidated; clamping and the numeric update wait until
 * MinCounterFocusChanged sees focus loss.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

internal class MinCounterTextChanged(private val viewModel: BlsSharedViewModel) : (String) -> Unit {
    override fun invoke(newValue: String) {
        viewModel.setMinCounterRawValue(newValue)
    }
}
