/*
 * Loads sensor files through SensorsDb using the app assets, and sets isAllFilesImported to true
 * when the loader's callback runs.
 */
package com.gardato.arnavisensorconfigurator.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.gardato.arnavisensorconfigurator.service.SensorsDb

suspend fun loadSensorFiles(context: Context, isAllFilesImported: MutableState<Boolean>) {
    val sensorsDb = SensorsDb(context, context.assets)
    sensorsDb.loadFiles { isAllFilesImported.value = true }
}
