/*
 * Handles location being switched on or off. It stores the new value in shared Compose state,
 * stops the view model's search when location is off, and starts a search only when
 * isBluetoothStatusOk passes, no search is running and the app is not in the background.
 */
package com.gardato.arnavisensorconfigurator.compose.findDevice

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.gardato.arnavisensorconfigurator.state.FindDeviceViewState

class LocationEnabledHandler(
    private val isLocationEnabled: MutableState<Boolean>,
    private val viewModel: FindDeviceViewModel?,
    private val isAppInBackground: MutableState<Boolean>,
    private val isAllPermissionsGranted: MutableState<Boolean>,
    private val isBluetoothEnabled: MutableState<Boolean>,
    private val uiState: State<FindDeviceViewState>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // This is updated first because isBluetoothStatusOk is passed this same state and must see
        // the new value.
        isLocationEnabled.value = enabled

        when {
            !enabled -> viewModel?.stopSearching()
            isBluetoothStatusOk(
                isAllPermissionsGranted,
                isBluetoothEnabled,
                isLocationEnabled
            ) && !uiState.value.isSearching && !isAppInBackground.value -> viewModel?.startSearching()
        }
    }
}
