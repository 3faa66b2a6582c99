/*
 * Supplies an argument-free action that does nothing when invoked.
 */
package com.gardato.arnavisensorconfigurator.compose.bgs.service

object BgsSensorServiceViewLambda2 : () -> Unit {
  // No-op action.
  override fun invoke() {}
}
