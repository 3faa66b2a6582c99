package com.gardato.arnavisensorconfigurator.compose.bts.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.tooling.preview.Preview
import com.gardato.arnavisensorconfigurator.state.BtsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BtsSensorSharedState
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

// Preview composables and small state accessors used by the BTS sensor settings screen.

private fun readBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Assigning value notifies Compose, so composables that read this state recompose.
 */
private fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Preview
@Composable
fun BtsSensorSettingsViewPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorSettingsView(viewModel = mockBtsSensorSettingsViewModel())
    }
}

/**
 * Renders the screen in a 200×300 dp frame so clipping and wrapping show up on very small
 * displays.
 */
@Preview(device = "spec:width=200dp,height=300dp,dpi=480")
@Composable
fun BtsSensorSettingsViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorSettingsView(viewModel = mockBtsSensorSettingsViewModel())
    }
}

/**
 * Renders in a 1920×1080 dp frame to check how the layout stretches on large displays.
 */
@Preview(device = "spec:width=1920dp,height=1080dp,dpi=480")
@Composable
fun BtsSensorSettingsViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        BtsSensorSettingsView(viewModel = mockBtsSensorSettingsViewModel())
    }
}

private fun sharedStateValue(state: State<BtsSensorSharedState>): BtsSensorSharedState {
    return state.value
}

private fun viewStateValue(state: State<BtsSensorSettingsViewState>): BtsSensorSettingsViewState {
    return state.value
}
