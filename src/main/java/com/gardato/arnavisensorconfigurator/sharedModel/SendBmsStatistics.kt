/*
 * Copies the fields of the current shared UI state into a StatisticBmsData record and hands it to
 * AnalyticsDataService.sendSensorBmsData. restartsCount maps to resetCount, and every other field
 * maps to its matching name.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.StatisticBmsData
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService

internal fun sendBmsStatistics(model: BmsSharedViewModel) {
    // Each argument rereads sharedUiState.value, so each field comes from whatever state is
    // current at that read rather than from one fixed snapshot.
    AnalyticsDataService.sendSensorBmsData(StatisticBmsData(
        mac = model.sharedUiState.value.sensorAddress,
        bat = model.sharedUiState.value.sensorBatValue,
        fw = model.sharedUiState.value.sensorFwValue,
        protocol = model.sharedUiState.value.protocolValue,
        rpm = model.sharedUiState.value.rpmValue,
        temp = model.sharedUiState.value.tempValue,
        use = model.sharedUiState.value.useValue,
        rpmLevel = model.sharedUiState.value.rpmLevelValue,
        useLevel = model.sharedUiState.value.useLevelValue,
        mode = model.sharedUiState.value.modeValue,
        workTime = model.sharedUiState.value.workTime,
        resetCount = model.sharedUiState.value.restartsCount,
        useCount = model.sharedUiState.value.useCount,
        rpmCount = model.sharedUiState.value.rpmCount,
        advInterval = model.sharedUiState.value.advIntervalValue,
        rawCounter = model.sharedUiState.value.rawCounter,
        error = model.sharedUiState.value.errorValue
    ))
}
