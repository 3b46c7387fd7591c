/*
 * Chooses the fragment's composable content by AuthmeNFCKit setup state. Without setup it logs an
 * error and shows NfcErrorDialog, whose dismiss callback sends AuthmeNfcCode.FAIL and dismisses
 * the fragment. Otherwise it renders the fragment's NFCScanLayout. invoke unboxes the changed
 * flags and forwards them to Content.
 */
package com.solsato.sdk.nfc.ui.presentation;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.solsato.sdk.nfc.AuthmeNFCKit;
import com.solsato.sdk.nfc.utils.AuthmeNfcCode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import timber.log.Timber;

public final class AuthmeNfcFragmentContent implements Function2 {
   public final AuthmeNFCKitFragment fragment;

   public AuthmeNfcFragmentContent(AuthmeNFCKitFragment fragment) {
      this.fragment = fragment;
   }

   // Reports the failure to the fragment and closes the sheet.
   public static final Unit dismissMissingData(AuthmeNFCKitFragment fragment) {
      AuthmeNFCKitFragment.sendResult(fragment, AuthmeNfcCode.FAIL);
      fragment.dismissAllowingStateLoss();
      return Unit.INSTANCE;
   }

   public final void Content(Composer composer, int changed) {
      // The body is skipped only when the low two bits of changed equal 2 and the composer permits
      // skipping; otherwise it is recomposed.
      if ((changed & 3) != 2 || !composer.getSkipping()) {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1753151898, changed, -1, "com.solsato.sdk.nfc.ui.presentation.AuthmeNFCKitFragment.onCreateView.<anonymous>.<anonymous> (AuthmeNFCKitFragment.kt:91)");
         }

         // Both branches below end this group, the error branch after the dialog and the setup
         // branch before calling NFCScanLayout, so start and end calls stay balanced.
         composer.startReplaceGroup(1151794954);
         if (!AuthmeNFCKit.Companion.isSetup()) {
            Timber.Forest.e("Certificate is null, please setup certificate before start NFC scan.", new Object[0]);
            String title = "Missing Data";
            String message = "Certificate or JWT is missing.";

            composer.startReplaceGroup(5004770);
            boolean invalid = composer.changedInstance(this.fragment);
            AuthmeNFCKitFragment target = this.fragment;
            Object remembered = composer.rememberedValue();
            // The dismiss callback is cached in the composition and rebuilt only when the fragment
            // instance changed or nothing is stored yet, so recompositions reuse the same
            // Function0.
            if (invalid || remembered == Composer.Companion.getEmpty()) {
               remembered = (Function0) () -> dismissMissingData(target);
               composer.updateRememberedValue(remembered);
            }

            composer.endReplaceGroup();
            ErrorDialogKt.NfcErrorDialog(title, message, (Function0) remembered, composer, 54);
            if (ComposerKt.isTraceInProgress()) {
               ComposerKt.traceEventEnd();
            }
            composer.endReplaceGroup();
         } else {
            composer.endReplaceGroup();
            this.fragment.NFCScanLayout(composer, 0);
            if (ComposerKt.isTraceInProgress()) {
               ComposerKt.traceEventEnd();
            }
         }
      } else {
         composer.skipToGroupEnd();
      }

   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      this.Content((Composer) composer, ((Number) changed).intValue());
      return Unit.INSTANCE;
   }
}
