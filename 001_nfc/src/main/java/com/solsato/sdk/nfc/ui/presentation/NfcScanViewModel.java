package com.solsato.sdk.nfc.ui.presentation;

import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * ViewModel exposing a read-only scan state flow.
 */
public final class NfcScanViewModel extends ViewModel {
   /**
    * The initial value is null, so collectors must handle a null state.
    */
   public final MutableStateFlow scanStateFlow = StateFlowKt.MutableStateFlow(null);
   public final StateFlow scanState = FlowKt.asStateFlow(scanStateFlow);
}
