package com.solsato.sdk.nfc.ui.presentation;

import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * ViewModel exposing the last read result as a read-only flow.
 */
public final class NfcScanViewModel extends ViewModel {
   /**
    * The initial value is null, so collectors must handle a null result.
    */
   public final MutableStateFlow resultFlow = StateFlowKt.MutableStateFlow(null);
   public final StateFlow result = FlowKt.asStateFlow(resultFlow);
}
