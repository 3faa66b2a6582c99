/*
 * Forwards to the model's OTAProgramStep2 with no checks or extra state changes.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

internal fun runOtaProgramStep2(model: BmsSharedViewModel) {
    model.OTAProgramStep2()
}
