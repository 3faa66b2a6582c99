package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.StatisticBmsData
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService

/**
 * Sends the current UI state fields to analytics. Each field reads sharedUiState.value separately,
 * so an update between reads can mix values from two states.
 */
internal fun sendBmsStatistics(model: BmsSharedViewModel) {
    AnalyticsDataService.sendSensorBmsData(StatisticBmsData(
        sensorAddress = model.sharedUiState.value.sensorAddress,
        sensorBatValue = model.sharedUiState.value.sensorBatValue,
        sensorFwValue = model.sharedUiState.value.sensorFwValue,
        protocolValue = model.sharedUiState.value.protocolValue,
        rpmValue = model.sharedUiState.value.rpmValue,
        tempValue = model.sharedUiState.value.tempValue,
        useValue = model.sharedUiState.value.useValue,
        rpmLevelValue = model.sharedUiState.value.rpmLevelValue,
        useLevelValue = model.sharedUiState.value.useLevelValue,
        modeValue = model.sharedUiState.value.modeValue,
        workTime = model.sharedUiState.value.workTime,
        restartsCount = model.sharedUiState.value.restartsCount,
        useCount = model.sharedUiState.value.useCount,
        rpmCount = model.sharedUiState.value.rpmCount,
        advIntervalValue = model.sharedUiState.value.advIntervalValue,
        rawCounter = model.sharedUiState.value.rawCounter,
        errorValue = model.sharedUiState.value.errorValue
    ))
}
