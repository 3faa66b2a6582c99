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
import androidx.compose.runtime.State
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

// Mode picker: a read-only text field anchoring the dropdown, enabled only once the password is confirmed.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ExposedDropdownMenuBoxContent(
    sharedUiStateDelegate: State<BmsSensorSharedState>,
    settingsUiStateDelegate: State<BmsSensorSettingsViewState>,
    viewModel: BmsSharedViewModel,
) {
    // A null or false isPasswordConfirmed both lock the field, so only an explicit true enables
    // it.
    val isFieldLocked = sharedUiStateDelegate.value.isPasswordConfirmed != true
    val colors = TextFieldDefaults.colors(
        focusedContainerColor = colorResource(R.color.secondary),
        unfocusedContainerColor = colorResource(R.color.secondary),
        disabledContainerColor = colorResource(R.color.text2),
    )

    // The field is read-only and ignores edits, so a mode can only be changed through the menu
    // below. If modeSelected has no entry in modeOptions, the field shows an empty string.
    OutlinedTextField(
        modifier = Modifier.menuAnchor()
            .height(height = 55.dp),
        value = settingsUiStateDelegate.value.modeOptions[settingsUiStateDelegate.value.modeSelected] ?: "",
        onValueChange = {
        },
        enabled = !isFieldLocked,
        readOnly = true,
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = settingsUiStateDelegate.value.modeExpanded)
        },
        singleLine = true,
        colors = colors,
        textStyle = TextStyle(fontSize = 15.sp),
    )
    // Whether the menu is open is kept in the view model's state, so dismissing must go through
    // setModeExpanded(false) or the menu stays open.
    ExposedDropdownMenu(expanded = settingsUiStateDelegate.value.modeExpanded, onDismissRequest = {
        viewModel.setModeExpanded(false)
    }, modifier = Modifier.background(
        color = Color.White),
        content = {
            for ((mode, label) in settingsUiStateDelegate.value.modeOptions) {
                // Items follow the iteration order of modeOptions. A click stores the chosen key
                // first, then closes the menu.
                DropdownMenuItem(text = {
                    Text(label)
                }, modifier = Modifier.background(
                    color = Color.White), onClick = {
                    viewModel.onModeSelected(mode)
                    viewModel.setModeExpanded(false)
                }, enabled = true)
            }
        })
}
