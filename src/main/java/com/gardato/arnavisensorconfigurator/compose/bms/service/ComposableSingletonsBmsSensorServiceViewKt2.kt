/*
 * Supplies the second cached service lambda, with the same body as the first but its own key and
 * source label. When it is not skipped, it renders BmsSensorServiceView with a new
 * BmsSharedViewModel built on a new Application and defaults for the remaining parameters.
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

internal object ComposableSingletonsBmsSensorServiceViewKt2 : Lambda<kotlin.Unit>(2), Function2<Composer, Int, kotlin.Unit> {

  override fun invoke(p1: Composer, p2: Int): kotlin.Unit {
    sourceInformation(p1, "C636@25499L89:BmsSensorServiceView.kt#7nvay6")
    // A skip requires both p2 and 0xB == 2 and a skipping composer. With p2 = 3, the masked value
    // is 3, so the view renders even while the composer is skipping.
    if ((p2 and 0xB != 2 || !p1.skipping)) {
      // The start and end events are guarded by the same check, so they pair up only if tracing
      // stays on across the call.
      if (isTraceInProgress()) {
        traceEventStart(581766959, p2, -1, "com.gardato.arnavisensorconfigurator.compose.bms.service.ComposableSingletons${'$'}BmsSensorServiceViewKt.lambda-2.<anonymous> (BmsSensorServiceView.kt:636)")
      }
      // The 30 marks the four null parameters after the view model, so each uses its default.
      BmsSensorServiceView(BmsSharedViewModel(Application()), null, null, null, null, p1, BmsSharedViewModel.`$stable`, 30)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      p1.skipToGroupEnd()
    }
  }
}
