/*
 * Shows a modal dialog where the user picks a whole number between min and max on a scrolling
 * picker. Confirming passes the choice to onConfirmEvent, while cancelling or dismissing calls
 * onCloseEvent. The picker works on strings, so numbers become text labels for display and are
 * parsed back to Int on confirm.
 */
package com.gardato.arnavisensorconfigurator.compose.dialog

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties

import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.picker.PickerView
import com.gardato.arnavisensorconfigurator.state.PickerState
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * For example, min 0 and max 3 give the labels "Авто", "1", "2", "3". Both values and pickerState
 * are remembered without keys, so later changes to min, max or selectedValue don't rebuild them.
 */
@Composable
fun CounterDialogView(
    onCloseEvent: () -> Unit = {},
    onConfirmEvent: (Int) -> Unit = {},
    min: Int = 1,
    max: Int = 10,
    selectedValue: Int = min
) {
    // Zero is shown as the "auto" entry and mapped back to 0 on confirm
    val values = remember {
        (min..max).map { if (it == 0) { "Авто" } else { it.toString() } }
    }
    val pickerState = remember {
        PickerState().apply {
            // The picker starts on the plain text of selectedValue, so with the defaults it starts
            // on "1".
            selectedItem = selectedValue.toString()
        }
    }

    // The click handler reads pickerState.selectedItem at the moment of the click. The "Авто"
    // label becomes 0 and any other label goes through toInt, so "7" gives 7. Keying remember on
    // the callbacks keeps the same lambdas until the caller passes new ones.
    AlertDialog(
        containerColor = colorResource(id = R.color.text1),
        onDismissRequest = remember(onCloseEvent) { { onCloseEvent() } },
        confirmButton = {
            Button(
                onClick = remember(onConfirmEvent, pickerState) {
                    { onConfirmEvent.invoke(if (pickerState.selectedItem == "Авто") { 0 } else { pickerState.selectedItem.toInt() }) }
                },
                colors = ButtonDefaults.buttonColors(containerColor = colorResource(id = R.color.primary_light)),
                content = { Text(text = "Ок") }
            )
        },
        dismissButton = {
            Button(
                onClick = remember(onCloseEvent) { { onCloseEvent() } },
                colors = ButtonDefaults.buttonColors(containerColor = colorResource(id = R.color.primary_light)),
                content = { Text(text = "Отмена") }
            )
        },
        title = {
            Text(
                text = "Выбор значения",
                style = MaterialTheme.typography.headlineSmall
            )
        },
        text = {
            PickerView(modifier = Modifier.padding(8.dp), values = values, pickerState = pickerState, textStyle = TextStyle(fontSize = 16.sp))
        },
        properties = DialogProperties()
    )
}

@Preview(showBackground = true)
@Composable
fun CounterDialogViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // With the defaults, the preview shows labels 1 to 10 with 1 selected.
        CounterDialogView()
    }
}
