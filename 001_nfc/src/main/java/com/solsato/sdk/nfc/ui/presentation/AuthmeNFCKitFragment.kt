/*
 * Shows an NFC scan screen in a Compose bottom sheet and passes discovered tags to a view model
 * that is built on first use. handleNfcIntent starts a NfcReadCoroutine in the view model's scope
 * for each tech-discovered intent. NFCScanLayout collects the reader's flows and the view model's
 * state, and it reruns ScanResultObserver whenever the scan state or the result changes. Result
 * codes reach resultCallback with null data through sendResult. onDestroy cancels the reads,
 * clears the state, resets the reader and drops the callback.
 */
package com.solsato.sdk.nfc.ui.presentation

import android.content.DialogInterface
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.solsato.sdk.nfc.AuthmeNFCKit
import com.solsato.sdk.nfc.utils.AuthmeNfcCode
import com.solsato.sdk.nfc.R
import com.solsato.sdk.nfc.data.MapInfo
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.protocol.AuthmeNfcReader
import com.solsato.sdk.nfc.protocol.AuthmeNfcResultCallback
import com.solsato.sdk.nfc.protocol.FactoryReaderProtocol
import com.solsato.sdk.nfc.protocol.NFCScanState
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * A bottom sheet dialog fragment that hosts the NFC scan UI.
 * The arguments MUST contain the NFC reader under the key "KEY_NFC_READER";
 * an optional MapInfo may be passed under "KEY_NFC_READER_INFO".
 */

class AuthmeNFCKitFragment : BottomSheetDialogFragment() {

  /**
   * Receives codes from sendResult. Each call uses a safe call, so while this is null every result
   * is dropped without notice.
   */
  internal var resultCallback: AuthmeNfcResultCallback<NfcDataResult>? = null



  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Runs in onCreate, before the dialog is built, so the theme reaches the dialog.
    setStyle(STYLE_NORMAL, R.style.AuthmeBottomSheetDialogTheme)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    /* Ensure the dialog fills the window */

    dialog?.window?.let {
      it.setLayout(MATCH_PARENT, MATCH_PARENT)
    }

    // Only a cancel, such as a back press, reports CANCEL. A dismiss from code does not reach this
    // listener.
    dialog?.setOnCancelListener { di -> notifyCancelled(this, di) }

