/*
 * Wraps onFirmwareClick so that it runs only after the password is confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.service

import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BgsSensorSharedState

class BgsSensorServiceViewLambda5_3_1_1_1_3_1_1(
  private val onFirmwareClick: () -> Unit,
  private val sharedUiState: State<BgsSensorSharedState>,
) : () -> Unit {
  override fun invoke() {
    // With null or false the call is skipped and nothing else happens.
    if (sharedUiState.value.isPasswordConfirmed == true) {
      onFirmwareClick()
    }
  }
}
