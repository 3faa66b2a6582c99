/*
 * Supplies the row-scoped body of the first settings lambda. When it is not skipped, it draws a
 * single fixed uppercase label at 16 sp, in the color looked up from the R.color.text1 resource
 * during composition.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsBmsSensorSettingsViewKt1 : Lambda<kotlin.Unit>(3), Function3<RowScope, Composer, Int, kotlin.Unit> {

  /**
   * p1 is the RowScope receiver. The body never reads it.
   */
  override fun invoke(p1: RowScope, p2: Composer, p3: Int): kotlin.Unit {
    sourceInformation(p2, "C714@36985L28,712@36895L191:BmsSensorSettingsView.kt#njmdlm")
    // This lambda has three parameters, so the mask is 0x51 and the skip value is 16. p3 = 16
    // gives 16 and may skip, while p3 = 17 gives 17 and always draws the text.
    if ((p3 and 0x51 != 16 || !p2.skipping)) {
      if (isTraceInProgress()) {
        traceEventStart(1685753012, p3, -1, "com.gardato.arnavisensorconfigurator.compose.bms.settings.ComposableSingletons${'$'}BmsSensorSettingsViewKt.lambda-1.<anonymous> (BmsSensorSettingsView.kt:712)")
      }
      // The color is resolved through the composer on each run of this body, so it follows the
      // current resources rather than a stored value.
      Text("СОХРАНИТЬ", null, colorResource(R.color.text1, p2, 0), 16.sp, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, p2, 0xC06, 0, 131058)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      p2.skipToGroupEnd()
    }
  }
}
