package com.solsato.sdk.nfc.ui.presentation;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * The scan button's label. A plain three-argument function, because NfcComposableLambdas.scanButtonLabelLambda
 * calls its content with the button's RowScope.
 */
public final class ScanButtonLabelContent implements Function3 {
   public static final ScanButtonLabelContent instance = new ScanButtonLabelContent();

   @Override
   public final Object invoke(Object scope, Object composer, Object changed) {
      ComposableContentsKt.ScanButtonLabel((RowScope) scope, (Composer) composer, ((Number) changed).intValue());
      return Unit.INSTANCE;
   }
}
