/*
 * Holds four cached composable function values for the settings screen. The first takes a RowScope
 * receiver in addition to Composer and Int, so it fits a row-scoped content slot. The other three
 * take only Composer and Int and each renders BmsSensorSettingsView. All four are built once when
 * the object is initialized, each under a fixed key, and the getters return those same instances.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambdas: the save button label and BmsSensorSettingsView renders with a fresh view model
internal object `ComposableSingletons$BmsSensorSettingsViewKt` {
  /**
   * Row-scoped, so it can only be supplied where a RowScope receiver is provided.
   */
  @JvmField
  val lambda_1: Function3<RowScope, Composer, Int, kotlin.Unit> = composableLambdaInstance(1685753012, false, ComposableSingletonsBmsSensorSettingsViewKt1) as Function3<RowScope, Composer, Int, kotlin.Unit>

  /**
   * Lambdas 2 to 4 share one body shape and differ only in key and source label.
   */
  @JvmField
  val lambda_2: Function2<Composer, Int, kotlin.Unit> = composableLambdaInstance(-563182114, false, ComposableSingletonsBmsSensorSettingsViewKt2) as Function2<Composer, Int, kotlin.Unit>

  @JvmField
  val lambda_3: Function2<Composer, Int, kotlin.Unit> = composableLambdaInstance(-1883068993, false, ComposableSingletonsBmsSensorSettingsViewKt3) as Function2<Composer, Int, kotlin.Unit>

  @JvmField
  val lambda_4: Function2<Composer, Int, kotlin.Unit> = composableLambdaInstance(-413451418, false, ComposableSingletonsBmsSensorSettingsViewKt4) as Function2<Composer, Int, kotlin.Unit>

  /**
   * Only returns the field, so callers of either form get the identical object.
   */
  internal fun getLambda_1(): Function3<RowScope, Composer, Int, kotlin.Unit> {
    return lambda_1
  }

  internal fun getLambda_2(): Function2<Composer, Int, kotlin.Unit> {
    return lambda_2
  }

  internal fun getLambda_3(): Function2<Composer, Int, kotlin.Unit> {
    return lambda_3
  }

  internal fun getLambda_4(): Function2<Composer, Int, kotlin.Unit> {
    return lambda_4
  }
}
