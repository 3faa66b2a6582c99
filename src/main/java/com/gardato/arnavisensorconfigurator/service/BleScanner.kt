/*
 * Scans for nearby Bluetooth LE sensors and publishes each new device, with readings decoded from
 * its advertisement, into `bleDevices`, while `isScanning` mirrors whether a scan is running.
 * `startScanning` starts a low-latency scan filtered to seven sensor service UUIDs. Each result
 * passes to `scanCallback`, which picks a device type from the advertised services. A coroutine
 * then decodes the first manufacturer payload whose leading byte it knows and appends one
 * `BleDevice` per address. `stopScanning` must be given the same callback object, and
 * `clearDevices` empties the list so the same devices can be found again.
 */
package com.gardato.arnavisensorconfigurator.service

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import android.util.Log

import androidx.annotation.RequiresPermission

import com.gardato.arnavisensorconfigurator.data.BasDeviceMiniData
import com.gardato.arnavisensorconfigurator.data.BgsDeviceMiniData
import com.gardato.arnavisensorconfigurator.data.BleDevice
import com.gardato.arnavisensorconfigurator.data.BleDeviceType
import com.gardato.arnavisensorconfigurator.data.BlsDeviceMiniData
import com.gardato.arnavisensorconfigurator.data.BmsDeviceMiniData
import com.gardato.arnavisensorconfigurator.data.BrsDeviceMiniData
import com.gardato.arnavisensorconfigurator.data.BtsDeviceMiniData
import com.gardato.arnavisensorconfigurator.data.HlsDeviceMiniData
import com.gardato.arnavisensorconfigurator.interfaces.BleDeviceMiniData

import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * `sensorsDb` is only consulted while decoding a BMS payload, to map the device's MAC address to a
 * stored device id; `context` is only used once, in `init`, to fetch the Bluetooth system service.
 */
class BleScanner(context: Context, sensorsDb: SensorsDb) {

    // private vars
    private var bluetooth: BluetoothManager?

    // public vars
    val isScanning = MutableStateFlow(false)
    /**
     * Both flows are written from the scan callback, from IO coroutines and from the public
     * methods; `bleDevices` only grows, one entry per distinct address, until `clearDevices`
     * replaces it with an empty list.
     */
    val bleDevices = MutableStateFlow(emptyList<BleDevice>())

    // constructors
    init {
        // The nullable cast leaves `bluetooth` null on hardware without Bluetooth, and
        // `startScanning`/`stopScanning` then return early without touching `isScanning`.
        bluetooth = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        if (bluetooth == null) {
            if (AppInfoService.isDebug) {
                Log.e(
                    AppInfoService.applicationId,
                    "bluetooth is not supported"
                )
            }
        }
    }

