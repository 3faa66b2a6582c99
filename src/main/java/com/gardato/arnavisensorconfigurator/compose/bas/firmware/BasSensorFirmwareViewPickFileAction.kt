package com.gardato.arnavisensorconfigurator.compose.bas.firmware

import android.content.Context
import android.net.Uri
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher

/** Opens file picker after checking and requesting storage permissions. */
internal data class BasSensorFirmwareViewPickFileAction(
    val filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    val context: Context,
    val launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    /**
     * Creates a function that opens file picker after checking and requesting storage permissions.
     */
    operator fun invoke(): () -> Unit = {
        when {
            // From API 33 (TIRAMISU) no storage permission check is made, and the picker is
            // limited to the application/octet-stream MIME type.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                filePickerLauncher.launch("application/octet-stream")
            }
            // Below API 33 a missing permission only triggers the request; this tap does not open
            // the picker.
            !haveAllPermissions(context) -> {
                launcher.launch(STORAGE_PERMISSIONS)
            }
            else -> {
                // With permissions granted, any MIME type is accepted.
                filePickerLauncher.launch("*/*")
            }
        }
    }
}
