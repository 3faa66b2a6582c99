/*
 * Draws the green back-arrow icon inside a row, dimmed to half opacity while the shared state
 * reports a firmware load in progress.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.firmware

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState

@Composable
internal fun RowScope.BackButtonContent(
    sharedUiState: BmsSensorSharedState,
) {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        tint = if (sharedUiState.isOTAFirmwareLoading) {
            colorResource(R.color.green).copy(alpha = 0.5f)
        } else {
            colorResource(R.color.green)
        },
    )
}
