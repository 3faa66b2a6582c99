/*
 * Runs a two-step dialog for setting a new password: the user types it, then types it again, and
 * only a matching pair of eight characters reaches the caller. All state lives in remembered
 * values inside one composable, and the confirmStep flag picks which of two AlertDialogs is drawn
 * on each recomposition. Both steps share the isError and errorText values that drive the field's
 * red supporting text. onCloseEvent fires on outside dismissal or Cancel, and onConfirmEvent
 * receives the password. The dialog never hides itself, so the caller must stop composing it.
 */
package com.gardato.arnavisensorconfigurator.compose.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.ui.theme.ArnaviSensorConfiguratorTheme

/**
 * Both callbacks default to no-ops, so the dialog can be composed with no arguments, though then
 * neither closing nor confirming has any effect.
 */
@Composable
fun ChangePasswordDialogView(
    onCloseEvent: () -> Unit = {},
    onConfirmEvent: (String) -> Unit = {}
) {
    // The first-step text is kept when the dialog switches to the confirm step, so the final
    // comparison and onConfirmEvent can use it. remember holds these values only while the
    // composable stays in composition, so removing the dialog and showing it again starts with
    // empty fields.
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    // Shared by both steps. A failed button check sets it, and only passing the first step clears
    // it.
    var isError by remember { mutableStateOf(false) }
    var errorText by remember { mutableStateOf("") }

    // false: entering the new password, true: repeating it for confirmation
    var confirmStep by remember { mutableStateOf(false) }

    // Only one of the two dialogs exists in any composition, and flipping confirmStep swaps one
    // for the other in place.
    if (!confirmStep) {
        AlertDialog(containerColor = colorResource(R.color.text1),
                        onDismissRequest = { onCloseEvent() },
                        confirmButton = {
                            Button(
                                onClick = {
                                    if (password.length < 8) {
                                        // onValueChange rejects any text longer than 8 characters,
                                        // so this check leaves exactly 8 as the only accepted
                                        // length. For example, 7 characters show the error and 8
                                        // pass.
                                        isError = true
                                        errorText = "Пароль должен быть 8 символов"
                                    } else {
                                        isError = false
                                        // Clearing the flag here lets the confirm field start
                                        // without red text. password stays as typed, so going back
                                        // later shows it again.
                                        confirmStep = true
                                    }
                                }, colors = ButtonDefaults.buttonColors(
                                    containerColor = colorResource(R.color.primary_light)
                                )
                            ) {
                                Text(text = "Далее")
                            }
                        },
                        dismissButton = {
                            Button(onClick = {
                                onCloseEvent()
                            }, colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(R.color.primary_light)
                            )) {
                                Text(text = "Отмена")
                            }
                        },
                        title = {
                            Text(text = "Новый пароль")
                        },
                        text = {
                            TextField(
                                value = password,
                                onValueChange = {
                                    if (it.length > 8) return@TextField
                                    password = it
                                },
                                textStyle = TextStyle(
                                    fontSize = 17.sp
                                ),
                                label = {
                                    Text(text = "Пароль")
                                },
                                isError = isError,
                                supportingText = {
                                    if (isError) {
                                        // errorText appears only while isError is true, so an old
                                        // message stays hidden once the flag clears.
                                        Text(text = errorText, color = Color.Red)
                                    }
                                },
                                colors = TextFieldDefaults.colors(
                                    focusedContainerColor = colorResource(R.color.text1),
                                    unfocusedContainerColor = colorResource(R.color.text1),
                                )
                            )
                        },
                        properties = DialogProperties()
        )
    } else {
        // The outside-dismiss handler still calls onCloseEvent, but this step's dismiss button
        // goes back instead of closing. It clears confirmPassword and keeps password.
        AlertDialog(containerColor = colorResource(R.color.text1),
                        onDismissRequest = { onCloseEvent() },
                        confirmButton = {
                            Button(
                                onClick = {
                                    if (confirmPassword.length < 8) {
                                        // The length check runs before the comparison, so a
                                        // 5-character repeat reports the length message rather
                                        // than a mismatch.
                                        isError = true
                                        errorText = "Пароль должен быть 8 символов"
                                    } else if (password != confirmPassword) {
                                        // Reached only when both values have 8 characters. For
                                        // example, a first entry of 12345678 and a repeat of
                                        // 12345679 end here.
                                        isError = true
                                        errorText = "Пароли не совпадают"
                                    } else {
                                        // This is the only place the password is handed out.
                                        // Nothing closes the dialog here, so the caller must
                                        // remove it in response.
                                        onConfirmEvent(password)
                                    }
                                }, colors = ButtonDefaults.buttonColors(
                                    containerColor = colorResource(R.color.primary_light)
                                )
                            ) {
                                Text(text = "Сохранить")
                            }
                        },
                        dismissButton = {
                            Button(onClick = {
                                confirmStep = false
                                confirmPassword = ""
                            }, colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(R.color.primary_light)
                            )) {
                                // Going back keeps the first step's password, so the user only
                                // retypes the repeat after returning.
                                Text(text = "Назад")
                            }
                        },
                        title = {
                            Text(text = "Повторите пароль")
                        },
                        text = {
                            TextField(
                                value = confirmPassword,
                                onValueChange = {
                                    if (it.length > 8) return@TextField
                                    confirmPassword = it
                                },
                                textStyle = TextStyle(
                                    fontSize = 17.sp
                                ),
                                label = {
                                    Text(text = "Пароль")
                                },
                                isError = isError,
                                supportingText = {
                                    if (isError) {
                                        Text(text = errorText, color = Color.Red)
                                    }
                                },
                                colors = TextFieldDefaults.colors(
                                    focusedContainerColor = colorResource(R.color.text1),
                                    unfocusedContainerColor = colorResource(R.color.text1),
                                )
                            )
                        },
                        properties = DialogProperties()
        )
    }
}

@Preview
@Composable
fun ChangePasswordDialogViewPreview() {
    ArnaviSensorConfiguratorTheme {

    }
}
