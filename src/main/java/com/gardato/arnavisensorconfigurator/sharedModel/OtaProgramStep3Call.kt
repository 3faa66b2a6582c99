/*
 * Forwards directly to OTAProgramStep3 on the given shared view model.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

fun otaProgramStep3Call(sharedModel: BlsSharedViewModel) {
    sharedModel.OTAProgramStep3()
}
