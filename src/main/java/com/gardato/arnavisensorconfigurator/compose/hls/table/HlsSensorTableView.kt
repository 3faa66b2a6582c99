/*
 * Builds the fuel table screen from two view-model flows plus three remembered flags local to the
 * screen. sharedUiState supplies the live level and connection state, and tableUiState supplies
 * the step text, the comment and the rows. Input handlers come from factory functions that receive
 * the view model, the focus manager and these states, so edits go out to the view model and come
 * back as a new tableUiState. A LaunchedEffect loads the stored table on entry and only then sets
 * isInitialized, which both field focus handlers receive. The chart and connection overlays stack
 * over the Scaffold in a Box, and BackHandler closes an open chart first, otherwise leaving
 * through onBackClick or onMainClick.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.table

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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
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
import com.gardato.arnavisensorconfigurator.compose.chart.LineGraphScreen
import com.gardato.arnavisensorconfigurator.compose.deviceConnection.DeviceConnectionView
import com.gardato.arnavisensorconfigurator.compose.hls.navigationBar.HlsSensorNavigationBarView
import com.gardato.arnavisensorconfigurator.data.BleDeviceConnectionState
import com.gardato.arnavisensorconfigurator.sharedModel.HlsSharedViewModel

// Fuel table screen of an HLS sensor: each added row takes the current fuel level for the next
// step of litres; the table is kept in local storage, saved to Downloads, shared and charted.
@Composable
fun HlsSensorTableView(
    viewModel: HlsSharedViewModel,
    onMainClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onServiceClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
) {
    // Both State holders are kept rather than delegated, because CommitStepField and
    // ShowChartAction receive tableUiState itself. The .value reads below subscribe the screen to
    // each emission.
    val sharedUiState = viewModel.sharedUiState.collectAsStateWithLifecycle()
    val tableUiState = viewModel.tableUiState.collectAsStateWithLifecycle()

    // remember keeps the flag across recompositions but not after the screen leaves composition,
    // so each new entry starts at false and loads the table again.
    val isInitialized = remember { mutableStateOf(false) }
    // Handed only to CommentFocusHandler, together with isInitialized and the view model.
    val isCommentTextFiledFocused = remember { mutableStateOf(false) }
    // Set through ShowChartAction and cleared by the Close button and by the back key. While it is
    // true, the chart covers the table.
    val isShowChart = remember { mutableStateOf(false) }
    // Attached to the step field and also given to the click handler on the step label, so that
    // handler can act on the field.
    val stepTextFieldFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val context = LocalContext.current

    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colorResource(R.color.secondary))
                        .padding(top = 10.dp, bottom = 10.dp)
                        .height(40.dp)
                ) {
                    Text(
                        modifier = Modifier.align(Alignment.Center),
                        text = "ТАРИРОВОЧНАЯ ТАБЛИЦА",
                        color = Color.Black,
                        fontSize = 18.sp
                    )
                }
            },
            bottomBar = {
                HlsSensorNavigationBarView(
                    2,
                    onMainClick = onMainClick,
                    onSettingsClick = onSettingsClick,
                    onServiceClick = onServiceClick
                )
            }
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.primary))
                    .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())
                    .pointerInput(Unit) { detectTapToClearFocus(focusManager) }
            ) {
                // The Box around this column runs detectTapToClearFocus through
                // pointerInput(Unit). Its key never changes, so the gesture block starts once and
                // keeps the focusManager it captured then.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .align(Alignment.TopCenter)
                        .widthIn(max = 500.dp)
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(25.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Уровень", color = colorResource(R.color.text1), fontSize = 15.sp)
                        Spacer(modifier = Modifier.weight(1f))
                        // Read from sharedUiState, so it updates with every sensor emission while
                        // the table fields keep their own state.
                        Text("${sharedUiState.value.fuelValue}", color = colorResource(R.color.text1), fontSize = 15.sp)
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Шаг, литров",
                            color = colorResource(R.color.text1),
                            fontSize = 15.sp,
                            modifier = Modifier.clickable(onClick = SelectStepFieldEnd(viewModel, stepTextFieldFocusRequester))
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // The field shows only stepRaw, so typed text appears only after the view
                        // model writes it back into tableUiState. Focus changes go to
                        // CommitStepField, and the Done key goes to HideKeyboardAndClearFocus.
                        TextField(
                            value = tableUiState.value.stepRaw,
                            onValueChange = UpdateStepRaw(viewModel),
                            modifier = Modifier
                                .widthIn(max = 150.dp)
                                .focusRequester(stepTextFieldFocusRequester)
                                .onFocusChanged(CommitStepField(isInitialized, viewModel, tableUiState)),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(onDone = HideKeyboardAndClearFocus(keyboardController, focusManager)),
                            singleLine = true,
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    // Unlike the step field this one is multi-line, but it is likewise controlled
                    // by tableUiState.comment. Its focus changes go to CommentFocusHandler.
                    TextField(
                        value = tableUiState.value.comment,
                        onValueChange = UpdateComment(viewModel),
                        modifier = Modifier
                            .fillMaxWidth()
                            .onFocusChanged(CommentFocusHandler(isInitialized, isCommentTextFiledFocused, viewModel)),
                        label = { Text("Комментарий") },
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    // Each table action gets the focus manager along with the view model, as does
                    // the inline share handler.
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        TableButton("Добавить", AddFuelTableRow(focusManager, viewModel))
                        TableButton("Удалить", RemoveLastFuelTableRow(focusManager, viewModel))
                        TableButton("Очистить", ClearFuelTable(focusManager, viewModel))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        TableButton("Сохранить", SaveToDownloadsAction(focusManager, viewModel, context))
                        TableButton("Поделиться") {
                            // Focus is cleared before sharing, so a focused field's onFocusChanged
                            // handler sees the loss of focus before shareFuelTableData runs.
                            focusManager.clearFocus()
                            viewModel.shareFuelTableData(context)
                        }
                        TableButton("График", ShowChartAction(focusManager, isShowChart, tableUiState))
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    // Header and data rows use equal weights, so litres and level stay in two
                    // aligned half-width columns. The rows below are composed in a plain loop
                    // inside the scrolling column, so every row is built, not only the visible
                    // ones.
                    Row {
                        Text("Литры", color = colorResource(R.color.text1), modifier = Modifier.weight(1f))
                        Text("Уровень", color = colorResource(R.color.text1), modifier = Modifier.weight(1f))
                    }
                    // A level read while the fuel was not settled is shown in red
                    tableUiState.value.rows.forEach { row ->
                        Row {
                            Text("${row.litres}", color = colorResource(R.color.text1), modifier = Modifier.weight(1f))
                            Text(
                                "${row.level}",
                                color = if (row.isStable) colorResource(R.color.text1) else Color.Red,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                }
            }
        }

        // Drawn after the Scaffold, the white chart panel covers the whole screen, top and bottom
        // bars included.
        if (isShowChart.value) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    .padding(15.dp)
            ) {
                Button(onClick = { isShowChart.value = false }) { Text("Закрыть") }
                // Level is the x axis and litres the y axis, taken in row order. For example, rows
                // of 0 L at level 120 and 10 L at level 340 give the points (120, 0) and (340,
                // 10).
                LineGraphScreen(
                    xArray = tableUiState.value.rows.map { it.level },
                    yArray = tableUiState.value.rows.map { it.litres },
                    xAxisLabel = "Уровень",
                    yAxisLabel = "Литры"
                )
            }
        }

        // Declared last, the connection overlay sits above the chart as well as the table.
        if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING) {
            DeviceConnectionView(
                isSecondStep = sharedUiState.value.isRequestServices,
                onBackClick = { onBackClick() }
            )
        }
    }

    // The stored table is loaded once, before the field handlers may save it again
    LaunchedEffect(Unit) {
        // Runs once each time the screen enters composition, after that composition, so the first
        // composition always sees isInitialized as false.
        viewModel.loadTableDataFromLocalStorage()
        // This is the only place the flag becomes true, and it happens only after the load call
        // has returned.
        isInitialized.value = true
    }

    // Order matters: an open chart is closed first, a pending connection leaves through
    // onBackClick, and otherwise back leaves through onMainClick.
    BackHandler {
        if (isShowChart.value) {
            isShowChart.value = false
        } else if (sharedUiState.value.connectionState == BleDeviceConnectionState.CONNECTING) {
            onBackClick()
        } else {
            onMainClick()
        }
    }
}

/**
 * Shared style of the six table actions: small shape, green container and a text1 label.
 */
@Composable
private fun TableButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        shape = MaterialTheme.shapes.small,
        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.green)),
    ) {
        Text(text, color = colorResource(R.color.text1))
    }
}
