/*
 * Supplies the third settings body, which repeats the other two except for its key and source
 * label. It renders BmsSensorSettingsView with a freshly constructed BmsSharedViewModel unless
 * recomposition may skip the group.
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

internal object ComposableSingletonsBmsSensorSettingsViewKt4 : Lambda<kotlin.Unit>(2), Function2<Composer, Int, kotlin.Unit> {

  override fun invoke(p1: Composer, p2: Int): kotlin.Unit {
    sourceInformation(p1, "C906@42473L90:BmsSensorSettingsView.kt#njmdlm")
    // With p2 = 1, the masked value is 1, so the body runs regardless of skipping.
    if ((p2 and 0xB != 2 || !p1.skipping)) {
      if (isTraceInProgress()) {
        // Emitted only while a trace is active, tagging this body with its key and name.
        traceEventStart(-413451418, p2, -1, "com.gardato.arnavisensorconfigurator.compose.bms.settings.ComposableSingletons${'$'}BmsSensorSettingsViewKt.lambda-4.<anonymous> (BmsSensorSettingsView.kt:906)")
      }
      // 14 = 2+4+8 covers the three null parameters; the view model and Application are rebuilt on
      // every run.
      BmsSensorSettingsView(BmsSharedViewModel(Application()), null, null, null, p1, BmsSharedViewModel.`$stable`, 14)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      p1.skipToGroupEnd()
    }
  }
}
