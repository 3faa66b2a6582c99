// Stand-in BMS sensor (engine speed sensor): its advertisement and the initial bytes of its
// characteristics, in the layouts BmsSharedViewModel parses. Password "00000000".
package com.gardato.arnavisensorconfigurator.standin

import com.gardato.arnavisensorconfigurator.service.SensorsCharacteristicsUuidService as Uuids

val bmsStandIn = StandInProfile(
    name = "BMS",
    address = "C0:00:00:00:00:04",
    service = Uuids.BMS_SENSOR_SERVICE,
    // marker 84: [1] external V x10, [16] internal V x10
    advertisement = sensorBytes(17) { put(0, 84); put(1, 120); put(16, 36) },
    // rpm, amplitude, use, temperature
    data = Uuids.BMS_DATA to sensorBytes(6) { putShort(0, 1500); putShort(2, 300); put(4, 1); put(5, 25) },
    // restarts, rpm count, use count, work time s, raw counter, battery V x256, error, error count
    info = Uuids.BMS_INFO to sensorBytes(27) {
        putInt(0, 5); putInt(4, 86000); putInt(8, 410); putInt(12, 604800); putInt(16, 90000); putShort(20, 883)
        put(22, 0); putInt(23, 0)
    },
    password = Uuids.BMS_PASSWORD,
    // rpm level, min rpm, max rpm, use level, mode (1 active), protocol (2 Мини), password
    settings = Uuids.BMS_SETTINGS to sensorBytes(32) {
        putShort(0, 500); putShort(2, 300); putShort(4, 3000); putShort(6, 100); put(8, 1); put(13, 2)
        putText(14, "00000000")
    },
    command = Uuids.BMS_COMNMAND,
    // advertising interval 10 s, power 1
    settingsV2 = Uuids.BMS_SETTINGS_V2 to sensorBytes(60) { put(0, 10); put(1, 1); put(2, 1) },
)
