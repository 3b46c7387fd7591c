/*
 * Hosts a Compose NFC scan screen whose launching intent supplies a reader protocol, an optional
 * input map and a request code, each read lazily on first use. A button press goes through a
 * scan-button controller, which may run startNfcScan at once or later. That method starts
 * AuthmeNFCKit with the chosen input map and registers the result callback. A success result is
 * returned to the caller together with the request code and the activity finishes, while any other
 * result goes into the view model, whose state drives the wrong-PIN banner. Pausing stops the kit,
 * and the back key reports a cancel code.
 */
package com.solsato.sdk.nfc.ui.presentation

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState

import com.solsato.sdk.nfc.AuthmeNFCKit
import com.solsato.sdk.nfc.utils.AuthmeNfcCode
import com.solsato.sdk.nfc.utils.AuthmeNfcConst
import com.solsato.sdk.nfc.R
import com.solsato.sdk.nfc.data.MapInfo
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.data.NfcReaderError
import com.solsato.sdk.nfc.protocol.CustomUIProvider
import com.solsato.sdk.nfc.protocol.FactoryReaderProtocol
import com.solsato.sdk.nfc.protocol.GuideUIProvider
import com.solsato.sdk.nfc.ui.theme.authmeColorPrimary
import com.solsato.sdk.nfc.ui.theme.ColorErrorRed

import timber.log.Timber

// 掃描主界面
class AuthmeNFCScanActivity : AppCompatActivity() {
    private val request_code: Int by lazy { getRequestCode() }
    /**
     * Lazy, so a missing reader extra throws IllegalStateException only on first access, such as
     * when the guide content first composes, and not in onCreate.
     */
    private val readerProtocol: FactoryReaderProtocol by lazy { readReaderProtocol() }
    /**
     * Null when the extra is absent or is not a MapInfo, because the safe cast yields null instead
     * of throwing.
     */
    private val mapInfo: MapInfo<String, String>? by lazy { readMapInfo() }
    /**
     * Assigned only inside ScanGuideContent, so that content must compose before bindScanButton
     * runs, or the lateinit access throws.
     */
    private lateinit var scanButtonController: ScanControlProtocol
    /**
     * Created directly rather than through a ViewModelProvider, so the instance lives only as long
     * as this activity object.
     */
    private val viewModel: NfcScanViewModel by lazy { createViewModel() }

