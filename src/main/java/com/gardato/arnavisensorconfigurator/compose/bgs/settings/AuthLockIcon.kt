/*
 * Shows a lock image in a settings row that matches the password state. Tapping it while locked
 * sets the shared isShowAuthDialog flag, so the caller can open its password prompt. The image
 * choice and the click check both read the same shared state.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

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

@Composable
internal fun RowScope.AuthLockIcon(
    sharedUiState: State<BgsSensorSharedState>,
    isShowAuthDialog: MutableState<Boolean>
) {
    // Only a true flag picks the unlocked drawable; false and null both show the locked one. The
    // click lambda is remembered by its two state holders, so recomposition keeps the same lambda
    // instead of building a new one.
    Image(
        painter = painterResource(
            if (sharedUiState.value.isPasswordConfirmed == true)
                R.drawable.settings_unlocked else
                R.drawable.settings_locked),
        contentDescription = null,
        modifier = Modifier
            .clickable(onClick = remember(sharedUiState, isShowAuthDialog) {
                {
                    // Ask for the password only while settings are still locked
                    if (sharedUiState.value.isPasswordConfirmed != true)
                        isShowAuthDialog.value = true
                }
            }))
}
