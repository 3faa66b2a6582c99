/*
 * Composable slot content that draws a back-arrow icon tinted with R.color.green. The icon reads
 * isOTAFirmwareLoading from the shared state during composition, so a change in that flag
 * recomposes it and updates the tint.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.firmware

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.colorResource

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.BlsSensorSharedState

internal class NavigationIconContent(private val sharedUiState: State<BlsSensorSharedState>) :
    @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            tint = if (sharedUiState.value.isOTAFirmwareLoading) colorResource(R.color.green)
                .copy(alpha = 0.5f) else colorResource(R.color.green)
        )
    }
}
