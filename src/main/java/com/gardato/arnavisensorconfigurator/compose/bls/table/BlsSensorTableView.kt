/*
 * Shows the fuel calibration table screen and reads both the shared and the table state from
 * BlsSharedViewModel. Every edit and button press goes to a handler built from the view model, the
 * focus manager and local flags. Results come back only through tableUiState, and reading it
 * recomposes the screen. A LaunchedEffect loads the stored table once and then raises
 * isInitialized, which the step and comment focus handlers receive. Inside one Box, a chart
 * overlay and a connection overlay are drawn above the Scaffold, and the back press closes
 * whichever layer is on top first.
 */
package com.gardato.arnavisensorconfigurator.compose.bls.table

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.compose.bls.navigationBar.BlsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.compose.chart.LineGraphScreen
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.sharedModel.BlsSharedViewModel

// Fuel ("тарировочная") table: each added row takes the current level and the previous litres
// plus the step. The table is kept in local storage, saved to Downloads, shared and drawn.
@Composable
fun BlsSensorTableView(
    viewModel: BlsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // read of .value below subscribes this composable to recomposition.
    val sharedUiState = viewModel.sharedUiState.collectAsStateWithLifecycle()
    // The holder itself, not a snapshot, is passed to the step focus-lost handler and the chart
    // action, so they can read its value when they run.
    val tableUiState = viewModel.tableUiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Remembered so the same requester survives recomposition; the label's click action and the
    // step field's modifier must share this one instance.
    val stepTextFieldFocusRequester = remember { FocusRequester() }
    // Stays false until the load in the LaunchedEffect below has returned; both focus handlers
    // receive it.
    val isInitialized = remember { mutableStateOf(false) }
    // Only the comment focus handler receives this flag; nothing else in this composable reads it.
    val isCommentTextFiledFocused = remember { mutableStateOf(false) }
    // Set by the chart action and cleared by the close button or by back; while true, the
    // full-screen chart below covers the table.
    val isShowChart = remember { mutableStateOf(false) }

    // The Box lets the chart and connection views, declared after the Scaffold, draw on top of it.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(vertical = 18.dp),
                ) {
                    Text(
                        "ТАРИРОВОЧНАЯ ТАБЛИЦА",
                        color = Color.Black,
                        fontSize = 18.sp,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            },
            bottomBar = {
                BlsSensorNavigationBarView(
                    selectedIndex = 2,
                    onMainClick = onMainClick,
                    onSettingsClick = onSettingsClick,
                    onServiceClick = onServiceClick,
                )
            }
        ) { innerPadding ->
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
                    .pointerInput(Unit) { BlsSensorTableViewTapDetector(focusManager) }
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 15.dp)
            ) {
                // The enclosing column hands taps to BlsSensorTableViewTapDetector with the focus
                // manager, keyed on Unit so the detector is not restarted on recomposition.
                Spacer(modifier = Modifier.height(20.dp))
                // The level is printed with its default toString, exactly as it is in the shared
                // state.
                Text("Текущий уровень: ${sharedUiState.value.fuelValue}", color = colorResource(R.color.text1))
                Spacer(modifier = Modifier.height(10.dp))
                // The row is capped at 500dp so the label and field stay together on wide screens;
                // the weighted spacer pushes the field to the right edge.
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.widthIn(max = 500.dp)) {
                    // Tapping the label runs the step focus action with the shared requester
                    // instead of needing a tap on the field itself.
                    Text(
                        "Шаг, литров",
                        color = colorResource(R.color.text1),
                        modifier = Modifier.clickable(
                            onClick = BlsSensorTableViewStepFocusAction(viewModel, stepTextFieldFocusRequester)
                        )
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // The field is controlled: it shows only stepRaw, so typed text appears only
                    // once the view model stores it there. The Done key goes to the IME handler,
                    // and focus changes go to a handler that also gets isInitialized and the state
                    // holder.
                    TextField(
                        tableUiState.value.stepRaw,
                        onValueChange = BlsSensorTableViewStepRawChangeHandler(viewModel),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = BlsSensorTableViewImeActionHandler(keyboardController, focusManager)),
                        modifier = Modifier
                            .width(120.dp)
                            .focusRequester(stepTextFieldFocusRequester)
                            .onFocusChanged(BlsSensorTableViewStepFocusLostHandler(isInitialized, viewModel, tableUiState))
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                // Also controlled by the view model state; its focus handler gets isInitialized,
                // the local focus flag and the view model.
                TextField(
                    tableUiState.value.comment,
                    onValueChange = BlsSensorTableViewCommentChangeHandler(viewModel),
                    label = { Text("Комментарий") },
                    modifier = Modifier
                        .widthIn(max = 500.dp)
                        .fillMaxWidth()
                        .onFocusChanged(BlsSensorTableViewCommentFocusHandler(isInitialized, isCommentTextFiledFocused, viewModel))
                )
                Spacer(modifier = Modifier.height(10.dp))
                Row {
                    // Each action gets the focus manager alongside the view model, so it can clear
                    // focus before it changes the rows.
                    TableButton("Добавить", BlsSensorTableViewAddRowAction(focusManager, viewModel))
                    TableButton("Удалить", BlsSensorTableViewRemoveRowAction(focusManager, viewModel))
                    TableButton("Очистить", BlsSensorTableViewClearTableAction(focusManager, viewModel))
                }
                Row {
                    // Saving needs the Android context as well, which this action receives along
                    // with the focus manager.
                    TableButton("Сохранить", BlsSensorTableViewSaveAction(focusManager, viewModel, context))
                    // Focus is cleared first, so any field being edited gives up focus before
                    // shareFuelTableData runs with the context.
                    TableButton("Поделиться") {
                        focusManager.clearFocus()
                        viewModel.shareFuelTableData(context)
                    }
                    // The chart action gets the local flag and the table state holder rather than
                    // the view model.
                    TableButton("График", BlsSensorTableViewShowChartAction(focusManager, isShowChart, tableUiState))
                }
                Spacer(modifier = Modifier.height(10.dp))
                // The header reuses TableRow with an empty third column, so the headings line up
                // with the data columns.
                TableRow("Литры", "Уровень", "")
                // Rows render in list order, and the third column reads "нестабильно" only when
                // isStable is false.
                tableUiState.value.rows.forEach { row ->
                    TableRow(row.litres.toString(), row.level.toString(), if (row.isStable) "" else "нестабильно")
                }
                Spacer(modifier = Modifier.height(20.dp))
            }
        }

        // Drawn after the Scaffold within the Box, and its white background hides the table under
        // it.
        if (isShowChart.value) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .padding(15.dp)
            ) {
                Button(onClick = { isShowChart.value = false }) { Text("Закрыть") }
                // Levels go on x and litres on y, both mapped from the same list, so index i on
                // each axis comes from the same row.
                LineGraphScreen(
                    xArray = tableUiState.value.rows.map { it.level },
                    yArray = tableUiState.value.rows.map { it.litres },
                    xAxisLabel = "Уровень",
                    yAxisLabel = "Литры"
                )
            }
        }

        // Declared last, so it sits above the chart too; its callback leaves the screen through
        // onBackClick.
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING)
            DeviceConnectionView(sharedUiState.value.isRequestServices) { onBackClick() }
    }

    // Keyed on Unit, it runs once each time the screen enters composition; the flag is raised only
    // after the load call returns.
    LaunchedEffect(Unit) {
        viewModel.loadTableDataFromLocalStorage()
        isInitialized.value = true
    }
    // The order matters: an open chart is closed first, a connecting state exits via onBackClick,
    // and any other state goes to the main tab.
    BackHandler {
        if (isShowChart.value) isShowChart.value = false
        else if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING) onBackClick()
        else onMainClick()
    }
}

/**
 * A green Material button with 4dp outer padding, used for all six table actions.
 */
@Composable
private fun TableButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.green)),
        modifier = Modifier.padding(4.dp)
    ) {
        Text(text)
    }
}

/**
 * Three equal-weight columns capped at 500dp, used by both the header and the data rows.
 */
@Composable
private fun TableRow(litres: String, level: String, note: String) {
    Row(modifier = Modifier
        .widthIn(max = 500.dp)
        .fillMaxWidth()
        .padding(vertical = 2.dp)) {
        Text(litres, color = colorResource(R.color.text1), modifier = Modifier.weight(1f))
        Text(level, color = colorResource(R.color.text1), modifier = Modifier.weight(1f))
        Text(note, color = colorResource(R.color.text1), modifier = Modifier.weight(1f))
    }
}
