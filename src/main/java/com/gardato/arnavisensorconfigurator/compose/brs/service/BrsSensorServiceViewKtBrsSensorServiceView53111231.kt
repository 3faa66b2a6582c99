/*
 * A click handler that shows the password change dialog only after the shared state reports the
 * password as confirmed; other clicks do nothing.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BrsSensorSharedState

internal final class BrsSensorServiceViewKtBrsSensorServiceView53111231(
  private val isShowPasswordChangeDialog: MutableState<Boolean>,
  private val sharedUiState: State<BrsSensorSharedState>,
) : Function0<Unit> {
  override fun invoke() {
    val isPasswordConfirmed = sharedUiState.value.isPasswordConfirmed
    // A null or false value leaves the flag untouched.
    if (isPasswordConfirmed == true) {
      isShowPasswordChangeDialog.value = true
    }
  }
}
