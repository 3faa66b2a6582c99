/*
 * Click handler that raises the auth dialog flag while the password is not yet confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BgsSensorSharedState

class BgsSensorServiceViewLambda5_1_1_2_1_1(
  private val isShowAuthDialog: MutableState<Boolean>,
  private val sharedUiState: State<BgsSensorSharedState>,
) : () -> Unit {
  override fun invoke() {
    // Null counts as unconfirmed, so both null and false open the dialog.
    if (sharedUiState.value.isPasswordConfirmed != true) {
      isShowAuthDialog.value = true
    }
  }
}
