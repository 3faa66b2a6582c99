/*
 * Supplies the second settings body, identical to the first apart from its key and source label.
 * When it runs, it renders BmsSensorSettingsView around a new BmsSharedViewModel and leaves the
 * other three parameters at their defaults.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import android.app.Application
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsBmsSensorSettingsViewKt3 : Lambda<kotlin.Unit>(2), Function2<Composer, Int, kotlin.Unit> {

  override fun invoke(p1: Composer, p2: Int): kotlin.Unit {
    sourceInformation(p1, "C896@42240L90:BmsSensorSettingsView.kt#njmdlm")
    // Skips only when p2 and 0xB equals 2 and the composer reports skipping. p2 = 2 then jumps to
    // the group end.
    if ((p2 and 0xB != 2 || !p1.skipping)) {
      if (isTraceInProgress()) {
        traceEventStart(-1883068993, p2, -1, "com.gardato.arnavisensorconfigurator.compose.bms.settings.ComposableSingletons${'$'}BmsSensorSettingsViewKt.lambda-3.<anonymous> (BmsSensorSettingsView.kt:896)")
      }
      // 14 sets bits 1 to 3, matching the three nulls after the view model.
      BmsSensorSettingsView(BmsSharedViewModel(Application()), null, null, null, p1, BmsSharedViewModel.`$stable`, 14)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Leaves the previously composed settings view in place.
      p1.skipToGroupEnd()
    }
  }
}
