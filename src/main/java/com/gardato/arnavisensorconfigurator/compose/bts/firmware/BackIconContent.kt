/*
 * Draws the auto-mirrored back arrow for a row, tinted green and dimmed to half opacity while the
 * shared state reports that firmware is loading.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.firmware

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.colorResource

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.BtsSensorSharedState

internal class BackIconContent(
    private val sharedUiState: State<BtsSensorSharedState>
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading sharedUiState.value here makes the icon recompose when loading starts or stops.
        // The scope argument is not used, and the null contentDescription gives the icon no
        // accessibility label.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            tint = if (sharedUiState.value.isOTAFirmwareLoading) colorResource(R.color.green).copy(
                alpha = 0.5f
            ) else colorResource(R.color.green)
        )
    }
}
