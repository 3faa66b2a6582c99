/*
 * Draws the back-arrow icon for a row slot. It is tinted green, and dimmed to half opacity while
 * the shared state reports that an OTA firmware load is in progress.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.colorResource

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.BgsSensorSharedState

private class ArrowBackIconContent(
    private val sharedUiState: State<BgsSensorSharedState>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        // Reading sharedUiState.value during composition subscribes this content to the state, so
        // the tint follows the loading flag as soon as it flips.
        val tintColor = if (sharedUiState.value.isOTAFirmwareLoading) {
            colorResource(R.color.green).copy(alpha = 0.5f)
        } else {
            colorResource(R.color.green)
        }
        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = null, tint = tintColor)
    }
}
