/*
 * Draws the protocol selector inside an exposed dropdown box: a read-only outlined field showing
 * the selected protocol's label, then the menu. The menu's visibility and the field's trailing
 * arrow both follow the same expanded flag in the settings state. The field is enabled only when
 * the password is confirmed. Dismissing the menu asks the view model to collapse it. The menu
 * items come from ProtocolMenuContent, which receives the view model and the mutable flags for
 * unsaved changes and the closed-protocol warning.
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

/** Content of the protocol dropdown: a read-only field showing the selected protocol and its menu. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ProtocolDropdownBoxContent(
    sharedUiState: State<BasSensorSharedState>,
    settingsUiState: State<BasSensorSettingsViewState>,
    viewModel: BasSharedViewModel,
    isHasChanges: MutableState<Boolean>,
    isShowClosedProtocolWarning: MutableState<Boolean>
) {
    // Only an exact true enables the field. False, or null where the type allows it, disables the
    // field and switches its container to the disabled colour.
    val isEnabled = sharedUiState.value.isPasswordConfirmed == true
    // The text is looked up in the options map by the selected key, and a key with no entry shows
    // empty text instead of failing. Typing is ignored through EmptyStringCallback. menuAnchor
    // lets the dropdown place itself against this field.
    OutlinedTextField(
        value = settingsUiState.value.protocolOptions[settingsUiState.value.protocolSelected] ?: "",
        onValueChange = EmptyStringCallback,
        modifier = Modifier
            .menuAnchor()
            .height(55.dp),
        enabled = isEnabled,
        readOnly = true,
        textStyle = TextStyle(
            fontSize = 15.sp
        ),
        label = null,
        placeholder = null,
        leadingIcon = null,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = settingsUiState.value.protocolExpanded) },
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = colorResource(R.color.secondary),
            unfocusedContainerColor = colorResource(R.color.secondary),
            disabledContainerColor = colorResource(R.color.text2)
        )
    )

    ExposedDropdownMenu(
        expanded = settingsUiState.value.protocolExpanded,
        onDismissRequest = { viewModel.onProtocolExpandedChanged(false) },
        modifier = Modifier.background(Color.White),
        content = ProtocolMenuContent(
            settingsUiState = settingsUiState,
            isShowClosedProtocolWarning = isShowClosedProtocolWarning,
            isHasChanges = isHasChanges,
            viewModel = viewModel,
        )
    )
}
