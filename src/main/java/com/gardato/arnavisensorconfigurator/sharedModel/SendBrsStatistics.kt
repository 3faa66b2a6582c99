package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.StatisticBrsData
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService

/**
 * Each field reads sharedUiState.value separately, so an update between the reads can mix values
 * from different states.
 */
internal fun sendBrsStatistics(viewModel: BrsSharedViewModel) {
    AnalyticsDataService.sendSensorBrsData(
        StatisticBrsData(
            sensorId = viewModel.sharedUiState.value.sensorAddress,
            batValue = viewModel.sharedUiState.value.sensorBatValue,
            fwValue = viewModel.sharedUiState.value.sensorFwValue,
            protocolValue = viewModel.sharedUiState.value.protocolValue,
            workTime = viewModel.sharedUiState.value.sensorBatValue,
            restartsCounter = viewModel.sharedUiState.value.workTime,
            connectionsCounter = viewModel.sharedUiState.value.restartsCount,
            authedConnectionsCounter = viewModel.sharedUiState.value.connectionsCount,
            authErrorsCounter = viewModel.sharedUiState.value.authsCount
        )
    )
}
