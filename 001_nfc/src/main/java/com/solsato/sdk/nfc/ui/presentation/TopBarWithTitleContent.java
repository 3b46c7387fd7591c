package com.solsato.sdk.nfc.ui.presentation;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Draws a TopAppBar titled by NfcResultComposables.topBarLambda; exposed as topBarWithTitleLambda.
 */
public final class TopBarLambdaSingleton implements Function2 {
   public static final TopBarLambdaSingleton INSTANCE = new TopBarLambdaSingleton();

   @Override
   public final Object invoke(Object o, Object o1) {
      Composer composer = (Composer) o;
      int changed = ((Number) o1).intValue();
      if ((changed & 3) != 2 || !composer.getSkipping()) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-540867760, changed, -1, "com.solsato.sdk.nfc.ui.presentation.ComposableSingletons$NfcResultActivityKt.lambda$-540867760.<anonymous> (NfcResultActivity.kt:93)");
         }

         // Reading topBarLambda may trigger NfcResultComposables initialization. That code only
         // builds lambdas and never calls invoke, so no cycle forms.
         NfcResultUiKtKt.NfcResultTopBar((Function2) NfcResultComposables.topBarLambda, composer, 6);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }
}
