/*
 * Holds a picker's selected item as Compose state, starting empty.
 */
package com.gardato.arnavisensorconfigurator.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class PickerState {
    var selectedItem by mutableStateOf("")
}
