/*
 * Shows a modal warning with a fixed title, caller-supplied body text and a single confirm button,
 * and a preview that renders it inside the app theme. Dismissing the dialog and pressing the
 * button both call the same onCloseEvent.
 */
package com.gardato.arnavisensorconfigurator.compose.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * The dialog keeps no visibility state of its own and stays open while it is in composition, so
 * the caller must remove it inside onCloseEvent.
 */
@Composable
fun WarningDialogView(
    warningText: String = "Предупреждение",
    onCloseEvent: () -> Unit = {},
) {
    AlertDialog(
        onDismissRequest = { onCloseEvent() },
        confirmButton = {
            Button(
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = R.color.primary_light)
                ),
                onClick = { onCloseEvent() }) {
                Text(
                    text = "Ок",
                    style = MaterialTheme.typography.labelMedium
                )
            }
        },
        title = {
                Text(
                    text = "Внимание",
                    style = MaterialTheme.typography.titleLarge
                )
        },
        text = {
            Text(text = warningText, fontSize = 17.sp)
        },
        containerColor = colorResource(id = R.color.text1),

        properties = DialogProperties(),
    )
}

@Composable
@Preview(showBackground = true)
fun WarningDialogViewDialogViewPreview() {
    // The theme wrapper lets the preview pick up whatever MaterialTheme typography the theme
    // provides.
    ArnaviSensorConfiguratorTheme {
        // Only the body text is passed, so onCloseEvent keeps its empty default and closing does
        // nothing here.
        WarningDialogView(
            warningText = "Скорость, на которую переключился сенсор во время теста, не соответствует " +
                    "измеренной скорости. Будьте внимательны, с будущим сенсором обратите на это внимание."
        )
    }
}
