/*
 * Shows a modal Material 3 alert with a fixed title, a caller-supplied message and one OK button,
 * plus a light/dark preview of it.
 */
package com.gardato.arnavisensorconfigurator.compose.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * Both parameters have defaults, so it can be called bare, as the preview does; the dialog stays
 * on screen until the caller stops composing it in response to onCloseEvent.
 */
@Composable
fun ErrorDialogView(
    errorText : String = "Ошибка",
    onCloseEvent : () -> Unit = {}
) {
    // The default DialogProperties allow back press and outside taps to dismiss, and those and the
    // OK button all go through the same onCloseEvent.
    AlertDialog(
        onDismissRequest = onCloseEvent,
        confirmButton = {
            Button(
                onClick = onCloseEvent,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.primary_light)
                )
            ) {
                Text(
                    text = "OK",
                )
            }
        },
        title = {
            Text(
                text = "Ошибка",
                fontWeight = FontWeight.SemiBold
            )
        },
        text = {
            Text(
                text = errorText,
                fontSize = 17.sp
            )
        },
        containerColor = colorResource(R.color.text1),
        properties = DialogProperties()
    )
}

/**
 * Renders the dialog once in light mode and once in dark mode, inside the app theme.
 */
@PreviewLightDark
@Composable
fun ErrorDialogViewDialogViewPreview() {
    ArnaviSensorConfiguratorTheme {
        // With no arguments, the body shows the default message, which is the same string as the
        // title.
        ErrorDialogView()
    }
}
