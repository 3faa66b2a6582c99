/*
 * Supplies the first of three settings preview-style bodies. Unless the group can be skipped, it
 * renders BmsSensorSettingsView with a newly built BmsSharedViewModel and defaults for the
 * remaining parameters.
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

internal object ComposableSingletonsBmsSensorSettingsViewKt2 : Lambda<kotlin.Unit>(2), Function2<Composer, Int, kotlin.Unit> {

  override fun invoke(p1: Composer, p2: Int): kotlin.Unit {
    sourceInformation(p1, "C886@41981L90:BmsSensorSettingsView.kt#njmdlm")
    // For example, p2 = 0 gives 0, which is not 2, so the view renders even on a skipping
    // composer.
    if ((p2 and 0xB != 2 || !p1.skipping)) {
      if (isTraceInProgress()) {
        traceEventStart(-563182114, p2, -1, "com.gardato.arnavisensorconfigurator.compose.bms.settings.ComposableSingletons${'$'}BmsSensorSettingsViewKt.lambda-2.<anonymous> (BmsSensorSettingsView.kt:886)")
      }
      // The final 14 is 2+4+8, one bit per null argument, so those three parameters take their
      // defaults; a new Application and view model are made on each run because nothing remembers
      // them.
      BmsSensorSettingsView(BmsSharedViewModel(Application()), null, null, null, p1, BmsSharedViewModel.`$stable`, 14)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      p1.skipToGroupEnd()
    }
  }
}
