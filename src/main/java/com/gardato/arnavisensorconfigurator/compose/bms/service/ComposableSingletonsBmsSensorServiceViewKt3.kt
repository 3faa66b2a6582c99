/*
 * Supplies the third cached service lambda, which matches the other two apart from its key and
 * source label. It renders BmsSensorServiceView around a newly constructed BmsSharedViewModel
 * unless the composer may skip this group, in which case it jumps past the group without running
 * the view.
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

internal object ComposableSingletonsBmsSensorServiceViewKt3 : Lambda<kotlin.Unit>(2), Function2<Composer, Int, kotlin.Unit> {

  override fun invoke(p1: Composer, p2: Int): kotlin.Unit {
    sourceInformation(p1, "C646@25730L89:BmsSensorServiceView.kt#7nvay6")
    // The check is p2 and 0xB != 2. For p2 = 2 on a skipping composer both sides are false, so
    // control goes to skipToGroupEnd.
    if ((p2 and 0xB != 2 || !p1.skipping)) {
      if (isTraceInProgress()) {
        traceEventStart(-1076782826, p2, -1, "com.gardato.arnavisensorconfigurator.compose.bms.service.ComposableSingletons${'$'}BmsSensorServiceViewKt.lambda-3.<anonymous> (BmsSensorServiceView.kt:646)")
      }
      // The view model's $stable value is passed as the flags argument. 30 = 2+4+8+16 covers the
      // four nulls.
      BmsSensorServiceView(BmsSharedViewModel(Application()), null, null, null, null, p1, BmsSharedViewModel.`$stable`, 30)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Moves the composer past everything this group recorded earlier, so the view is left as it
      // was.
      p1.skipToGroupEnd()
    }
  }
}
