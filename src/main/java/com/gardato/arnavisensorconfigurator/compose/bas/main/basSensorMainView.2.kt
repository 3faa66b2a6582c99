package com.gardato.arnavisensorconfigurator.compose.bas.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

// Small state accessors used by the BAS sensor main view, and its preview composables.
private fun readIntState(value: MutableIntState): Int = value.intValue

private fun readIntState2(value: MutableIntState): Int = value.intValue

private fun readIntState3(value: MutableIntState): Int = value.intValue

/**
 * Setting intValue is a snapshot write, so composables reading this state recompose afterwards.
 */
private fun writeIntState(value: MutableIntState, intValue: Int) {
    value.intValue = intValue
}

private fun writeIntState2(value: MutableIntState, intValue: Int) {
    value.intValue = intValue
}

private fun writeIntState3(value: MutableIntState, intValue: Int) {
    value.intValue = intValue
}

/**
 * Returns the Dp's raw Float in dp units, not pixels; 16.dp gives 16f.
 */
private fun dpValue(value: State<Dp>): Float = value.value.value

private fun dpValue2(value: State<Dp>): Float = value.value.value

/**
 * Reading value registers a snapshot read, so a composable calling this recomposes when the shared
 * state is replaced.
 */
internal fun sharedStateValue(value: State<BasSensorSharedState>): BasSensorSharedState = value.value

@Preview(showBackground = true)
@Composable
fun BasSensorMainViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // Callbacks are no-ops because previews only render.
        BasSensorMainView(
            connected = true,
            saveDataExpanded = 1,
            onConnectClick = {},
            onSensorInfoClick = {},
            onSaveBasDataClick = { _, _ -> },
            onCancelSaveBasDataClick = {},
            onSaveConfirmationConsumed = {}
        )
    }
}

/**
 * A 280 dp width with connected false and saveDataExpanded 0 checks the compact layout.
 */
@Preview(showBackground = true, widthDp = 280)
@Composable
fun BasSensorMainViewSmallPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorMainView(
            connected = false,
            saveDataExpanded = 0,
            onConnectClick = {},
            onSensorInfoClick = {},
            onSaveBasDataClick = { _, _ -> },
            onCancelSaveBasDataClick = {},
            onSaveConfirmationConsumed = {}
        )
    }
}

/**
 * A 720 by 640 dp canvas checks the wide layout with the default preview's inputs.
 */
@Preview(showBackground = true, widthDp = 720, heightDp = 640)
@Composable
fun BasSensorMainViewBigPreview() {
    ArnaviSensorConfiguratorTheme {
        BasSensorMainView(
            connected = true,
            saveDataExpanded = 1,
            onConnectClick = {},
            onSensorInfoClick = {},
            onSaveBasDataClick = { _, _ -> },
            onCancelSaveBasDataClick = {},
            onSaveConfirmationConsumed = {}
        )
    }
}
