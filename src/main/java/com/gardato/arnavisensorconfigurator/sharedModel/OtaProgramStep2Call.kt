/*
 * Forwards directly to OTAProgramStep2 on the given shared view model.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

fun otaProgramStep2Call(sharedModel: BlsSharedViewModel) {
    sharedModel.OTAProgramStep2()
}
