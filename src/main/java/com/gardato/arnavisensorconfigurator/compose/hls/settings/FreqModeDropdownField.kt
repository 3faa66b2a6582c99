/*
 * Draws the read-only field that shows the selected frequency mode and attaches the options menu
 * to it inside an exposed dropdown menu box. The field is enabled only once the password is
 * confirmed, and its text is the label for the selected key. Whether the menu is open comes from
 * the settings view state. The menu closes through the view model, either by dismissing it here or
 * by picking an item in FreqModeDropdownContent.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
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

@OptIn(ExperimentalMaterial3Api::class)
internal class FreqModeDropdownField(
    private val sharedUiState: State<HlsSensorSharedState>,
    private val settingsUiState: State<HlsSensorSettingsViewState>,
    private val viewModel: HlsSharedViewModel,
) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {
    @Composable
    override fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // Only an exact true enables the field; false, or null if the property allows it, leaves
        // the field disabled with the text2 container colour.
        val enabled = sharedUiState.value.isPasswordConfirmed == true
        val fieldColors = TextFieldDefaults.colors(
            focusedContainerColor = colorResource(R.color.secondary),
            unfocusedContainerColor = colorResource(R.color.secondary),
            disabledContainerColor = colorResource(R.color.text2),
        )
        val textStyle = TextStyle(fontSize = 15.sp)
        // Looks up the label for the selected key. A key missing from the map shows an empty field
        // instead of failing, e.g. selected 3 with options keyed 1 and 2 gives "".
        val displayText = settingsUiState.value.freqModeOptions[settingsUiState.value.freqModeSelected] ?: ""
        OutlinedTextField(
            value = displayText,
            onValueChange = IgnoreString,
            modifier = with(scope) { Modifier.menuAnchor() }.height(55.dp),
            enabled = enabled,
            readOnly = true,
            textStyle = textStyle,
            trailingIcon = FreqModeFieldTrailingIcon(settingsUiState),
            singleLine = true,
            colors = fieldColors,
        )
        scope.ExposedDropdownMenu(
            expanded = settingsUiState.value.freqModeExpanded,
            onDismissRequest = DropdownDismissRequest(viewModel),
            modifier = Modifier.background(Color.White),
        ) {
            // A new content object is built on each composition and run with the menu's column as
            // its scope.
            FreqModeDropdownContent(settingsUiState, viewModel)(this)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
private fun FreqModeFieldTrailingIcon(settingsUiState: State<HlsSensorSettingsViewState>): @Composable () -> Unit = {
    ExposedDropdownMenuDefaults.TrailingIcon(settingsUiState.value.freqModeExpanded)
}

private fun DropdownDismissRequest(viewModel: HlsSharedViewModel): () -> Unit = {
    viewModel.onFreqModeExpandedChanged(false)
}
