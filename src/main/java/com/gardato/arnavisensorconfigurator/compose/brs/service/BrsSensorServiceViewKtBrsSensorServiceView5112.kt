/*
 * Draws a settings icon in a row. The image shows whether the shared state's password is
 * confirmed, and tapping it raises the authentication dialog flag when it is not.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.service

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.BrsSensorSharedState

@Composable
internal fun RowScope.BrsSensorServiceViewKtBrsSensorServiceView5112(
  sharedUiState: State<BrsSensorSharedState>,
  isShowAuthDialog: MutableState<Boolean>,
) {
  // The comparison with true makes a null value count as unconfirmed, so null selects the locked
  // icon.
  val isPasswordConfirmed = sharedUiState.value.isPasswordConfirmed
  Image(
			painterResource(
				if (isPasswordConfirmed == true) {
					R.drawable.settings_unlocked
				} else {
					R.drawable.settings_locked
				}
			),
			null,
			Modifier.clickable(
	onClick = {
	  // Read the state again at click time, not the value captured at composition.
	  val confirmedOnClick = sharedUiState.value.isPasswordConfirmed
	  if (confirmedOnClick != true) {
	    // Only raises the flag and never clears it; a tap while already confirmed does nothing
	    // here.
	    isShowAuthDialog.`value` = true
	  }
	}
)
		)
}
