/*
 * Shows a locked or unlocked image inside a row, picked from the shared password flag, and lets a
 * tap raise the authentication dialog flag while the password is unconfirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.service

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.BtsSensorSharedState

@Composable
private fun RowScope.PasswordLockIcon(
    sharedUiState: State<BtsSensorSharedState>,
    isShowAuthDialog: MutableState<Boolean>
) {
    // The state is read during composition, so a change to the flag recomposes and swaps the
    // drawable.
    Image(
        painter = painterResource(if (sharedUiState.value.isPasswordConfirmed == true) R.drawable.settings_unlocked
        else R.drawable.settings_locked),
        contentDescription = null,
        modifier = Modifier.clickable {
            // Taps after confirmation do nothing; null counts as unconfirmed.
            if (sharedUiState.value.isPasswordConfirmed != true) {
                isShowAuthDialog.value = true
            }
        }
    )
}
