/*
 * Supplies design-time previews of BmsSensorServiceView, each wrapping the view in the app theme
 * with a newly built BmsSharedViewModel, plus private helpers that read or write a Boolean Compose
 * state and read a nullable shared-state holder.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.service

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

// Accessors for the state held by the BMS sensor service view.
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

/**
 * Assigning value makes Compose recompose any composable that read this state.
 */
private fun writeFlag(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

@PreviewScreenSizes
@Composable
fun BmsSensorServiceViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BmsSensorServiceView(BmsSharedViewModel(Application()))
    }
}

/**
 * Uses the same screen-size annotation as the preview above, so it renders the same set of device
 * sizes.
 */
@PreviewScreenSizes
@Composable
fun BmsSensorServiceViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BmsSensorServiceView(BmsSharedViewModel(Application()))
    }
}

/**
 * Renders once for each preset font scale, showing the screen at larger sizes.
 */
@PreviewFontScale
@Composable
fun BmsSensorServiceViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        BmsSensorServiceView(BmsSharedViewModel(Application()))
    }
}

/**
 * Yields null when the holder has no BmsSensorSharedState, so callers must handle that case.
 */
private fun readSharedState(state: State<BmsSensorSharedState?>): BmsSensorSharedState? = state.value
