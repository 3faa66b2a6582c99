/*
 * Draws a clickable settings icon whose drawable shows whether the password is confirmed. Clicks
 * go to BgsSensorServiceViewLambda5_1_1_2_1_1, which opens the auth dialog only while the password
 * is unconfirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.service

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.BgsSensorSharedState

class BgsSensorServiceViewLambda5_1_1_2(
  private val sharedUiState: State<BgsSensorSharedState>,
  private val isShowAuthDialog: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(rowScope: RowScope) {
      // A null isPasswordConfirmed fails the == true test, so it shows the locked icon just as
      // false does.
      val painter = painterResource(
          id = if (sharedUiState.value.isPasswordConfirmed == true)
            R.drawable.settings_unlocked else R.drawable.settings_locked
      )
      // Keyed on the two state holders, so the handler is rebuilt only when a holder instance
      // changes, not when its value does.
      val onClick = remember(sharedUiState, isShowAuthDialog) {
        BgsSensorServiceViewLambda5_1_1_2_1_1(isShowAuthDialog, sharedUiState)
      }
      Image(
          painter = painter,
          contentDescription = null,
          modifier = Modifier.clickable(onClick = onClick)
      )
  }
}
