/*
 * Disposable effect result that unregisters a UserLocationReceiver from the given context when the
 * effect leaves composition or its keys change.
 */
package com.gardato.arnavisensorconfigurator.compose

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.gardato.arnavisensorconfigurator.receiver.UserLocationReceiver

class UnregisterReceiverOnDispose(
    private val context: Context,
    private val receiver: UserLocationReceiver
) : DisposableEffectResult {
    override fun dispose() {
        context.unregisterReceiver(receiver)
    }
}
