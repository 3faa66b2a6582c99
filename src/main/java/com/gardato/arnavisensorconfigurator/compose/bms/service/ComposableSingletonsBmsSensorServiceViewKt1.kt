/*
 * Supplies the body of the first cached service lambda. Unless recomposition can be skipped, it
 * renders BmsSensorServiceView with a newly built BmsSharedViewModel, leaves every other parameter
 * at its default, and wraps the call in trace events only while a trace is running.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.service

import android.app.Application
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsBmsSensorServiceViewKt1 : Lambda<kotlin.Unit>(2), Function2<Composer, Int, kotlin.Unit> {

  override fun invoke(p1: Composer, p2: Int): kotlin.Unit {
    sourceInformation(p1, "C626@25242L89:BmsSensorServiceView.kt#7nvay6")
    // The body is skipped only when p2 masked with 0xB equals 2 and the composer is skipping. For
    // example, p2 = 2 gives 2, so a skipping composer jumps ahead, while p2 = 0 gives 0 and the
    // body always runs.
    if ((p2 and 0xB != 2 || !p1.skipping)) {
      if (isTraceInProgress()) {
        traceEventStart(-1608298790, p2, -1, "com.gardato.arnavisensorconfigurator.compose.bms.service.ComposableSingletons${'$'}BmsSensorServiceViewKt.lambda-1.<anonymous> (BmsSensorServiceView.kt:626)")
      }
      // Nothing here remembers the Application or the view model, so both are created again on
      // each run. The final 30 is 2+4+8+16, one bit for each of the four null arguments.
      BmsSensorServiceView(BmsSharedViewModel(Application()), null, null, null, null, p1, BmsSharedViewModel.`$stable`, 30)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      p1.skipToGroupEnd()
    }
  }
}