    // scan callback
    private val scanCallback = object : ScanCallback() {
        // `result.device.name` is read further down, which lint flags as needing a Bluetooth
        // permission; the annotation silences that check for the whole callback.
        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            result ?: return
            // Fast duplicate check on the callback thread so repeated advertisements from an
            // already listed address are not parsed again; the list is checked a second time
            // inside `update` below.
            if (bleDevices.value.any { it.address == result.device.address })
                return
            // A result without raw scan-record bytes is dropped before any decoding.
            result.scanRecord?.bytes ?: return
            // The type comes from the first service UUID matched in this fixed order, so an
            // advertisement that lists two sensor services gets the earlier one; a result with
            // none of the seven is ignored.
            val type: BleDeviceType = if (result.scanRecord?.serviceUuids?.contains(SensorsCharacteristicsUuidService.BLS_SENSOR_SERVICE) == true) {
                BleDeviceType.BLS
            } else if (result.scanRecord?.serviceUuids?.contains(SensorsCharacteristicsUuidService.BRS_SENSOR_SERVICE) == true) {
                BleDeviceType.BRS
            } else if (result.scanRecord?.serviceUuids?.contains(SensorsCharacteristicsUuidService.BTS_SENSOR_SERVICE) == true) {
                BleDeviceType.BTS
            } else if (result.scanRecord?.serviceUuids?.contains(SensorsCharacteristicsUuidService.BAS_SENSOR_SERVICE) == true) {
                BleDeviceType.BAS
            } else if (result.scanRecord?.serviceUuids?.contains(SensorsCharacteristicsUuidService.BGS_SENSOR_SERVICE) == true) {
                BleDeviceType.BGS
            } else if (result.scanRecord?.serviceUuids?.contains(SensorsCharacteristicsUuidService.HLS_SENSOR_SERVICE) == true) {
                BleDeviceType.HLS
            } else if (result.scanRecord?.serviceUuids?.contains(SensorsCharacteristicsUuidService.BMS_SENSOR_SERVICE) == true) {
                BleDeviceType.BMS
            } else return

            // Decoding runs in a fresh IO coroutine per result, so the callback returns at once;
            // these coroutines belong to no shared scope and are not cancelled by `stopScanning`.
            CoroutineScope(Dispatchers.IO).launch {
                // These defaults are what gets stored when no payload fills them in, e.g. a device
                // advertising no manufacturer data is added with null sensor data, 0.0 battery and
                // signal, status false and an empty byte array.
                var sensorData: BleDeviceMiniData? = null
                var battery = 0.0
                var signal = 0.0
                var status = false
                var data = byteArrayOf()

                // A null manufacturer map adds nothing, while an empty map skips decoding and adds
                // the device with the defaults above.
                val manufacturerSpecificData =
                    result.scanRecord?.manufacturerSpecificData ?: return@launch
                if (manufacturerSpecificData.size() != 0) {
                    var sensorFound = false

                    // Entries are visited in SparseArray index order; the first byte of each value
                    // selects the payload layout, and the loop stops at the first layout it
                    // recognises.
                    for (i in 0 until manufacturerSpecificData.size()) {
                        data = manufacturerSpecificData.valueAt(i) ?: continue
                        if (data.isEmpty()) continue

                        // Kotlin bytes are signed, so each case is written as an Int converted to
                        // Byte; the same conversion means single-byte fields above 127 read as
                        // negative values in the divisions below.
                        when (data[0]) {
                            84.toByte() -> {
                                if (AppInfoService.isDebug) {
                                    Log.i(
                                        AppInfoService.applicationId,
                                        "BMS, size ${data.size}"
                                    )
                                }

                                // BMS layout needs 17 bytes: byte 1 is divided by 10 into
                                // `battery` and byte 16 into `signal`, e.g. 120 and 33 give 12.0
                                // and 3.3.
                                if (data.size >= 17) {
                                    val externalPower = data[1].toDouble() / 10.0
                                    val internalPower = data[16].toDouble() / 10.0

                                    // When the database has no id for this MAC address, -1 is
                                    // passed instead.
                                    sensorData = BmsDeviceMiniData(
                                        sensorsDb.getDeviceIdByMac(result.device.address)
                                            ?: -1
                                    )

                                    battery = externalPower
                                    signal = internalPower
                                }
                            }

                            103.toByte() -> {
                                if (AppInfoService.isDebug) {
                                    Log.i(
                                        AppInfoService.applicationId,
                                        "BGS, size ${data.size}"
                                    )
                                }

                                if (data.size >= 10) {
                                    val internalPower = data[9].toDouble()

                                    // `getShort` reads only the first two of the four sliced
                                    // bytes, little-endian, so bytes 1–2 give acceleration and
                                    // bytes 5–6 give gyroscope, e.g. 0x10, 0x00 reads as 16.0.
                                    val acceleration =
                                        ByteBuffer.wrap(data.sliceArray(1..4))
                                            .order(ByteOrder.LITTLE_ENDIAN)
                                            .short.toDouble()
                                    val gyroscope =
                                        ByteBuffer.wrap(data.sliceArray(5..8))
                                            .order(ByteOrder.LITTLE_ENDIAN)
                                            .short.toDouble()

                                    sensorData = BgsDeviceMiniData(
                                        acceleration,
                                        gyroscope
                                    )

                                    // No battery field in this layout, so battery stays 0.0;
                                    // `signal` is byte 9 taken raw, not divided by 10.
                                    battery = 0.0
                                    signal = internalPower
                                }
                            }

                            4.toByte() -> {
                                if (AppInfoService.isDebug) {
                                    Log.i(
                                        AppInfoService.applicationId,
                                        "BAS, size ${data.size}"
                                    )
                                }

                                // BAS layout needs 12 bytes: byte 1 is the sensor value, byte 11 /
                                // 10 goes to `battery` and byte 10 / 10 goes to `signal`, e.g. 120
                                // and 36 give 12.0 and 3.6.
                                if (data.size >= 12) {
                                    val externalPower = data[11].toDouble()
                                    val internalPower = data[10].toDouble() / 10.0

                                    sensorData = BasDeviceMiniData(
                                        data[1].toInt()
                                    )

                                    battery = externalPower / 10.0
                                    signal = internalPower
                                }
                            }

                            101.toByte() -> {
                                // Compact ("mini") layouts set `status` to true and leave battery
                                // at 0.0, which is how they can be told apart from full layouts in
                                // the stored `BleDevice`.
                                status = true
                                if (AppInfoService.isDebug) {
                                    Log.i(
                                        AppInfoService.applicationId,
                                        "BAS mini, size ${data.size}"
                                    )
                                }

                                if (data.size >= 10) {
                                    val internalPower = data[9].toDouble()

                                    sensorData = BasDeviceMiniData(
                                        data[1].toInt()
                                    )

                                    status = true
                                    signal = internalPower
                                }
                            }

                            3.toByte() -> {
                                if (AppInfoService.isDebug) {
                                    Log.i(
                                        AppInfoService.applicationId,
                                        "TMP, size ${data.size}"
                                    )
                                }

                                if (data.size >= 7) {
                                    // Bytes 1–2 are a signed little-endian tenth-of-a-degree
                                    // reading, e.g. 0xE6, 0x00 = 230 → 23.0 and 0x9C, 0xFF = -100
                                    // → -10.0; byte 6 / 10 is battery and byte 5 / 10 is signal.
                                    val temperature =
                                        (ByteBuffer.wrap(data.sliceArray(1..2))
                                            .order(ByteOrder.LITTLE_ENDIAN).short / 10f).toDouble()
                                    val externalPower = data[6].toDouble() / 10.0
                                    val internalPower = data[5].toDouble() / 10.0

                                    sensorData = BtsDeviceMiniData(
                                        temperature
                                    )

                                    battery = externalPower
                                    signal = internalPower
                                }
                            }

                            99.toByte() -> {
                                if (AppInfoService.isDebug) {
                                    Log.i(
                                        AppInfoService.applicationId,
                                        "TMP mini, size ${data.size}"
                                    )
                                }

                                if (data.size >= 6) {
                                    val temperature =
                                        (ByteBuffer.wrap(data.sliceArray(1..2))
                                            .order(ByteOrder.LITTLE_ENDIAN).short / 10f).toDouble()
                                    // Unlike the full TMP layout, the signal byte here is stored
                                    // raw, not divided by 10.
                                    val internalPower = data[5].toDouble()

                                    sensorData = BtsDeviceMiniData(
                                        temperature
                                    )

                                    status = true
                                    signal = internalPower
                                }
                            }

                            1.toByte() -> {
                                if (AppInfoService.isDebug) {
                                    Log.i(
                                        AppInfoService.applicationId,
                                        "LLS, size ${data.size}"
                                    )
                                }

                                if (data.size >= 12) {
                                    val externalPower = data[5].toDouble() / 10.0
                                    val internalPower = data[3].toDouble() / 10.0

                                    // Bytes 1–2 form a signed little-endian raw level, used only
                                    // to derive the percentage passed to `BlsDeviceMiniData`.
                                    val lightLevel = ByteBuffer.wrap(data.sliceArray(1..2))
                                        .order(ByteOrder.LITTLE_ENDIAN).short.toDouble()

                                    // With battery (byte 5 / 10) at 3.8 or more, byte 11 chooses
                                    // the full-scale value: 0x80 (-128) means 4095 and 0 means
                                    // 1023; any other value gives -1 and so a result of -1.0.
                                    if (externalPower >= 3.8) {
                                        val batteryPercentage =
                                            when (data[11]) {
                                                (-128).toByte() -> 4095
                                                0.toByte() -> 1023
                                                else -> -1
                                            }

                                        // Example: byte 11 = 0 and a level of 512 give 512 / 1023
                                        // × 100 ≈ 50.05; a level above the chosen full scale gives
                                        // -1.0.
                                        battery = if (batteryPercentage != -1 && lightLevel <= batteryPercentage) {
                                            lightLevel / batteryPercentage * 100
                                        } else {
                                            -1.0
                                        }
                                    } else {
                                        // Below 3.8 the full scale is always 4095, e.g. a level of
                                        // 2048 gives about 50.01.
                                        battery = if (lightLevel <= 4095.0)
                                            lightLevel / 4095.0 * 100
                                        else
                                            -1.0
                                    }

                                    // `battery` holds the level percentage only long enough to
                                    // build the sensor data; the next line overwrites it with the
                                    // external power value stored on the device.
                                    sensorData = BlsDeviceMiniData(
                                        battery
                                    )

                                    battery = externalPower
                                    signal = internalPower
                                }
                            }

                            97.toByte() -> {
                                if (AppInfoService.isDebug) {
                                    Log.i(
                                        AppInfoService.applicationId,
                                        "LLS mini, size ${data.size}"
                                    )
                                }

                                if (data.size >= 4) {
                                    // The compact LLS layout stores the raw level, not a
                                    // percentage, and byte 3 raw as `signal`.
                                    val lightLevel = ByteBuffer.wrap(data.sliceArray(1..2))
                                        .order(ByteOrder.LITTLE_ENDIAN).short.toDouble()
                                    val externalPower = data[3].toDouble()

                                    sensorData = BlsDeviceMiniData(
                                        lightLevel
                                    )

                                    status = true
                                    signal = externalPower
                                }
                            }

                            100.toByte() -> {
                                if (AppInfoService.isDebug) {
                                    Log.i(
                                        AppInfoService.applicationId,
                                        "RLY, size ${data.size}"
                                    )
                                }

                                if (data.size >= 4) {
                                    // A relay byte of exactly 1 gives `relayOn = false`; every
                                    // other value, e.g. 0, gives true.
                                    val relayOn = data[1].toInt() != 1
                                    val externalPower = data[3].toDouble() / 10.0
                                    val internalPower = data[2].toDouble() / 10.0

                                    sensorData = BrsDeviceMiniData(
                                        relayOn
                                    )

                                    battery = externalPower
                                    signal = internalPower
                                }
                            }

                            8.toByte() -> {
                                if (AppInfoService.isDebug) {
                                    Log.i(
                                        AppInfoService.applicationId,
                                        "HLS, size ${data.size}"
                                    )
                                }

                                if (data.size >= 12) {
                                    val externalPower = data[5].toDouble() / 10.0
                                    // `toUByte` reads byte 3 as 0–255, so `signal` ranges over
                                    // 0.0–25.5, e.g. 200 gives 20.0 instead of a negative value.
                                    val internalPower = (data[3].toUByte().toInt() / 10f).toDouble()

                                    val lightLevel = ByteBuffer.wrap(data.sliceArray(1..2))
                                        .order(ByteOrder.LITTLE_ENDIAN).short.toDouble()

                                    // Same full-scale selection as the LLS layout, without the
                                    // power threshold: 0x80 → 4095, 0 → 1023, else -1.
                                    val batteryPercentage =
                                        when (data[11]) {
                                            (-128).toByte() -> 4095
                                            0.toByte() -> 1023
                                            else -> -1
                                        }

                                    // Example: byte 11 = 0x80 and a level of 1024 give 1024 / 4095
                                    // × 100 ≈ 25.01; an unknown scale byte or an out-of-range
                                    // level gives -1.0.
                                    val humidity = if (batteryPercentage != -1 && lightLevel <= batteryPercentage) {
                                        lightLevel / batteryPercentage * 100
                                    } else {
                                        -1.0
                                    }

                                    sensorData = HlsDeviceMiniData(
                                        humidity
                                    )

                                    battery = externalPower
                                    signal = internalPower
                                }
                            }

                            104.toByte() -> {
                                if (AppInfoService.isDebug) {
                                    Log.i(
                                        AppInfoService.applicationId,
                                        "HLS mini, size ${data.size}"
                                    )
                                }

                                if (data.size >= 4) {
                                    val lightLevel = ByteBuffer.wrap(data.sliceArray(1..2))
                                        .order(ByteOrder.LITTLE_ENDIAN).short.toDouble()
                                    // Same unsigned divide-by-10 as the full HLS layout, while the
                                    // level is stored raw rather than as a percentage.
                                    val internalPower = (data[3].toUByte().toInt() / 10f).toDouble()

                                    sensorData = HlsDeviceMiniData(
                                        lightLevel
                                    )

                                    status = true
                                    signal = internalPower
                                }
                            }

                            else -> {
                                if (AppInfoService.isDebug) {
                                    Log.i(
                                        AppInfoService.applicationId,
                                        "Unknown data type: ${data[0].toInt()}, size ${data.size}"
                                    )
                                }
                                // An unrecognised leading byte skips this entry so a later
                                // manufacturer entry can still match.
                                continue
                            }
                        }

                        // only the first known payload is used
                        sensorFound = true
                        // Reached only after a recognised case, even one whose size check failed,
                        // so a too-short known payload still ends the search and the device is
                        // stored with default readings.
                        break
                    }

                    // Manufacturer data that held no recognised prefix adds no device, so a later
                    // advertisement from it is parsed again.
                    if (!sensorFound) {
                        if (AppInfoService.isDebug) {
                            Log.i(
                                AppInfoService.applicationId,
                                "No sensor found in manufacturer specific data"
                            )
                        }
                        return@launch
                    }
                }

                // Re-checking the address inside the atomic `update` keeps one entry per address
                // even when two coroutines for the same device both passed the first check.
                bleDevices.update {
                    if (it.any { d -> d.address == result.device.address }) it else it + BleDevice(
                        result.device.name ?: "",
                        result.device.address,
                        result.rssi,
                        type,
                        status,
                        battery,
                        signal,
                        result,
                        data,
                        sensorData
                    )
                }
            }
        }

