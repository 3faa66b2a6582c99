// Stand-in BLS sensor (fuel level sensor): its advertisement and the initial bytes of its
// characteristics, in the layouts BlsSharedViewModel parses. Password "00000000".
package com.gardato.arnavisensorconfigurator.standin

import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids

val blsStandIn = StandInProfile(
    name = "BLS",
    address = "C0:00:00:00:00:03",
    service = Uuids.BLS_SENSOR_SERVICE,
    // marker 1: [1..2] level, [3] internal V x10, [5] external V x10, [11] 0x80 = scale 4095
    advertisement = sensorBytes(12) { put(0, 1); putShort(1, 2048); put(3, 36); put(5, 120); put(11, 0x80) },
    // temperature, level
    data = Uuids.BLS_DATA to sensorBytes(3) { put(0, 22); putShort(1, 2048) },
    // restarts, connections, auths, work time s, counter, battery V x256, error
    info = Uuids.BLS_INFO to sensorBytes(23) {
        putInt(0, 9); putInt(4, 210); putInt(8, 31); putInt(12, 1296000); putInt(16, 27000); putShort(20, 883); put(22, 0)
    },
    password = Uuids.BLS_PASSWORD,
    // filtration, max/min level, max/min counter, open protocol, password, periods
    settings = Uuids.BLS_SETTINGS to sensorBytes(32) {
        put(0, 2); putShort(1, 4095); putShort(3, 0); putInt(5, 40000); putInt(9, 10000)
        put(13, 1); putText(14, "00000000"); put(22, 10)
    },
    command = Uuids.BLS_COMNMAND,
    settingsV2 = Uuids.BLS_SETTINGS_V2 to sensorBytes(60) { put(0, 1); put(1, 1); put(2, 1) },
    // hardware 6 and later also calibrate without fuel
    hardwareRevision = "6",
)
