/*
 * Opens a file picker for choosing a firmware file. Below Android 13, it first asks for storage
 * permissions when they are not all granted.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.firmware

import android.content.Context
import android.net.Uri
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher

internal class LaunchFilePickerAction(
    private val filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) : () -> Unit {
    override fun invoke() {
        // From Android 13 on the picker is opened without asking for storage permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            filePickerLauncher.launch("application/octet-stream")
        } else {
            // When permissions are missing, only the permission request is launched, and the
            // picker is not opened in this call.
            if (!haveAllPermissions(context)) {
                launcher.launch(STORAGE_PERMISSIONS)
            } else {
                filePickerLauncher.launch("*/*")
            }
        }
    }
}
