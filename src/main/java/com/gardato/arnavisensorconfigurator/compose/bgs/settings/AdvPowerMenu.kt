/*
 * Renders the signal power picker inside an ExposedDropdownMenuBox: a read-only text field shows
 * the label of the current value, and a menu lists every entry of advPowerOptions. The caller owns
 * the expanded flag and the value, and learns of changes only through the two callbacks.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.settings

import androidx.compose.foundation.background
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R

// Power picker: a read-only text field anchoring the dropdown of advPowerOptions.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.AdvPowerMenu(
    onItemClick: (Int) -> Unit,
    enabled: Boolean,
    advPowerValue: Int,
    advPowerOptions: Map<Int, String>,
    onExpandedChange: (Boolean) -> Unit,
    expanded: Boolean,
) {
    // menuAnchor ties the field to the menu's position. A value missing from the map shows as an
    // empty field, and onValueChange ignores all input.
    TextField(
        modifier = Modifier.menuAnchor(),
        value = advPowerOptions[advPowerValue] ?: "",
        onValueChange = {},
        enabled = enabled,
        readOnly = true,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = colorResource(R.color.secondary),
            unfocusedContainerColor = colorResource(R.color.secondary),
            disabledContainerColor = colorResource(R.color.text2),
        ),
        textStyle = TextStyle(fontSize = 15.sp),
    )
    // Dismissing reports false through onExpandedChange, but picking an item calls only
    // onItemClick, so closing the menu after a pick is up to the caller.
    ExposedDropdownMenu(
        expanded = expanded,
        onDismissRequest = { onExpandedChange(false) },
        modifier = Modifier.background(Color.White),
    ) {
        // Items follow the map's iteration order, and each one passes its key back.
        for ((power, label) in advPowerOptions) {
            DropdownMenuItem(text = { Text(label) }, onClick = { onItemClick(power) })
        }
    }
}
