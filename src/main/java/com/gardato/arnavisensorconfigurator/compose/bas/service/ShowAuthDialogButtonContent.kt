package com.gardato.arnavisensorconfigurator.compose.bas.service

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
fun RowScope.ShowAuthDialogButtonContent(
    sharedUiState: State<BasSensorSharedState>,
    isShowAuthDialog: MutableState<Boolean>,
) {
    // Null confirmation shows the locked icon, matching the click handler, which then opens the
    // dialog.
    val icon = painterResource(
        if (basSensorServiceViewState(sharedUiState).isPasswordConfirmed() == true) R.drawable.settings_unlocked
        else R.drawable.settings_locked
    )
    // Keyed on both states, so the same handler is reused across recompositions until either
    // changes.
    val onClick = remember(sharedUiState, isShowAuthDialog) { ShowAuthDialogOnClick(isShowAuthDialog, sharedUiState) }
    Image(
        painter = icon,
        contentDescription = null,
        modifier = Modifier.clickable(onClick = onClick)
    )
}
