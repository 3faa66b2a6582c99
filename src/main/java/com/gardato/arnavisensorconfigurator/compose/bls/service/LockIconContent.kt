/*
 * Picks the locked or unlocked settings icon from the shared password flag, and hands its clicks
 * to ShowAuthDialogIfUnconfirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.service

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
import com.gardato.arnavisensorconfigurator.state.BlsSensorSharedState

// Button content: lock icon that opens the auth dialog while the password is unconfirmed.
@Composable
fun RowScope.LockIconContent(
    sharedUiState: State<BlsSensorSharedState>,
    isShowAuthDialog: MutableState<Boolean>
) {
    // The icon reads sharedUiState.value here, so a change to the flag recomposes it; a null flag
    // shows the locked drawable.
    Image(
        painter = painterResource(
            id = if (sharedUiState.value.isPasswordConfirmed == true)
                R.drawable.settings_unlocked else R.drawable.settings_locked
        ),
        contentDescription = null,
        modifier = Modifier.clickable(
            onClick = remember(sharedUiState, isShowAuthDialog) {
                // The handler is remembered per state pair, so recomposition reuses one instance
                // and builds a new one only when either state object changes.
                ShowAuthDialogIfUnconfirmed(isShowAuthDialog, sharedUiState)
            }
        ),
    )
}
