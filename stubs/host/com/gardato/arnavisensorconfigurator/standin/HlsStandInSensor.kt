// Stand-in HLS sensor (level sensor with RS-485): its advertisement and the initial bytes of its
// characteristics, in the layouts HlsSharedViewModel parses. Password "00000000".
package com.gardato.arnavisensorconfigurator.standin

import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids

val hlsStandIn = StandInProfile(
    name = "HLS",
    address = "C0:00:00:00:00:07",
    service = Uuids.HLS_SENSOR_SERVICE,
    // marker 8: [1..2] level, [3] internal V x10, [5] external V x10, [11] 0x80 = scale 4095
    advertisement = sensorBytes(12) { put(0, 8); putShort(1, 1500); put(3, 36); put(5, 120); put(11, 0x80) },
    // temperature, level
    data = Uuids.HLS_DATA to sensorBytes(3) { put(0, 21); putShort(1, 1500) },
    // restarts, connections, auths, work time s, counter, battery V x256, error
    info = Uuids.HLS_INFO to sensorBytes(23) {
        putInt(0, 6); putInt(4, 150); putInt(8, 22); putInt(12, 950400); putInt(16, 18000); putShort(20, 883); put(22, 0)
    },
    password = Uuids.HLS_PASSWORD,
    // filtration, max/min level, max/min counter, open protocol, password, periods, net address,
    // RS-485 mode, frequency mode
    settings = Uuids.HLS_SETTINGS to sensorBytes(32) {
        put(0, 2); putShort(1, 4095); putShort(3, 1); putInt(5, 40000); putInt(9, 10000)
        put(13, 1); putText(14, "00000000"); put(22, 10); put(23, 1); put(24, 0); put(25, 0)
    },
    command = Uuids.HLS_COMNMAND,
    settingsV2 = Uuids.HLS_SETTINGS_V2 to sensorBytes(60) { put(0, 1); put(1, 1); put(2, 1) },
    // HLS reads the battery level characteristic as volts x10
    batteryLevel = 36,
)
