/*
 * Calls onAppSwitchedTo on each ON_START and onAppSwitchedFrom on each ON_STOP of the current
 * lifecycle owner, using one observer that is attached only while this composable is in
 * composition.
 */
package com.gardato.arnavisensorconfigurator.compose.handle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Функция для обработки событий переключения окон приложения
 * */
@Composable
fun HandleAppSwitchEvent(
    onAppSwitchedTo: () -> Unit,
    onAppSwitchedFrom: () -> Unit
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is remembered without keys, so it keeps the callback lambdas from the first
    // composition.
    val lifecycleEventObserver = remember {
        LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                onAppSwitchedTo.invoke()
            }

            if (event == Lifecycle.Event.ON_STOP) {
                onAppSwitchedFrom.invoke()
            }
        }
    }

    // Keyed on the owner: when the owner changes, the observer is removed from the old lifecycle
    // before being added to the new one.
    DisposableEffect(lifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(lifecycleEventObserver)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleEventObserver)
        }
    }
}
