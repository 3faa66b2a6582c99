package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BmsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BmsSensorSharedState

// Opening or closing a picker is allowed only once the password is confirmed.
internal fun advIntervalChanged(viewModel: BmsSharedViewModel, sharedUiState: BmsSensorSharedState, settingsUiState: BmsSensorSettingsViewState, newExpanded: Boolean) {
    if (sharedUiState.isPasswordConfirmed == true) viewModel.onAdvIntervalExpandedChanged(newExpanded)
}

internal fun advPowerChanged(viewModel: BmsSharedViewModel, sharedUiState: BmsSensorSharedState, settingsUiState: BmsSensorSettingsViewState, newExpanded: Boolean) {
    if (sharedUiState.isPasswordConfirmed == true) viewModel.onAdvPowerExpandedChanged(newExpanded)
}

internal fun modeChanged(viewModel: BmsSharedViewModel, sharedUiState: BmsSensorSharedState, settingsUiState: BmsSensorSettingsViewState, newExpanded: Boolean) {
    if (sharedUiState.isPasswordConfirmed == true) viewModel.onModeExpandedChanged(newExpanded)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.advIntervalMenu(viewModel: BmsSharedViewModel, sharedUiState: BmsSensorSharedState, settingsUiState: BmsSensorSettingsViewState) =
    ExposedDropdownMenuBoxContent(sharedUiState, settingsUiState.advIntervalOptions, settingsUiState.advIntervalSelected, settingsUiState.advIntervalExpanded, viewModel::onAdvIntervalSelectedChanged, viewModel::onAdvIntervalExpandedChanged)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.advPowerMenu(viewModel: BmsSharedViewModel, sharedUiState: BmsSensorSharedState, settingsUiState: BmsSensorSettingsViewState) =
    ExposedDropdownMenuBoxContent(sharedUiState, settingsUiState.advPowerOptions, settingsUiState.advPowerSelected, settingsUiState.advPowerExpanded, viewModel::onAdvPowerSelectedChanged, viewModel::onAdvPowerExpandedChanged)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.modeMenu(viewModel: BmsSharedViewModel, sharedUiState: BmsSensorSharedState, settingsUiState: BmsSensorSettingsViewState) =
    ExposedDropdownMenuBoxContent(sharedUiState, settingsUiState.modeOptions, settingsUiState.modeSelected, settingsUiState.modeExpanded, viewModel::onModeSelectedChanged, viewModel::onModeExpandedChanged)

// Picker: a read-only text field anchoring the dropdown, enabled only once the password is confirmed.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.ExposedDropdownMenuBoxContent(
    sharedUiState: BmsSensorSharedState,
    options: Map<Int, String>,
    selected: Int,
    expanded: Boolean,
    onSelected: (Int) -> Unit,
    onExpandedChanged: (Boolean) -> Unit,
) {
    // A null or false isPasswordConfirmed both lock the field, so only an explicit true enables
    // it.
    val isFieldLocked = sharedUiState.isPasswordConfirmed != true
    val colors = TextFieldDefaults.colors(
        focusedContainerColor = colorResource(R.color.secondary),
        unfocusedContainerColor = colorResource(R.color.secondary),
        disabledContainerColor = colorResource(R.color.text2),
    )

    // The field is read-only and ignores edits, so a value can only be changed through the menu
    // below. If selected has no entry in options, the field shows an empty string.
    OutlinedTextField(
        modifier = Modifier.menuAnchor()
            .height(height = 55.dp),
        value = options[selected] ?: "",
        onValueChange = {
        },
        enabled = !isFieldLocked,
        readOnly = true,
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
        },
        singleLine = true,
        colors = colors,
        textStyle = TextStyle(fontSize = 15.sp),
    )
    // Whether the menu is open is kept in the view model's state, so dismissing must go through
    // onExpandedChanged(false) or the menu stays open.
    ExposedDropdownMenu(expanded = expanded, onDismissRequest = {
        onExpandedChanged(false)
    }, modifier = Modifier.background(
        color = Color.White),
        content = {
            for ((mode, label) in options) {
                // Items follow the iteration order of options. A click stores the chosen key
                // first, then closes the menu.
                DropdownMenuItem(text = {
                    Text(label)
                }, modifier = Modifier.background(
                    color = Color.White), onClick = {
                    onSelected(mode)
                    onExpandedChanged(false)
                }, enabled = true)
            }
        })
}
