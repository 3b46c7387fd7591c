/*
 * Supplies a composable body that draws nothing; AuthmeNfcDialogComposables wraps its single
 * shared instance as dialogLambda.
 */
package com.solsato.sdk.nfc.ui.presentation;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Composable body with no content of its own; it only records trace events.
public final class DialogLambdaSingleton implements Function2 {
   public static final DialogLambdaSingleton INSTANCE = new DialogLambdaSingleton();

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer) composerArg;
      int changed = ((Number) changedArg).intValue();
      // When the low two bits of changed are 2 and the composer can skip, the group is skipped;
      // otherwise only the trace start and end run, each guarded by isTraceInProgress.
      if ((changed & 3) != 2 || !composer.getSkipping()) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(378911760, changed, -1, "com.solsato.sdk.nfc.ui.presentation.ComposableSingletons$AuthmeNfcDialogKt.lambda$378911760.<anonymous> (AuthmeNfcDialog.kt:14)");
         }

         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      // Unit is returned to satisfy Function2.
      return Unit.INSTANCE;
   }
}
