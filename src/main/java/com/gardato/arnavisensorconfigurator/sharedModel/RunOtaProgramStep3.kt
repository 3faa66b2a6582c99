/*
 * Forwards to the model's OTAProgramStep3 with no checks or extra state changes.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

internal fun runOtaProgramStep3(model: BmsSharedViewModel) {
    model.OTAProgramStep3()
}
