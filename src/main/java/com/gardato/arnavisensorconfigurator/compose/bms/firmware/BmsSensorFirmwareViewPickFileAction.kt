/*
 * Starts firmware file selection. On Android 13 and later it opens the picker filtered to binary
 * files. On older versions it opens an unfiltered picker, but only once all storage permissions
 * are granted.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.firmware

import android.content.Context
import android.net.Uri
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher

internal class BmsSensorFirmwareViewPickFileAction(
    private val filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) : () -> Unit {
    override fun invoke() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            filePickerLauncher.launch("application/octet-stream")
        } else {
            if (!haveAllPermissions(context)) {
                // When permissions are missing, this tap only requests them and does not open the
                // picker.
                launcher.launch(STORAGE_PERMISSIONS)
            } else {
                filePickerLauncher.launch("*/*")
            }
        }
    }
}
