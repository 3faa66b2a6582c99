/*
 * Keeps the device-search screen's state in a StateFlow and runs a BleScanner under a 60-second
 * countdown. Scanner results flow into uiState.items for as long as the view model lives.
 * startSearching and onRefreshClick clear the list and restart the countdown, and when the
 * countdown reaches zero it ends the search by calling stopSearching.
 */
package com.gardato.arnavisensorconfigurator.compose.findDevice

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.gardato.arnavisensorconfigurator.service.BleScanner
import com.gardato.arnavisensorconfigurator.service.SensorsDb
import com.gardato.arnavisensorconfigurator.state.FindDeviceViewState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FindDeviceViewModel(application: Application) : AndroidViewModel(application) {

    private val bleScanner: BleScanner = BleScanner(
        context = application,
        sensorsDb = SensorsDb(
            context = application,
            assets = application.assets
        )
    )
    private val _uiState = MutableStateFlow(FindDeviceViewState())
    val uiState: StateFlow<FindDeviceViewState> = _uiState.asStateFlow()

    private var timerJob: Job? = null

    /**
     * This runs in viewModelScope until the view model is cleared. It copies each device list the
     * scanner emits into uiState and leaves isSearching and secondsLeft unchanged.
     */
    init {
        viewModelScope.launch {
            bleScanner.bleDevices.collect { devices ->
                _uiState.update { it.copy(items = devices) }
            }
        }
    }

    fun onRefreshClick() {
        clearDevicesList() // this will clear the devices list

        // This is true after the countdown has run out or stopSearching has cancelled it, so
        // scanning restarts. While the countdown is still running, scanning continues and only the
        // countdown resets. If no countdown exists yet, scanning is not started here.
        if (timerJob?.isCompleted == true) {
            _uiState.update { it.copy(isSearching = true) }
            bleScanner.startScanning()
        }

        timer()
    }

    fun startSearching() {
        clearDevicesList() // this will clear the devices list

        timer()
        _uiState.update { it.copy(isSearching = true) }
        bleScanner.startScanning()
    }

    fun stopSearching() {
        timerJob?.cancel()
        _uiState.update {
            it.copy(
                isSearching = false,
            )
        }

        bleScanner.stopScanning()
    }

    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
    }

    /**
     * Any earlier countdown is cancelled first so that only one runs at a time. secondsLeft then
     * counts 60, 59, down to 0 at one-second steps, and after that stopSearching is called.
     */
    private fun timer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            var remaining = 60
            _uiState.update { it.copy(secondsLeft = remaining) }

            while (remaining > 0) {
                delay(1000)
                remaining--
                _uiState.update { it.copy(secondsLeft = remaining) }
            }

            stopSearching()
        }
    }

    private fun clearDevicesList() {
        bleScanner.clearDevices()
    }
}
