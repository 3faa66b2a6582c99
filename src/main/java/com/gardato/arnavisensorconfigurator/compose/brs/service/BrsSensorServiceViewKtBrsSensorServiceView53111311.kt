/*
 * Forwards a click to onFirmwareClick only when the shared state's password is confirmed; null or
 * false confirmation silently drops the call.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.service

import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BrsSensorSharedState

internal final class BrsSensorServiceViewKtBrsSensorServiceView53111311(
  private val onFirmwareClick: () -> Unit,
  private val sharedUiState: State<BrsSensorSharedState>,
) : Function0<Unit> {
  override fun invoke() {
    val isPasswordConfirmed = sharedUiState.value.isPasswordConfirmed
    if (isPasswordConfirmed == true) {
      onFirmwareClick()
    }
  }
}
