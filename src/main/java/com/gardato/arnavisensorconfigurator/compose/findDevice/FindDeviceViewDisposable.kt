/*
 * Cleanup for the find-device Compose effect. It unregisters the BluetoothLocationReceiver from
 * the context and then stops any search the view model is running. The receiver must already be
 * registered, because Android throws an exception when unregistering an unknown receiver.
 */
package com.gardato.arnavisensorconfigurator.compose.findDevice

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.gardato.arnavisensorconfigurator.receiver.BluetoothLocationReceiver

private class FindDeviceViewDisposable(
    private val context: Context,
    private val receiver: BluetoothLocationReceiver,
    private val viewModel: FindDeviceViewModel?
) : DisposableEffectResult {
    override fun dispose() {
        context.unregisterReceiver(receiver)
        viewModel?.stopSearching()
    }
}
