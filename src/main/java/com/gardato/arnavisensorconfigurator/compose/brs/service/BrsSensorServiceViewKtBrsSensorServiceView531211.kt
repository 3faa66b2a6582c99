/*
 * The inverse of the confirmed-only handlers: it raises the authentication dialog flag whenever
 * the password is not confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BrsSensorSharedState

internal final class BrsSensorServiceViewKtBrsSensorServiceView531211(
  private val isShowAuthDialog: MutableState<Boolean>,
  private val sharedUiState: State<BrsSensorSharedState>,
) : Function0<Unit> {
  override fun invoke() {
    val isPasswordConfirmed = sharedUiState.value.isPasswordConfirmed
    // The check uses != true, so a null value also opens the dialog, and a confirmed state leaves
    // the flag as it is.
    if (isPasswordConfirmed != true) {
      isShowAuthDialog.value = true
    }
  }
}
