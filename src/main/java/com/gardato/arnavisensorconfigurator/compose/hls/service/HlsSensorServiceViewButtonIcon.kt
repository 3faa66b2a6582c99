/*
 * Draws an unlocked or locked settings image, chosen from isPasswordConfirmed in the shared state.
 * Tapping the image asks for authentication by setting the dialog flag, but only while the
 * password is not confirmed.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.service

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.HlsSensorSharedState

@Composable
internal fun RowScope.HlsSensorServiceViewButtonIcon(
    sharedUiState: State<HlsSensorSharedState>,
    isShowAuthDialog: MutableState<Boolean>
) {
    // Only an exact true selects the unlocked drawable; false and null both show the locked one.
    val imageResId = if (sharedUiState.value.isPasswordConfirmed == true) {
        R.drawable.settings_unlocked
    } else {
        R.drawable.settings_locked
    }

    Image(
        painter = painterResource(imageResId),
        contentDescription = null,
        modifier = Modifier.clickable {
            // The state is read again at click time rather than captured at composition. Once the
            // password is confirmed, taps do nothing.
            if (sharedUiState.value.isPasswordConfirmed != true) {
                isShowAuthDialog.value = true
            }
        }
    )
}
