/*
 * Copies sensor readings and counters from the view model's current shared UI state into a
 * StatisticBtsData record, then passes it to AnalyticsDataService.sendSensorBtsData.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

import com.gardato.arnavisensorconfigurator.data.StatisticBtsData
import com.gardato.arnavisensorconfigurator.service.AnalyticsDataService

fun statisticsSender(viewModel: BtsSharedViewModel) {
    // The arguments are positional, so their order must match StatisticBtsData's constructor
    // parameters. Each one is read from sharedUiState.value at call time.
    AnalyticsDataService.sendSensorBtsData(
        StatisticBtsData(
            viewModel.sharedUiState.value.sensorAddress,
            viewModel.sharedUiState.value.sensorBatValue,
            viewModel.sharedUiState.value.sensorFwValue,
            viewModel.sharedUiState.value.protocolValue,
            viewModel.sharedUiState.value.termValue,
            viewModel.sharedUiState.value.termType,
            viewModel.sharedUiState.value.workTime,
            viewModel.sharedUiState.value.restartsCount,
            viewModel.sharedUiState.value.connectionsCount,
            viewModel.sharedUiState.value.authsCount,
            viewModel.sharedUiState.value.counterValue,
            viewModel.sharedUiState.value.errorValue,
        )
    )
}
