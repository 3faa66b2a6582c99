/*
 * Builds the read-only protocol selector inside an exposed dropdown menu box. It shows a text
 * field with the selected protocol and a menu that lists every protocol. The selection and the
 * open state both come from the settings view state, so the field shows whatever that state holds.
 * A dismiss request goes to the view model, and ProtocolDropdownMenuContent handles item clicks
 * together with the shared closed-protocol warning flag.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldColors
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
import com.gardato.arnavisensorconfigurator.sharedModel.BrsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BrsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BrsSensorSharedState

/**
 * Implements the composable ExposedDropdownMenuBoxScope content function type, so an instance can
 * be passed straight in as the box content; the state holders are read on every invocation, so
 * recomposition picks up new values.
 */
class ProtocolDropdownBoxContent(
    private val sharedUiState: State<BrsSensorSharedState>,
    private val settingsUiState: State<BrsSensorSettingsViewState>,
    private val viewModel: BrsSharedViewModel,
    private val isShowClosedProtocolWarning: MutableState<Boolean>
) : @Composable ExposedDropdownMenuBoxScope.() -> Unit {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // Comparing with true makes a null flag count as unconfirmed, so the field stays disabled
        // until the password is confirmed.
        val isEnabled: Boolean = sharedUiState.value.isPasswordConfirmed == true
        // A separate disabled container colour makes the locked state visible, not only the
        // enabled flag.
        val textFieldColors: TextFieldColors = TextFieldDefaults.colors(
            focusedContainerColor = colorResource(id = R.color.secondary),
            unfocusedContainerColor = colorResource(id = R.color.secondary),
            disabledContainerColor = colorResource(id = R.color.text2)
        )
        val textStyle: TextStyle = TextStyle(fontSize = 15.sp)
        // protocolSelected must name an existing entry of protocolOptions; if the lookup yields
        // null, the non-null assertion throws during composition.
        val selectedOption: String =
            settingsUiState.value.protocolOptions[settingsUiState.value.protocolSelected]!!

        // menuAnchor and ExposedDropdownMenu are members of the box scope, which arrives here as a
        // parameter rather than as a receiver, so it is brought into scope explicitly.
        with(scope) {
            // With readOnly, typing never changes the text; the shown value changes only when the
            // selection in the state changes, and menuAnchor ties the menu's position to this
            // field.
            OutlinedTextField(
                value = selectedOption,
                modifier = Modifier
                    .menuAnchor()
                    .height(height = 55.dp),
                onValueChange = ProtocolFieldValueChangeHandler(),
                enabled = isEnabled,
                readOnly = true,
                textStyle = textStyle,
                trailingIcon = ProtocolFieldTrailingContent(settingsUiState = settingsUiState),
                isError = false,
                singleLine = true,
                colors = textFieldColors
            )
            // The menu keeps no local open flag and follows protocolExpanded, so it closes only
            // when that value in the settings state becomes false.
            ExposedDropdownMenu(
                expanded = settingsUiState.value.protocolExpanded,
                onDismissRequest = ProtocolDropdownDismissAction(viewModel = viewModel),
                modifier = Modifier.background(Color.White),
                content = ProtocolDropdownMenuContent(
                    settingsUiState = settingsUiState,
                    isShowClosedProtocolWarning = isShowClosedProtocolWarning,
                    viewModel = viewModel
                )
            )
        }
    }
}
