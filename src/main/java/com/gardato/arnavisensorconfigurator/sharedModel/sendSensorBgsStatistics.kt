package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.StatisticBgsData
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService

internal suspend fun BgsSharedViewModel.sendSensorBgsStatistics() {
    // Each field reads sharedUiState.value separately, so a concurrent state update can mix values
    // from different snapshots.
    AnalyticsDataService.sendSensorBgsData(
        StatisticBgsData(
            bgsMacAddress = sharedUiState.value.sensorAddress,
            bgsBatValue = sharedUiState.value.sensorBatValue,
            bgsFwValue = sharedUiState.value.sensorFwValue,
            workTime = sharedUiState.value.workTime,
            restarts = sharedUiState.value.restartsCount,
            connections = sharedUiState.value.connectionsCount,
            auths = sharedUiState.value.authsCount,
            rawCounter = sharedUiState.value.rawCounter,
            bgsError = sharedUiState.value.errorValue,
        )
    )
}
