/*
 * Shows a modal dialog that asks for an eight-character password and reports the result through
 * two callbacks. The password, the error flag and the error message are held in remembered Compose
 * state, so they keep their values across recompositions while the dialog is shown. Typing can
 * change the password only up to eight characters. The confirm button passes a full-length
 * password to onConfirmEvent; a shorter one instead sets the error state shown under the field.
 */
package com.gardato.arnavisensorconfigurator.compose.dialog

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * Both callbacks default to doing nothing, which lets the preview below call the dialog without
 * arguments.
 */
@Composable
fun AuthDialogView(
    onCloseEvent: () -> Unit = {},
    onConfirmEvent: (String) -> Unit = {}
) {

    // Together with the length check in onValueChange, this keeps the password at eight characters
    // or fewer, so only a value of exactly eight can reach onConfirmEvent.
    var password by remember { mutableStateOf("00000000") }
    var isError by remember { mutableStateOf(false) }
    // errorText is shown only while isError is true, which is why the confirm button sets both of
    // them together.
    var errorText by remember { mutableStateOf("") }

    // The same colour resource also fills the text field's container below, so the field blends
    // into the dialog background.
    val containerColor = colorResource(R.color.text1)

    // Default properties let both a back press and a tap outside trigger onDismissRequest, which
    // calls onCloseEvent just like the back button does.
    val dialogProperties = DialogProperties()

    androidx.compose.material3.AlertDialog(
        onDismissRequest = {
            onCloseEvent()
        },

        confirmButton = {
            Button(
                onClick = {
                    // The password must be exactly 8 characters long
                    if (password.length < 8) {
                        // For example, a five-character password lands here, so onConfirmEvent is
                        // not called and the field switches to its error state.
                        isError = true
                        errorText = "Пароль должен быть 8 символов"
                    } else onConfirmEvent(password)
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.primary_light)
                ),
                content = {
                    Text(
                        text = "DISCONNECT",
                        style = TextStyle(fontSize = 17.sp)
                    )
                }
            )
        },
        dismissButton = {
            Button(
                onClick = {
                    onCloseEvent()
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.primary_light)
                ),
                content = {
                    Text(text = "BACK")
                }
            )
        },


        title = {
            Icon(
                painter = painterResource(R.drawable.sensor),
                contentDescription = null,
                modifier = Modifier.size(30.dp)
            )
        },

        text = {
            val colors = TextFieldDefaults.colors(
                focusedContainerColor = colorResource(R.color.text1),
                unfocusedContainerColor = colorResource(R.color.text1)
            )
            val textStyle = TextStyle(fontSize = 17.sp)

            TextField(
                value = password,
                onValueChange = {
                    if (it.length > 8) return@TextField
                    password = it
                },
                textStyle = textStyle,
                label = {
                    Text(text = "Enter password")
                },
                supportingText = {
                    if (isError) {
                        // The supporting text shows something only after a failed confirm, so the
                        // field stays free of messages until then.
                        Text(text = errorText, color = Color.Red)
                    }
                },
                isError = isError,
                colors = colors,
            )
        },

        containerColor = containerColor,
        properties = dialogProperties
    )
}

@Preview(widthDp = 400, heightDp = 500)
@Composable
fun AuthDialogViewPreview() {
    // Wrapping the dialog in the app theme gives the preview the same Material styling the app
    // uses.
    ArnaviSensorConfiguratorTheme {
        AuthDialogView()
    }
}
