/*
 * Builds the body of an exposed dropdown for choosing the protocol: a read-only text field that
 * anchors the menu, and the menu whose items come from ProtocolMenuContent. The field shows the
 * label of the selected key and is enabled only when the shared state reports the password as
 * confirmed. The open or closed state lives in the settings view state. protocolExpanded drives
 * both the arrow icon and the menu's visibility, and dismissing the menu asks the view model to
 * collapse it. The warning flag and the change flag are passed through unchanged to the menu
 * items.
 */
package com.gardato.arnavisensorconfigurator.compose.bas.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BasSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BasSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BasSensorSharedState

/**
 * isPasswordConfirmed is compared with true, so a null value disables the field just as false
 * does. The label lookup falls back to an empty string when the selected key has no entry in the
 * options. Typed input is discarded because the field is read-only and its onValueChange does
 * nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ProtocolSelectorContent(
    sharedUiState: State<BasSensorSharedState>,
    settingsUiState: State<BasSensorSettingsViewState>,
    viewModel: BasSharedViewModel,
    isShowClosedProtocolWarning: MutableState<Boolean>,
    isHasChanges: MutableState<Boolean>,
): @Composable (ExposedDropdownMenuBoxScope.() -> Unit) = {
    val shared = sharedUiState.value
    val settings = settingsUiState.value
    val isEnable = shared.isPasswordConfirmed == true
    OutlinedTextField(
        modifier =
            Modifier
                .menuAnchor()
                .height(55.dp),
        enabled = isEnable,
        value = settings.protocolOptionsV2[settings.protocolSelected] ?: "",
        onValueChange = {},
        readOnly = true,
        singleLine = true,
        textStyle = TextStyle(fontSize = 15.sp),
        colors = TextFieldDefaults.colors(
            focusedContainerColor = colorResource(id = R.color.secondary),
            unfocusedContainerColor = colorResource(id = R.color.secondary),
            disabledContainerColor = colorResource(id = R.color.text2),
        ),
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(
                expanded = settings.protocolExpanded,
            )
        },
    )
    ExposedDropdownMenu(
        expanded = settings.protocolExpanded,
        onDismissRequest = { viewModel.onProtocolExpandedChanged(false) },
        modifier = Modifier.background(Color.White),
        content = ProtocolMenuContent(settingsUiState, isShowClosedProtocolWarning, viewModel, isHasChanges),
    )
}
