/*
 * A click handler that opens the restart dialog only when the shared state reports the password as
 * confirmed; otherwise the click is ignored.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BrsSensorSharedState

internal final class BrsSensorServiceViewKtBrsSensorServiceView53111211(
  private val isShowRestartDialog: MutableState<Boolean>,
  private val sharedUiState: State<BrsSensorSharedState>,
) : Function0<Unit> {
  override fun invoke() {
    val isPasswordConfirmed = sharedUiState.value.isPasswordConfirmed
    // A null or false value leaves the dialog flag unchanged.
    if (isPasswordConfirmed == true) {
      isShowRestartDialog.value = true
    }
  }
}
