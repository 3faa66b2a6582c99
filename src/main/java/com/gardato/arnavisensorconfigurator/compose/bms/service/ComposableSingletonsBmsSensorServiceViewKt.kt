/*
 * Holds three composable function values of type (Composer, Int) -> Unit. Each is built once, when
 * the object is first initialized, by wrapping one singleton body object under its own fixed
 * integer key. Callers read them either as plain static fields or through the getters, and every
 * read returns that same instance.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.service

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambdas that render BmsSensorServiceView with a fresh view model
object `ComposableSingletons$BmsSensorServiceViewKt` {
  /**
   * The cast only restates the function type; the wrapped body object already implements
   * Function2<Composer, Int, Unit>.
   */
  @JvmField
  val lambda_1: Function2<Composer, Int, kotlin.Unit> = composableLambdaInstance(-1608298790, false, ComposableSingletonsBmsSensorServiceViewKt1) as Function2<Composer, Int, kotlin.Unit>

  @JvmField
  val lambda_2: Function2<Composer, Int, kotlin.Unit> = composableLambdaInstance(581766959, false, ComposableSingletonsBmsSensorServiceViewKt2) as Function2<Composer, Int, kotlin.Unit>

  @JvmField
  val lambda_3: Function2<Composer, Int, kotlin.Unit> = composableLambdaInstance(-1076782826, false, ComposableSingletonsBmsSensorServiceViewKt3) as Function2<Composer, Int, kotlin.Unit>

  /**
   * Like the other two getters, this only returns the field, so a lambda is never rebuilt.
   */
  internal fun getLambda_1(): Function2<Composer, Int, kotlin.Unit> {
    return lambda_1
  }

  internal fun getLambda_2(): Function2<Composer, Int, kotlin.Unit> {
    return lambda_2
  }

  internal fun getLambda_3(): Function2<Composer, Int, kotlin.Unit> {
    return lambda_3
  }
}
