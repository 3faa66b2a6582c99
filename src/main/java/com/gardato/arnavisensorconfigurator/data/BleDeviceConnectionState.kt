/*
 * Nine connection states, from UNKNOWN through DISCONNECTED, including error and stabilization
 * stages.
 */
package com.gardato.arnavisensorconfigurator.data

enum class BleDeviceConnectionState {
    UNKNOWN,
    CONNECTING,
    CONNECTED,
    CONNECTION_ERROR,
    DEVICE_ERROR,
    STABILIZATION,
    STORE_MODE,
    NEED_STABILIZATION,
    DISCONNECTED
}