        // A failed start clears `isScanning` so observers stop showing an active scan; the error
        // code is logged even in release builds.
        override fun onScanFailed(errorCode: Int) {
            isScanning.value = false
            Log.e(
                AppInfoService.applicationId,
                "scan failed with error code $errorCode"
            )
        }
    }

    // get scanner
    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    private fun getScanner(): BluetoothLeScanner? {
        // Yields null when there is no manager, no adapter or the adapter is off, and callers then
        // skip the start or stop call.
        return bluetooth?.adapter?.bluetoothLeScanner
    }

    // external functions
    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    fun startScanning() {
        if (bluetooth == null) {
            if (AppInfoService.isDebug) {
                Log.e(
                    AppInfoService.applicationId,
                    "bluetooth is not supported"
                )
            }
            return
        }

        val sensors = listOf(
            SensorsCharacteristicsUuidService.BLS_SENSOR_SERVICE,
            SensorsCharacteristicsUuidService.BRS_SENSOR_SERVICE,
            SensorsCharacteristicsUuidService.BTS_SENSOR_SERVICE,
            SensorsCharacteristicsUuidService.BAS_SENSOR_SERVICE,
            SensorsCharacteristicsUuidService.BGS_SENSOR_SERVICE,
            SensorsCharacteristicsUuidService.HLS_SENSOR_SERVICE,
            SensorsCharacteristicsUuidService.BMS_SENSOR_SERVICE
        )
        // Low-latency mode scans continuously for the fastest discovery at the highest power cost.
        val settings = ScanSettings
            .Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
        // Android accepts a result that passes any one filter, so this admits any of the seven
        // sensor services.
        val filters = ArrayList<ScanFilter>(sensors.size).apply {
            for (sensor in sensors) {
                add(ScanFilter.Builder().setServiceUuid(sensor).build())
            }
        }

        // The same `scanCallback` instance must later reach `stopScan`, which identifies the scan
        // by its callback.
        getScanner()?.startScan(filters, settings, scanCallback)
        // Set true whenever the Bluetooth manager exists, even if no scanner was returned above.
        isScanning.value = true
    }

    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    fun stopScanning() {
        if (bluetooth == null) {
            if (AppInfoService.isDebug) {
                Log.e(
                    AppInfoService.applicationId,
                    "bluetooth is not supported"
                )
            }
            return
        }

        // Stops only the scan started with this callback; coroutines already launched from earlier
        // results still finish and may still add devices.
        getScanner()?.stopScan(scanCallback)
        isScanning.value = false
    }

    fun clearDevices() {
        // Emptying the list also resets the duplicate checks, so devices that are still
        // advertising are decoded and added again on their next result.
        bleDevices.update { emptyList() }
    }
}
