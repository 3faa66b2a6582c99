/*
 * Draws the service-menu icon inside a row. The password flag picks a locked or unlocked image,
 * and taps go to needAuthClick.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.service

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

@Composable
fun RowScope.ServiceMenuButtonContent(
    uiState: BasSensorSharedState,
    isShowAuthDialog: MutableState<Boolean>,
) {
    // The icon is unlocked only when the flag is exactly true, and any other value shows the
    // locked icon.
    val icon = painterResource(
        if (uiState.isPasswordConfirmed == true) R.drawable.settings_unlocked
        else R.drawable.settings_locked
    )
    // Once the password is confirmed, taps change nothing, because needAuthClick then skips the
    // dialog.
    Image(
        painter = icon,
        contentDescription = null,
        modifier = Modifier.clickable { needAuthClick(isShowAuthDialog, uiState) }
    )
}
