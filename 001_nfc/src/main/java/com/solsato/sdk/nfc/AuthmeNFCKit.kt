/*
 * Starts an NFC scan for a host app through static entry points, in one of two ways. One way
 * launches AuthmeNFCScanActivity through an activity result launcher, passing the reader factory,
 * the info map and the request code as extras. The other turns on foreground NFC dispatch for the
 * host activity and shows one shared AuthmeNFCKitFragment as a dialog, reusing it if an earlier
 * call created it. The host must forward onNewIntent so tags reach the fragment, set the result
 * callback once the fragment is shown (it is found by tag) and call stop to turn dispatch off.
 */
package com.solsato.sdk.nfc

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import android.nfc.tech.MifareClassic
import android.nfc.tech.MifareUltralight
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.nfc.tech.NfcB
import android.nfc.tech.NfcBarcode
import android.nfc.tech.NfcF
import android.nfc.tech.NfcV
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import com.solsato.sdk.nfc.data.MapInfo
import com.solsato.sdk.nfc.data.NfcDataResult
import com.solsato.sdk.nfc.protocol.AuthmeNfcResultCallback
import com.solsato.sdk.nfc.protocol.FactoryReaderProtocol
import com.solsato.sdk.nfc.ui.presentation.AuthmeNFCScanActivity
import com.solsato.sdk.nfc.ui.presentation.AuthmeNFCKitFragment
import com.solsato.sdk.nfc.ui.presentation.ResultCallbackAdapter
import com.solsato.sdk.nfc.utils.AuthmeNfcConst

class AuthmeNFCKit {

    companion object {
        const val KEY_NFC_READER_TAG = "KEY_NFC_READER_TAG"
        const val KEY_NFC_READER_INFO = "KEY_NFC_READER_INFO"
        const val KEY_NFC_SCAN_CONTROLLER = "KEY_NFC_SCAN_CONTROLLER"
        const val KEY_NFC_READER = "KEY_NFC_READER"
        /**
         * Can only be set through setup; isSetup reports whether it holds a value.
         */
        var certificate: String? = null
            private set
        /**
         * Kept between start calls, so a second call updates this fragment instead of creating
         * another; nothing in this class clears it.
         */
        var fragmentInstance: AuthmeNFCKitFragment? = null

        @JvmStatic
        fun setup(
            certificate: String
        ) {
            // A second call throws, even with the same value, because nothing here resets the
            // certificate.
            if (Companion.certificate != null){
                throw IllegalStateException("Certificate already setup, you can't setup it again.")
            }
            Companion.certificate = certificate
        }

        @JvmStatic
        fun start(
            launcher: ActivityResultLauncher<Intent>,
            activity: Activity,
            factory: FactoryReaderProtocol,
            info: Map<String, String>? = null,
            requestCode: Int
        ){
            // The factory goes in as a Parcelable, as in the putParcelable calls in the fragment
            // path.
            val intent = Intent(activity, AuthmeNFCScanActivity::class.java).apply {
                putExtra(KEY_NFC_READER, factory)
                // MapInfo wraps the map even when info is null, so this extra is always present.
                putExtra(KEY_NFC_READER_INFO, MapInfo(info))
                putExtra(AuthmeNfcConst.KEY_REQUEST_CODE, requestCode)
            }
            // The request code travels only as an extra; the launcher does not use it.
            launcher.launch(intent)
        }

        @JvmStatic
        fun start(
            activity: FragmentActivity,
            factory: FactoryReaderProtocol,
            info: Map<String, String>? = null
        ){
            // If the device has no NFC adapter, dispatch setup is skipped without error but the
            // fragment is still shown.
            NfcAdapter.getDefaultAdapter(activity)?.let { adapter ->
                val intent = Intent(activity, activity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

                val pendingIntent =
                    PendingIntent.getActivity(
                        activity,
                        0, intent,
                        PendingIntent.FLAG_MUTABLE
                    )

                val nfcIntentFilter = arrayOf(
                    IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED).apply {
                        addDataType("*/*")   // all MIME based dispatches
                    }
                )
                // Each inner array is one alternative and matches when the tag supports every tech
                // in it, so a tag with any one of these techs is dispatched.
                val techList = arrayOf(
                    arrayOf(IsoDep::class.java.name),
                    arrayOf(NfcB::class.java.name),
                    arrayOf(NfcF::class.java.name),
                    arrayOf(NfcV::class.java.name),
                    arrayOf(Ndef::class.java.name),
                    arrayOf(NdefFormatable::class.java.name),
                    arrayOf(MifareClassic::class.java.name),
                    arrayOf(MifareUltralight::class.java.name),
                    arrayOf(NfcBarcode::class.java.name),
                    arrayOf("android.nfc.tech.NfcBarcodeFormat")
                )
                // Foreground dispatch only works while the activity is in the foreground.
                adapter.enableForegroundDispatch(activity, pendingIntent, nfcIntentFilter, techList)
            }

            fragmentInstance?.run {
                val infoMap = MapInfo(info)
                // Arguments are updated as well as the view model, so a recreated fragment gets
                // the new values.
                arguments?.putSerializable(KEY_NFC_READER_INFO, infoMap)
                // The fragment already exists: hand the new info, reader and
                // scan controller to its view model
                this.viewModel.run {
                    mapInfo = infoMap
                }

                arguments?.putParcelable(
                    KEY_NFC_READER,
                    factory
                )

                this.viewModel.run {
                    // Each start creates a new reader; the view model's extra, if set, is copied
                    // onto it through setAny so it carries over.
                    reader = factory.create().apply {
                        val extraCopy = this@run.extra
                        if (extraCopy != null) {
                            setAny(extraCopy)
                        }
                    }
                    // The view model's own default controller is used when the factory supplies
                    // none.
                    scanController = (factory.getScanButtonController() ?: defaultScanController)
                }
            } ?: run {
                // A new fragment gets the factory and info only through its arguments.
                fragmentInstance = AuthmeNFCKitFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(
                            KEY_NFC_READER,
                            factory
                        )
                        putSerializable(KEY_NFC_READER_INFO, MapInfo(info))
                    }
                }
            }

