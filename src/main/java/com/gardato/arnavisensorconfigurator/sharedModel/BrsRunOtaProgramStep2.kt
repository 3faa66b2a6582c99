/*
 * Forwards to the view model's OTAProgramStep2 and returns its result.
 */
package com.gardato.arnavisensorconfigurator.sharedModel

internal fun runOtaProgramStep2(viewModel: BrsSharedViewModel) = viewModel.OTAProgramStep2()
