package com.solsato.sdk.nfc.ui.presentation;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Draws a TopAppBar titled by NfcResultComposables.topBarTitleLambda; exposed as topBarWithTitleLambda.
 */
public final class TopBarWithTitleContent implements Function2 {
   public static final TopBarWithTitleContent INSTANCE = new TopBarWithTitleContent();

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer) composerArg;
      int changed = ((Number) changedArg).intValue();
      if ((changed & 3) != 2 || !composer.getSkipping()) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-540867760, changed, -1, "com.solsato.sdk.nfc.ui.presentation.ComposableSingletons$NfcResultActivityKt.lambda$-540867760.<anonymous> (NfcResultActivity.kt:93)");
         }

         // Reading topBarTitleLambda may trigger NfcResultComposables initialization. That code only
         // builds lambdas and never calls invoke, so no cycle forms.
         NfcResultUiKt.NfcResultTopBar((Function2) NfcResultComposables.topBarTitleLambda, composer, 6);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }
}
