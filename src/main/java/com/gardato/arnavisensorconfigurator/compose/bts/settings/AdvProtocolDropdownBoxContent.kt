/*
 * Draws the read-only advertising protocol field and its exposed dropdown menu inside a scope
 * supplied by the caller. The field shows the option picked out by the selected key in the
 * settings state. It is enabled only after the shared state reports a confirmed password. Menu
 * expansion is read from the settings state. Dismissal and item clicks go to the view model
 * through small callback classes, so this code only reads state and never changes it.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldColors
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
import com.gardato.arnavisensorconfigurator.sharedModel.BtsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BtsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BtsSensorSharedState

/**
 * Both state holders are read through .value during composition, so the field and menu redraw
 * whenever either state changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class AdvProtocolDropdownBoxContent(
    private val sharedUiStateDelegate: State<BtsSensorSharedState>,
    private val settingsUiStateDelegate: State<BtsSensorSettingsViewState>,
    private val viewModel: BtsSharedViewModel,
) {
    @Composable
    operator fun invoke(exposedDropdownMenuBoxScope: ExposedDropdownMenuBoxScope) {
        // ExposedDropdownMenu and menuAnchor are members of this scope, so both calls need it as
        // their receiver.
        with(exposedDropdownMenuBoxScope) {
            // The selector is only enabled once the password has been confirmed
            val isPasswordConfirmed: Boolean =
                sharedUiStateDelegate.value.isPasswordConfirmed == true
            val colors: TextFieldColors = TextFieldDefaults.colors(
                focusedContainerColor = colorResource(R.color.secondary),
                unfocusedContainerColor = colorResource(R.color.secondary),
                disabledContainerColor = colorResource(R.color.text2),
            )
            val size15: TextStyle = TextStyle(fontSize = 15.sp)
            val modifier: Modifier =
                Modifier.menuAnchor()
                    .height(55.dp)
            // When the selected key has no option, the field shows empty text.
            val value: String =
                settingsUiStateDelegate.value.advProtocolOptions[settingsUiStateDelegate.value.advProtocolSelected] ?: ""
            // Because readOnly is set, the text cannot be typed, and the shown value changes only
            // through a menu selection.
            OutlinedTextField(
                value = value,
                onValueChange = AdvProtocolValueChanged,
                modifier = modifier,
                enabled = isPasswordConfirmed,
                readOnly = true,
                textStyle = size15,
                trailingIcon = { AdvProtocolTrailingIcon(settingsUiStateDelegate)() },
                singleLine = true,
                colors = colors,
            )
            ExposedDropdownMenu(
                expanded = settingsUiStateDelegate.value.advProtocolExpanded,
                onDismissRequest = AdvProtocolDismissRequest(viewModel),
                modifier = Modifier.background(Color.White),
            ) {
                // Inside the menu's content lambda, this is the ColumnScope that the menu content
                // class takes.
                AdvProtocolMenuContent(settingsUiStateDelegate, viewModel)(this)
            }
        }
    }
}