    // 初始化
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { CertificateCheckContent(this).renderContent() }
    }

    /**
     * 在 activity 失去焦點時停止 NFC 讀取服務
     */
    override fun onPause() {
        super.onPause()
        // Nothing here restarts the kit on resume, so after a pause a new scan needs another
        // button press.
        AuthmeNFCKit.stop(this)
    }

    /**
     * 處理新意圖，可能包含 NFC 標籤數據
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The kit interprets the intent; this class only forwards it.
        AuthmeNFCKit.onNewIntent(this, intent)
    }


    /**
     * 在按下系統返回鍵時，設定活動結果並執行默認行為
     */
    // 處理返回按鈕
    override fun onBackPressed() {
        // The cancel result is set before super so that it is already in place when the default
        // back handling finishes the activity.
        setActivityResult(nfcCode = AuthmeNfcCode.CANCEL)
        super.onBackPressed()
    }

    /**
     * 從意圖中獲取請求碼，預設為 0
     */
    private fun getRequestCode(): Int =
        intent.getIntExtra(AuthmeNfcConst.KEY_REQUEST_CODE, 0)

    /**
     * 從意圖中獲取 FactoryReaderProtocol
     */
    private fun readReaderProtocol(): FactoryReaderProtocol =
        @Suppress("DEPRECATION")
        intent.getParcelableExtra(AuthmeNFCKit.KEY_NFC_READER)
            ?: throw IllegalStateException("FactoryReaderProtocol is missing.")

    /**
     * 從意圖中獲取 MapInfo
     */
    @Suppress("UNCHECKED_CAST")
    private fun readMapInfo(): MapInfo<String, String>? =
        @Suppress("DEPRECATION") intent.getSerializableExtra(AuthmeNFCKit.KEY_NFC_READER_INFO) as? MapInfo<String, String>

    /**
     * 創建 NfcScanViewModel
     */
    private fun createViewModel(): NfcScanViewModel = NfcScanViewModel()

    // 設定 Activity 結果
    internal fun setActivityResult(nfcCode: Int = Activity.RESULT_OK) {
        val resultIntent = Intent().apply {
            putExtra(AuthmeNfcConst.KEY_REQUEST_CODE, request_code)
            putExtra(AuthmeNfcConst.KEY_NFC_CODE, nfcCode)
        }
        // The result code is always RESULT_CANCELED here, and the outcome is carried only by the
        // KEY_NFC_CODE extra.
        setResult(Activity.RESULT_CANCELED, resultIntent)
    }

    // 處理結果
    private fun handleNfcResult(
        code: Int,
        result: NfcDataResult?
    ) {
        Timber.d("NFC data result code: $code")
        // Only code 0 sets a result and finishes. Any other code leaves the activity open, keeps
        // whatever result was set before and goes to the wrong-PIN banner.
        if (code != AuthmeNfcCode.SUCCESS) {
            // Storing the result lets ScanContent recompose, and a PinWrongError in it shows the
            // remaining-tries banner.
            viewModel.resultFlow.value = result
        } else {
            val intent = Intent()
            intent.putExtra(AuthmeNfcConst.KEY_NFC_RESULT, result)
            intent.putExtra(AuthmeNfcConst.KEY_REQUEST_CODE, request_code)
            intent.putExtra(AuthmeNfcConst.KEY_NFC_CODE, code)
            // The caller receives the read data, its own request code echoed back and the success
            // code.
            setResult(RESULT_OK, intent)
            finish() // 結束當前 Activity
        }
    }

    /**
     * Both the button path and the custom UI path end in the same startNfcScan.
     */
    private fun onScanRequested() = startNfcScan()

    private fun onCustomUiScan() = startNfcScan()

    private fun bindScanButton() {
        // The controller decides whether and when doScan runs, and the fallback controller runs it
        // immediately.
        scanButtonController.onButtonClick(
            ::onScanRequested
        )
    }

    private fun startNfcScan() {
        // A non-empty map from the intent takes priority: a MapInfo holding one entry is passed as
        // is, while a null MapInfo or an empty map falls back to readerProtocol.inputInfo.
        val inputMap = if (mapInfo?.map.isNullOrEmpty()) {
            readerProtocol.inputInfo
        } else {
            mapInfo?.map ?: emptyMap()
        }
        AuthmeNFCKit.start(
            this,
            readerProtocol,
            inputMap
        )

        // The callback is registered again on every scan start, after the kit has been started.
        AuthmeNFCKit.setAuthmeNfcResultCallback(this) { code, result ->
            handleNfcResult(code, result)
        }
    }


    /**
     * 設定掃描按鈕控制器（[readerProtocol] 未提供時直接執行掃描）。
     * 如果 [readerProtocol] 實現了 [CustomUIProvider] 介面，則將掃描回調交給其自訂 UI。
     * 最後繪製 [ScanContent]。
     */
    @Composable
    internal fun ScanGuideContent() {
        // This runs on every recomposition, so the controller is replaced each time with whatever
        // the protocol returns at that moment.
        scanButtonController = readerProtocol.getScanButtonController() ?: object : ScanControlProtocol {
            override fun onButtonClick(doScan: () -> Unit) {
                doScan()
            }
        }

        (readerProtocol as? CustomUIProvider)?.getCustomUi {
            onCustomUiScan()
        }

        ScanContent()
    }

    /**
     * 繪製掃描畫面：標題列、PIN 碼錯誤提示、指南內容與掃描按鈕。
     * 如果 [readerProtocol] 實現了 [GuideUIProvider] 介面，則呼叫其 GuideUI 方法來繪製指南 UI，
     * 否則，將顯示 "Default Guide UI"。
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun ScanContent() {
        // A ScanController with a non-null isButtonEnabled flow controls the button, starting as
        // enabled. Any other controller gets a remembered state that stays true.
        val enabledState =
            (scanButtonController as? ScanController)?.isButtonEnabled
                ?.collectAsState(initial = true) ?: remember { mutableStateOf(true) }
        // handleNfcResult writes failure results into resultFlow, and the screen reads them back
        // through result.
        val lastResult by viewModel.result.collectAsState()
        val showError = lastResult is NfcReaderError.PinWrongError
        // Defaults to 0 for anything that is not a PinWrongError.
        val triesLeft = (lastResult as? NfcReaderError.PinWrongError)?.count ?: 0

        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    TopAppBar(
                        title = NfcComposableLambdas.scanTitleLambda as @Composable () -> Unit,
                        actions = { with(TopAppBarNavIcon(this@AuthmeNFCScanActivity)) { renderNavIcon() } },
                        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
                    )

                    if (showError) {
                        // The banner needs a positive count: a PinWrongError with count 2 shows it
                        // with 2, while a count of 0 shows nothing.
                        if (triesLeft > 0) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(36.dp)
                                    .background(ColorErrorRed.copy(alpha = 0.1f)),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = stringResource(
                                        id = R.string.sdk_nfc_pinCode_error_wrong_count,
                                        triesLeft
                                    ),
                                    color = Color.Black,
                                    fontSize = 14.sp,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                    }

                    // The guide area sits inside the weighted Box, so it takes the space left over
                    // above the button and spacer.
                    readerProtocol.let {
                        if (it is GuideUIProvider) {
                            it.GuideUI()
                        } else {
                            Text("Default Guide UI")
                        }
                    }
                }
            }


            Button(
                onClick = { bindScanButton() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = 16.dp),
                enabled = enabledState.value,
                shape = RoundedCornerShape(25.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = authmeColorPrimary
                ),
                content = uncheckedCast(NfcComposableLambdas.scanButtonLabelLambda)
            )

            // Keeps the button off the bottom edge, which already has navigation bar padding.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

// Kotlin's checked cast takes a Java ComposableLambda for a two-argument function only; the button's
// RowScope content is handed on unchecked.
@Suppress("UNCHECKED_CAST")
private fun <T> uncheckedCast(lambda: Any): T = lambda as T
