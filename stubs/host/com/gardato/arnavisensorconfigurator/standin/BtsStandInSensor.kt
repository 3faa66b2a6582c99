// Stand-in BTS sensor (temperature sensor): its advertisement and the initial bytes of its
// characteristics, in the layouts that BtsSharedViewModel reads (no code in the tree gives the
// offsets of the temperature, the wire flag, the thermometer type and the iBeacon fields; they are
// inferred there). Password "00000000".
package com.gardato.arnavisensorconfigurator.standin

import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids

val btsStandIn = StandInProfile(
    name = "BTS",
    address = "C0:00:00:00:00:06",
    service = Uuids.BTS_SENSOR_SERVICE,
    // marker 3: [1..2] temperature x10, [5] internal V x10, [6] external V x10
    advertisement = sensorBytes(7) { put(0, 3); putShort(1, 235); put(5, 36); put(6, 120) },
    // temperature x128, wire connected
    data = Uuids.BTS_DATA to sensorBytes(3) { putShort(0, 3008); put(2, 1) },
    // restarts, connections, auths, work time s, counter, battery V x256, error, thermometer type
    info = Uuids.BTS_INFO to sensorBytes(24) {
        putInt(0, 4); putInt(4, 77); putInt(8, 9); putInt(12, 172800); putInt(16, 1234); putShort(20, 883); put(22, 0); put(23, 1)
    },
    password = Uuids.BTS_PASSWORD,
    // protocol 0 ("Открытый" in the settings list), password
    settings = Uuids.BTS_SETTINGS to sensorBytes(32) { put(13, 0); putText(14, "00000000") },
    command = Uuids.BTS_COMNMAND,
    // advertising interval, power, tag mode, iBeacon Major, Minor, UUID
    settingsV2 = Uuids.BTS_SETTINGS_V2 to sensorBytes(60) {
        put(0, 1); put(1, 1); put(2, 0); putShort(3, 100); putShort(5, 7)
        (0 until 16).forEach { put(7 + it, 0xA0 + it) }
    },
)
