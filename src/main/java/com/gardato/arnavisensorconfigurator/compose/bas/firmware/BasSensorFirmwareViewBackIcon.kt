package com.gardato.arnavisensorconfigurator.compose.bas.firmware

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

/** Displays the navigation back icon with tint. */
@Composable
fun BackIcon(sharedUiState: BasSensorSharedState) {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        tint = if (sharedUiState.isOTAFirmwareLoading) {
            // While an OTA firmware load runs, the icon is drawn at half opacity. Reading
            // sharedUiState here makes the tint follow the state on recomposition.
            colorResource(R.color.green).copy(alpha = 0.5f)
        } else {
            // Outside a load, the same green is used at full opacity.
            colorResource(R.color.green)
        },
    )
}
