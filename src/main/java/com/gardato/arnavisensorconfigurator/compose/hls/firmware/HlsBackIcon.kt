/*
 * Draws a back-arrow icon in the app's green colour. Because it reads sharedUiState.value, the
 * icon recomposes whenever the OTA firmware-loading flag changes.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.firmware

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.colorResource
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.HlsSensorSharedState

@Composable
internal fun RowScope.HlsBackIcon(sharedUiState: State<HlsSensorSharedState>) {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        tint = when (sharedUiState.value.isOTAFirmwareLoading) {
            // While loading is true the tint is drawn at half opacity. Any other value gets the
            // full colour.
            true -> colorResource(R.color.green).copy(alpha = 0.5f)
            else -> colorResource(R.color.green)
        }
    )
}
