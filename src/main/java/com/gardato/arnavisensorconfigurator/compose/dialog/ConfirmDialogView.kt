/*
 * Shows a yes/no confirmation dialog built on Material 3 AlertDialog, with a preview that renders
 * it using default arguments. The caller supplies the callbacks and optional message text, and the
 * dialog reports user choices back only through those callbacks.
 */
package com.gardato.arnavisensorconfigurator.compose.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * Every parameter has a default, so the dialog can be shown with no arguments, as the preview
 * does.
 */
@Composable
fun ConfirmDialogView(
    onCloseEvent: () -> Unit = {},
    onConfirmEvent: () -> Unit = {},
    text: String? = null
) {
    // The dialog stays on screen while it is being composed, and neither callback hides it, so the
    // caller must stop composing it.
    AlertDialog(
        onDismissRequest = onCloseEvent,
        confirmButton = {
            Button(
                onClick = onConfirmEvent,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.primary_light)
                )
            ) {
                Text("Да")
            }
        },
        dismissButton = {
            Button(
                onClick = onCloseEvent,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.primary_light)
                )
            ) {
                // Uses the same onCloseEvent as onDismissRequest, so the caller cannot tell "Нет"
                // apart from a back press or an outside tap.
                Text("Нет")
            }
        },
        title = {
            Text(
                "Внимание!",
                color = colorResource(R.color.primary_light),
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 0.sp
            )
        },
        text = {
            Text(
                text = text ?: "Вы уверены?",
                fontSize = 17.sp
            )
        },
        containerColor = colorResource(R.color.text1),
        properties = DialogProperties()
    )

}

@Preview
@Composable
fun ConfirmDialogViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // With text left null, the body falls back to "Вы уверены?", and both buttons do nothing.
        ConfirmDialogView()
    }
}
