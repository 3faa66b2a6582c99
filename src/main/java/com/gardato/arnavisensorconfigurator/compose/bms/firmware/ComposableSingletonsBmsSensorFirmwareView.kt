/*
 * Keeps four composable lambdas for the BMS firmware screen, each built once by
 * composableLambdaInstance and held in a field of the singleton so every composition reuses the
 * same instance. Each body runs in one order: record source information, test the $changed bits
 * against the composer's skipping state, bracket the content with trace start and end while
 * tracing is active, or else skip to the group end. The first draws a button label, and the other
 * three each show BmsSensorFirmwareView over a BmsSharedViewModel built on a new Application.
 */
package com.gardato.arnavisensorconfigurator.compose.bms.firmware

import android.app.Application
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.sp
import com.gardato.arnavisensorconfigurator.R
import com.gardato.arnavisensorconfigurator.sharedModel.BmsSharedViewModel

// Cached composable lambdas of the BMS firmware screen; each body is skipped when its inputs are unchanged.
object `ComposableSingletons$BmsSensorFirmwareViewKt` {
  /**
   * Button content lambda that does not read its RowScope receiver; the integer key passed here is
   * passed again to traceEventStart, so trace entries match this lambda.
   */
  internal val lambda_1: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
      -1210442350,
      false
      ) { `$this$Button`: RowScope, `$composer`: Composer, `$changed`: Int ->
      sourceInformation(`$composer`,
      "C313@13095L28,311@12986L226:bmsSensorFirmwareView.kt#ekpqv2")
      // The body runs unless the masked bits show no change and the composer may skip: with
      // $changed = 16, 16 and 81 gives 16, so a skipping composer takes the else branch; with
      // $changed = 17 the result is 17 and the body runs.
      if (`$changed` and 81 != 16 || !`$composer`.skipping) {
        if (isTraceInProgress()) {
            // The start here and the end below bracket the body, so a trace shows its span under
            // this name.
            traceEventStart(-1210442350, `$changed`, -1,
            "com.gardato.arnavisensorconfigurator.compose.bms.firmware.ComposableSingletons${'$'}BmsSensorFirmwareViewKt.lambda-1.<anonymous> (bmsSensorFirmwareView.kt:311)")
            }
            // Text and size are literals, while the color is read from R.color.green.
            Text(
              text = "Выбрать файл",
              color = colorResource(id= R.color.green),
              fontSize = 15.sp,)
        if (isTraceInProgress()) {
            traceEventEnd()
            }
        } else {
          // Leaving the group without running the body keeps what it emitted last time.
          `$composer`.skipToGroupEnd()
          }
      } as (RowScope, Composer, Int) -> Unit

  internal val lambda_2: (Composer, Int) -> Unit =
      composableLambdaInstance(
          1938821670,
          false) {
          `$composer`: Composer,
          `$changed`: Int ->
          sourceInformation(`$composer`,
          "C465@18454L90:bmsSensorFirmwareView.kt#ekpqv2")
          // Same skip test with mask 0b1011: $changed = 2 gives 2 and may skip, while $changed = 3
          // gives 3 and runs the body.
          if (`$changed` and 0b1011 != 0b0010 || !`$composer`
          .skipping) {
          if (isTraceInProgress()) {
          traceEventStart(1938821670, `$changed`, -1,
          "com.gardato.arnavisensorconfigurator.compose.bms.firmware.ComposableSingletons${"$"}BmsSensorFirmwareViewKt.lambda-2.<anonymous> (bmsSensorFirmwareView.kt:465)")
                }
                // Each run constructs a new view model on a new Application, so that view model
                // instance is not reused between runs.
                BmsSensorFirmwareView(
                    BmsSharedViewModel(
                  Application()
                    ))
                if (isTraceInProgress()) {
      traceEventEnd()
      }
      } else {
      `$composer`.skipToGroupEnd()
      }
      } as (Composer, Int) -> Unit

  internal val lambda_3: (Composer, Int) -> Unit =
      composableLambdaInstance(
          -1306769353,
          false) {
          `$composer`: Composer,
          `$changed`: Int ->
          sourceInformation(`$composer`,
          "C475@18713L90:bmsSensorFirmwareView.kt#ekpqv2")
          if (`$changed` and 0b1011 != 0b0010 || !`$composer`
          .skipping) {
          if (isTraceInProgress()) {
          traceEventStart(-1306769353, `$changed`, -1,
          "com.gardato.arnavisensorconfigurator.compose.bms.firmware.ComposableSingletons${"$"}BmsSensorFirmwareViewKt.lambda-3.<anonymous> (bmsSensorFirmwareView.kt:475)")
                }
                // Same content as lambda_2; only the key, source information and trace name
                // differ.
                BmsSensorFirmwareView(
                    BmsSharedViewModel(
                  Application()
                    ))
                if (isTraceInProgress()) {
      traceEventEnd()
      }
      } else {
      `$composer`.skipToGroupEnd()
      }
      } as (Composer, Int) -> Unit

  internal val lambda_4: (Composer, Int) -> Unit =
      composableLambdaInstance(
          -1357454370,
          false) {
          `$composer`: Composer,
          `$changed`: Int ->
          sourceInformation(`$composer`,
          "C485@18946L90:bmsSensorFirmwareView.kt#ekpqv2")
          if (`$changed` and 0b1011 != 0b0010 || !`$composer`
          .skipping) {
          if (isTraceInProgress()) {
          traceEventStart(-1357454370, `$changed`, -1,
          "com.gardato.arnavisensorconfigurator.compose.bms.firmware.ComposableSingletons${"$"}BmsSensorFirmwareViewKt.lambda-4.<anonymous> (bmsSensorFirmwareView.kt:485)")
                }
                // Same content as lambda_2 and lambda_3, with its own key and trace name.
                BmsSensorFirmwareView(
                    BmsSharedViewModel(
                  Application()
                    ))
                if (isTraceInProgress()) {
      traceEventEnd()
      }
      } else {
      `$composer`.skipToGroupEnd()
      }
      } as (Composer, Int) -> Unit
}
