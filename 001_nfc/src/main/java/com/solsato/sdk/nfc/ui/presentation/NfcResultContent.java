/*
 * Composable body that renders NfcResultScreen for the DefaultNfcDataResult given at construction;
 * Compose calls invoke with the composer and boxed changed flags.
 */
package com.solsato.sdk.nfc.ui.presentation;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.solsato.sdk.nfc.data.DefaultNfcDataResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class NfcResultContent implements Function2 {
   /**
    * Final, so showing a different result takes a new instance.
    */
   public final DefaultNfcDataResult result;

   public NfcResultContent(DefaultNfcDataResult result) {
      this.result = result;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Composer composer = (Composer) composerArg;
      int changed = ((Number) changedArg).intValue();
      // Skipped via skipToGroupEnd only when the low two bits of changed are 2 and the composer
      // can skip; trace events bracket the screen only while tracing is on.
      if ((changed & 3) != 2 || !composer.getSkipping()) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1033279162, changed, -1, "com.solsato.sdk.nfc.ui.presentation.NfcResultActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (NfcResultActivity.kt:69)");
         }

         NfcResultUiKt.NfcResultScreen(result, composer, 0);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      } else {
         composer.skipToGroupEnd();
      }

      return Unit.INSTANCE;
   }
}
