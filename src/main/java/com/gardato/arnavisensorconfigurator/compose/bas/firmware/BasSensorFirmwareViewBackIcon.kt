package com.gardato.arnavisensorconfigurator.compose.bas.firmware

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.colorResource

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

/** Displays the navigation back icon with tint. */
internal data class BasSensorFirmwareViewBackIcon(val sharedUiState: State<BasSensorSharedState>) {
    /**
     * Creates a composable that displays the navigation back icon with tint.
     */
    @Composable
    operator fun invoke(): @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            tint = if (sharedUiState.value.isOTAFirmwareLoading) {
                // While an OTA firmware load runs, the icon is drawn at half opacity. Reading
                // sharedUiState.value here makes the tint follow the state on recomposition.
                colorResource(R.color.green).copy(alpha = 0.5f)
            } else {
                // Outside a load, the same green is used at full opacity.
                colorResource(R.color.green)
            },
        )
    }
}
