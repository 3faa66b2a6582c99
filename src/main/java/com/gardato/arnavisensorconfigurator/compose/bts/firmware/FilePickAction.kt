/*
 * Opens a file picker, choosing the route by Android version: API 33 and up opens the picker
 * directly, while older versions check storage permissions first.
 */
package com.gardato.arnavisensorconfigurator.compose.bts.firmware

import android.content.Context
import android.net.Uri
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher

internal class FilePickAction(
    private val filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>
) : () -> Unit {
    override fun invoke() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The picker opened here is restricted to the application/octet-stream MIME type,
            // whereas the older-version path below accepts any type.
            filePickerLauncher.launch("application/octet-stream")
        } else {
            // When permissions are missing, this call only requests them and returns without
            // opening the picker.
            if (!haveAllPermissions(context)) {
                permissionLauncher.launch(STORAGE_PERMISSIONS)
            } else {
                filePickerLauncher.launch("*/*")
            }
        }
    }
}
