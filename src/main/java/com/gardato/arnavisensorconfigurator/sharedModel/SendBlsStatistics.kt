package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.StatisticBlsData
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService

/**
 * sharedUiState.value is read once per field, so an update between reads can mix values from two
 * states. Names change on the way out: restartsCount becomes syncCount and errorValue becomes
 * accuracy.
 */
fun sendBlsStatistics(sharedModel: BlsSharedViewModel) {
    AnalyticsDataService.sendSensorBlsData(
        StatisticBlsData(
            sensorAddress = sharedModel.sharedUiState.value.sensorAddress,
            sensorBattery = sharedModel.sharedUiState.value.sensorBatValue,
            sensorFirmware = sharedModel.sharedUiState.value.sensorFwValue,
            bleProtocol = sharedModel.sharedUiState.value.protocolValue,
            fuelGauge = sharedModel.sharedUiState.value.fuelValue,
            temperature = sharedModel.sharedUiState.value.termValue,
            workTime = sharedModel.sharedUiState.value.workTime,
            syncCount = sharedModel.sharedUiState.value.restartsCount,
            connectionCount = sharedModel.sharedUiState.value.connectionsCount,
            countersSyncCount = sharedModel.sharedUiState.value.authsCount,
            acceleration = sharedModel.sharedUiState.value.counterValue,
            accuracy = sharedModel.sharedUiState.value.errorValue,
            accelerationMax = sharedModel.sharedUiState.value.maxCounterValue,
            accelerationMin = sharedModel.sharedUiState.value.minCounterValue,
            noiseFiltering = sharedModel.sharedUiState.value.levelFilterValue,
            sampleRate = sharedModel.sharedUiState.value.periodsValue
        )
    )
}
