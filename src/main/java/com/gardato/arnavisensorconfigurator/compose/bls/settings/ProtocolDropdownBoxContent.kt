/*
 * Draws the protocol selector of an exposed dropdown: a read-only text field showing the current
 * protocol's label, and a menu listing the protocol options. The field is enabled only once the
 * password is confirmed. Whether the menu is open is read from protocolExpanded, and closing it
 * goes through the view model. Selection is handled in ProtocolMenuContent, which receives the
 * warning flag so that picking key 0 can open a warning instead of selecting directly.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.settings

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
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel
import com.gardato.arnavisensorconfigurator.state.BlsSensorSettingsViewState
import com.gardato.arnavisensorconfigurator.state.BlsSensorSharedState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ProtocolDropdownBoxContent(
    sharedUiState: State<BlsSensorSharedState>,
    settingsUiState: State<BlsSensorSettingsViewState>,
    viewModel: BlsSharedViewModel,
    isShowClosedProtocolWarning: MutableState<Boolean>,
) {
        // Captures the receiver scope so that menuAnchor and ExposedDropdownMenu can be called on
        // it explicitly.
        val scope = this
        val contentTextStyle = TextStyle(fontSize = 15.sp)
        // Looks up the label by the selected key; if that key is missing from protocolOptionsV2,
        // the field shows an empty string.
        val selectedOption =
            settingsUiState.value.protocolOptionsV2[settingsUiState.value.protocolSelected]
                ?: ""
        val colors = TextFieldDefaults.colors(
            focusedContainerColor = colorResource(R.color.secondary),
            unfocusedContainerColor = colorResource(R.color.secondary),
            disabledContainerColor = colorResource(R.color.text2)
        )
        // menuAnchor marks this field as the anchor that the dropdown menu positions itself
        // against.
        val textFieldModifier = with(scope) { Modifier.menuAnchor() }
            .height(55.dp)

        // Typed text is discarded by IgnoreTextChange, so the label changes only when
        // protocolSelected changes.
        OutlinedTextField(
            value = selectedOption,
            onValueChange = IgnoreTextChange,
            enabled = sharedUiState.value.isPasswordConfirmed == true,
            readOnly = true,
            singleLine = true,
            modifier = textFieldModifier,
            textStyle = contentTextStyle,
            trailingIcon = expandedArrowIcon(settingsUiState = settingsUiState),
            colors = colors
        )
        // Items are built by ProtocolMenuContent; each click also collapses the menu.
        scope.ExposedDropdownMenu(
            expanded = settingsUiState.value.protocolExpanded,
            onDismissRequest = protocolMenuDismiss(viewModel),
            modifier = Modifier.background(Color.White),
            content = { ProtocolMenuContent(settingsUiState, isShowClosedProtocolWarning, viewModel) }
        )

}

/**
 * Returns a composable lambda, so the arrow reads protocolExpanded each time the icon composes.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal fun expandedArrowIcon(settingsUiState: State<BlsSensorSettingsViewState>): @Composable () -> Unit = {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = settingsUiState.value.protocolExpanded)
}

/**
 * Dismissing the menu by tapping outside only clears the expanded flag and leaves the selection
 * unchanged.
 */
internal fun protocolMenuDismiss(viewModel: BlsSharedViewModel): () -> Unit = {
    viewModel.onProtocolExpandedChanged(false)
}
