/*
 * Renders the maximum level selector inside an exposed dropdown box: a read-only text field
 * showing the current choice, and a menu listing every entry of maxLevelOptions. All state is read
 * from the two State holders, and each user action goes to the view model, which must update
 * settingsUiState before the field or menu changes.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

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
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.HlsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.HlsSensorSharedState

/**
 * Declared as an extension on the dropdown box scope so it can use menuAnchor and
 * ExposedDropdownMenu, which are only available inside that scope.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.MaxLevelDropdown(
    sharedUiState: State<HlsSensorSharedState>,
    settingsUiState: State<HlsSensorSettingsViewState>,
    viewModel: HlsSharedViewModel,
) {
    // Typing never changes the field, since it is read-only and onValueChange is empty; enabled is
    // true only when isPasswordConfirmed is exactly true, so null counts as unconfirmed.
    OutlinedTextField(
        readOnly = true,
        // The selected option is only shown when minLevelValue is 1; otherwise, or if the key is unknown, "Другой"
        value = (if (settingsUiState.value.minLevelValue == 1)
            settingsUiState.value.maxLevelOptions[settingsUiState.value.maxLevelSelected] else null) ?: "Другой",
        onValueChange = {},
        enabled = sharedUiState.value.isPasswordConfirmed == true,
        textStyle = TextStyle(fontSize = 15.sp),
        modifier = Modifier
            .menuAnchor()
            .height(55.dp),
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = settingsUiState.value.maxLevelExpanded)
        },
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = colorResource(R.color.secondary),
            unfocusedContainerColor = colorResource(R.color.secondary),
            disabledContainerColor = colorResource(R.color.text2),
        ),
    )
    // Dismissing the menu, for example with an outside tap, sets maxLevelExpanded to false through
    // the view model.
    ExposedDropdownMenu(
        expanded = settingsUiState.value.maxLevelExpanded,
        onDismissRequest = { viewModel.onMaxLevelExpandedChanged(false) },
        modifier = Modifier.background(Color.White),
    ) {
        // Items appear in the map's iteration order; a click passes the option's key rather than
        // its display text, and this lambda does not collapse the menu itself.
        settingsUiState.value
            .maxLevelOptions
            .forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.value) },
                    onClick = {
                        viewModel.onMaxLevelSelectedChanged(option.key)
                    },
                )
            }
    }
}
