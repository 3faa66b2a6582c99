/*
 * Click handler that raises the password change dialog flag, but only once the password is
 * confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.service

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.BgsSensorSharedState

class BgsSensorServiceViewLambda5_3_1_1_1_2_3_1(
  private val isShowPasswordChangeDialog: MutableState<Boolean>,
  private val sharedUiState: State<BgsSensorSharedState>,
) : () -> Unit {
  override fun invoke() {
    // With null or false the flag is left untouched and the dialog stays closed.
    if (sharedUiState.value.isPasswordConfirmed == true) {
      isShowPasswordChangeDialog.value = true
    }
  }
}
