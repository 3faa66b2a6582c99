/*
 * Click action that opens a file picker for a firmware file, and on devices before Android 13
 * first requests the storage permissions if any are missing.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.firmware

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher

internal class LaunchFilePickerOrPermissions(
    private val filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
) : Function0<Unit> {
    override fun invoke() {
        when {
            // From API 33 the picker opens at once, filtered to the octet-stream MIME type, with
            // no permission check.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                filePickerLauncher.launch("application/octet-stream")
            }

            // On older versions, a missing permission launches the permission request in place of
            // the picker.
            !haveAllPermissions(context) -> {
                launcher.launch(STORAGE_PERMISSIONS)
            }

            else -> {
                // On older versions with every permission granted, any file type is offered.
                filePickerLauncher.launch("*/*")
            }
        }
    }
}