    return ComposeView(requireContext()).also {
      // The suppression only hides the warning for this cast. The cast itself is not checked at
      // runtime.
      @Suppress("UNCHECKED_CAST")
      it.setContent(AuthmeNfcFragmentContent(this) as @Composable () -> Unit)
    }
  }

  /*
   * Stop reading the NFC.
   */
  override fun onPause() {
    super.onPause()
    // Runs on every pause, including the one just before destruction.
    AuthmeNFCKit.stop(requireActivity())
  }

  /*
   * Cancels a read in progress, clears the scan state, resets the reader and drops the result callback.
   */
  override fun onDestroy() {
    super.onDestroy()
    // The view model is built by hand and kept with the fragment for a later start, so nothing
    // else cancels a read still running in its scope.
    viewModel.viewModelScope.coroutineContext.cancelChildren()
    // The children are cancelled first, so a read that is still running cannot write a result
    // after this clear.
    viewModel.stateFlow.value = null
    (viewModel.reader as AuthmeNfcReader).resetState()
    // After this, sendResult on this fragment does nothing.
    resultCallback = null
  }

  private val jsonText: String by lazy {
    // Reads the whole asset into memory on first use, and use closes the reader. A missing asset
    // throws, and that happens when viewModel is first built.
    this@AuthmeNFCKitFragment.requireActivity().assets.open("j28m.json").bufferedReader().use { it.readText() }
  }

  /**
   * Built on first access, which also loads the j28m.json asset. Throws if the "KEY_NFC_READER"
   * argument is missing, since the null result of getParcelable is cast to a non-null type.
   */
  internal val viewModel: NfcScanSheetViewModel by lazy {
    // mapInfo uses a safe cast, so a missing or mistyped argument becomes null instead of
    // throwing.
    NfcScanSheetViewModel(
      factory = this@AuthmeNFCKitFragment.arguments?.getParcelable<FactoryReaderProtocol>(AuthmeNFCKit.KEY_NFC_READER) as FactoryReaderProtocol,
      mapInfo = this@AuthmeNFCKitFragment.arguments?.getSerializable(AuthmeNFCKit.KEY_NFC_READER_INFO) as? MapInfo<String, String>,
      extra = jsonText
    )
  }

  fun handleNfcIntent(intent: Intent?) {
    // Without setup, the intent is ignored and only logged. No result code is sent.
    if (!AuthmeNFCKit.isSetup()) {
      Timber.e("Certificate is null, please setup certificate before start NFC scan.")
      return
    }

    // A null intent or any other action does nothing.
    when (intent?.action) {
      NfcAdapter.ACTION_TECH_DISCOVERED -> {
        // Throws if the intent has no EXTRA_TAG.
        val tag = intent?.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)!!
        // Each intent launches its own coroutine, and nothing here waits for an earlier read to
        // finish.
        viewModel.viewModelScope.launch {
          NfcReadCoroutine(viewModel, tag).read()
        }
      }
    }
  }

  @Composable
  fun NFCScanLayout() {
    // Throws a ClassCastException if the reader is not an AuthmeNfcReader.
    val nfcScanState = (viewModel.reader as AuthmeNfcReader).nfcScanState.collectAsState()
    val strMsgResId = (viewModel.reader as AuthmeNfcReader).msgResId.collectAsState()
    val imgResId = (viewModel.reader as AuthmeNfcReader).imgResId.collectAsState()
    val strCancelBtnTxtResId = (viewModel.reader as AuthmeNfcReader).cancelBtnTxtResId.collectAsState()
    val scanResult = viewModel.state.collectAsState()
    // The key is the pair. A change in either value cancels the running observer and starts a new
    // one, while an equal pair leaves it running.
    LaunchedEffect(Pair(nfcScanState.value, scanResult.value)) {
      ScanResultObserver(nfcScanState, scanResult, this@AuthmeNFCKitFragment).observe()
    }

    Column(modifier = Modifier
      .fillMaxWidth()
      .wrapContentHeight()
      .animateContentSize(spring(dampingRatio = 0.5f, stiffness = 200f))
      .padding(start = 36.dp, top = 36.dp, end = 36.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // A scanTitleResId of 0 means there is no custom title, so the default string is used. The
      // argument is read and cast again each time this recomposes.
      Text(
        text = stringResource(
          id = if ((this@AuthmeNFCKitFragment.arguments?.getParcelable<FactoryReaderProtocol>(AuthmeNFCKit.KEY_NFC_READER) as FactoryReaderProtocol)
              .scanTitleResId != 0)
          {
            (this@AuthmeNFCKitFragment.arguments?.getParcelable<FactoryReaderProtocol>(AuthmeNFCKit.KEY_NFC_READER) as FactoryReaderProtocol).scanTitleResId
          } else R.string.sdk_general_nfc_scan_title
        ), color = Color(0xFF8F8E94), fontSize = 26.sp)
      Spacer(modifier = Modifier.height(40.dp))
      Image(painter = painterResource(id = imgResId.value), contentDescription = null, modifier = Modifier.size(108.dp))
      Spacer(modifier = Modifier.height(40.dp))

      Text(
        text = stringResource(id = strMsgResId.value),
        color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp)
      Spacer(modifier = Modifier.height(36.dp))

      // The cancel area is hidden only in the Finished state. It fades out with a spring of
      // stiffness 200.
      AnimatedVisibility(
        visible = when (nfcScanState.value) {
          NFCScanState.Finished -> false
          else -> true
        },
        modifier = Modifier.background(Color.Transparent),
        enter = fadeIn(),
        exit = fadeOut(spring(stiffness = 200f)))
      {
        with(NfcScanLayout(this@AuthmeNFCKitFragment, strCancelBtnTxtResId)) { renderScanLayout() }
      }
    }
  }

  /**
   * The dialog argument is ignored. Every cancel becomes AuthmeNfcCode.CANCEL.
   */
  private fun notifyCancelled(fragment: AuthmeNFCKitFragment, di: DialogInterface?) { sendResult(fragment, AuthmeNfcCode.CANCEL) }

  companion object {
    /**
     * JvmStatic lets Java call this as a static method on the fragment class.
     */
    @JvmStatic
    fun sendResult(fragment: AuthmeNFCKitFragment, resultCode: Int) {
      // The data argument is always null on this path.
      fragment.resultCallback?.onReceiveResult(resultCode, null)
    }
  }

}