            // showNow commits at once, so onNewIntent and setAuthmeNfcResultCallback can find the
            // fragment by tag as soon as start returns.
            fragmentInstance?.showNow(activity.supportFragmentManager, KEY_NFC_READER_TAG)
        }

        @JvmStatic
        fun stop(
            activity: Activity
        ){
            // Only dispatch is turned off; the fragment and fragmentInstance are left as they are.
            NfcAdapter.getDefaultAdapter(activity)?.let { adapter ->
                adapter.disableForegroundDispatch(activity)
            }
        }

        @JvmStatic
        fun onNewIntent(
            activity: FragmentActivity,
            intent: Intent?
        ){
            // Does nothing unless the tagged fragment is present and is an AuthmeNFCKitFragment.
            activity.supportFragmentManager.findFragmentByTag(KEY_NFC_READER_TAG)?.run {
                (this as? AuthmeNFCKitFragment)?.handleNfcIntent(intent)
            }
        }

        @JvmStatic
        fun setAuthmeNfcResultCallback(
            activity: FragmentActivity,
            callback: AuthmeNfcResultCallback<out NfcDataResult>
        ){
            // Does nothing if the fragment is not shown yet, so it must be called after start.
            activity.supportFragmentManager.findFragmentByTag(KEY_NFC_READER_TAG)?.run {
                // The cast drops the out projection so the callback fits the fragment's field
                // type.
                @Suppress("UNCHECKED_CAST")
                (this as? AuthmeNFCKitFragment)?.resultCallback = callback as AuthmeNfcResultCallback<NfcDataResult>
            }
        }

        @JvmStatic
        fun setAuthmeNfcResultCallback(
            activity: FragmentActivity,
            callback: (Int, NfcDataResult?) -> Unit
        ){
            // The lambda is wrapped in ResultCallbackAdapter so it fits the same field as the
            // interface-based overload.
            activity.supportFragmentManager.findFragmentByTag(KEY_NFC_READER_TAG)?.run {
                (this as? AuthmeNFCKitFragment)?.resultCallback = ResultCallbackAdapter(callback)
            }
        }

        /**
         * For null, reference inequality behaves the same as != null.
         */
        fun isSetup(): Boolean = certificate !== null
    }

}
