/*
 * Shows the settings lock icon as a clickable image whose drawable follows the shared
 * password-confirmed flag; taps go through AuthIconClick, which may raise the auth dialog.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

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
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

@Composable
internal fun RowScope.AuthIcon(
    sharedUiState: State<BasSensorSharedState>,
    isShowAuthDialog: MutableState<Boolean>,
) {
    val authIcon = painterResource(
        if (sharedUiState.value.isPasswordConfirmed == true) {
            R.drawable.settings_unlocked
        } else {
            R.drawable.settings_locked
        }
    )

    // Rebuilt only when either holder instance changes; the handler reads their values at tap
    // time.
    val onAuthIconClick = remember(sharedUiState, isShowAuthDialog) {
        AuthIconClick(isShowAuthDialog, sharedUiState)
    }

    Image(
        painter = authIcon,
        contentDescription = null,
        modifier = Modifier.clickable(
            onClick = onAuthIconClick,
        ),
    )
}
