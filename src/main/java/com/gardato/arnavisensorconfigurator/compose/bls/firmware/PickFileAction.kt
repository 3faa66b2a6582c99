package com.gardato.arnavisensorconfigurator.compose.bls.firmware

import android.content.Context
import android.net.Uri
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher

internal class PickFileAction(
    private val filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>
) : () -> Unit {
    override fun invoke() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            filePickerLauncher.launch("application/octet-stream")
        } else {
            // Older versions need storage permissions before the picker is opened
            if (!haveAllPermissions(context)) launcher.launch(STORAGE_PERMISSIONS)
            else filePickerLauncher.launch("*/*")
        }
    }
}
