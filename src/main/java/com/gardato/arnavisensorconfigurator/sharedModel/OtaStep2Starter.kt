/*
 * Delegates directly to the given view model's OTAProgramStep2 and adds no logic of its own.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

fun otaStep2Starter(viewModel: BtsSharedViewModel) {
    viewModel.OTAProgramStep2()
}
