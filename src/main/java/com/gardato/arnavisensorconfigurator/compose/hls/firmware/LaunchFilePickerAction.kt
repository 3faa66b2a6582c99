/*
 * Starts firmware file selection, taking a different path depending on the Android version.
 */
package com.gardato.arnavisensorconfigurator.compose.hls.firmware

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher

internal class LaunchFilePickerAction(
    private val filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) : Function0<Unit> {
    override fun invoke() {
        // From API 33 the picker opens directly, filtered to binary files. On older versions, a
        // missing permission makes this call only request STORAGE_PERMISSIONS, without opening the
        // picker. Once every permission is granted, an unfiltered picker opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            filePickerLauncher.launch("application/octet-stream")
        } else {
            if (!haveAllPermissions(context)) {
                launcher.launch(STORAGE_PERMISSIONS)
            } else {
                filePickerLauncher.launch("*/*")
            }
        }
    }
}
