/*
 * A singleton empty click-style callback; invoke returns Unit with no effects.
 */
package com.gardato.arnavisensorconfigurator.compose.brs.service

internal final object BrsSensorServiceViewKtBrsSensorServiceView4 : Function0<Unit> {
  override fun invoke() {
  }
}
