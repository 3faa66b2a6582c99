/*
 * Draws a clickable lock icon whose image follows the shared password-confirmed flag: it shows
 * unlocked when the flag is true and locked when it is false or null. Clicking hands off to
 * ShowAuthDialogOnIconClick, which opens the auth dialog only while the password is still
 * unconfirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.service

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
import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState

@Composable
internal fun RowScope.AuthLockIcon(
    sharedUiState: State<BmsSensorSharedState>,
    isShowAuthDialog: MutableState<Boolean>
) {
    val iconImage = painterResource(
        if (sharedUiState.value.isPasswordConfirmed == true) {
            R.drawable.settings_unlocked
        } else {
            R.drawable.settings_locked
        }
    )

    Image(
        painter = iconImage,
        contentDescription = null,
        modifier = Modifier.clickable(
            onClick = remember(sharedUiState, isShowAuthDialog) {
                // Remembering the handler keyed on both states lets recompositions reuse one
                // handler object instead of creating a new one each time.
                ShowAuthDialogOnIconClick(isShowAuthDialog, sharedUiState)
            }
        ),
    )
}
