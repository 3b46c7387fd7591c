/*
 * Gates the NFC scan screen on a valid configuration. If the kit is not set up, it shows a
 * missing-data dialog. Otherwise it checks the configured PEM certificate's signature against
 * root_cert.pem from the app assets and shows either an invalid-certificate dialog or the scan
 * guide. Dismissing either dialog finishes the activity with result code 6.
 */
package com.solsato.sdk.nfc.ui.presentation

import androidx.compose.runtime.Composable
import com.solsato.sdk.nfc.AuthmeNFCKit
import com.solsato.sdk.nfc.utils.parsePemCertificate
import java.security.cert.Certificate

class CertificateCheckContent(private val activity: AuthmeNFCScanActivity) {

    companion object {

        fun finishOnMissingData(activity: AuthmeNFCScanActivity) {
            // The result code is set before finish() so that it is in place when the activity
            // closes.
            activity.setActivityResult(6)
            activity.finish()
        }

        fun finishOnInvalidCertificate(activity: AuthmeNFCScanActivity) {
            activity.setActivityResult(6)
            activity.finish()
        }
    }

    @Composable
    fun renderContent() {
        if (!AuthmeNFCKit.isSetup()) {
            NfcErrorDialog(
                title = "Missing Data",
                message = "Certificate or JWT is missing.",
                onDismiss = { finishOnMissingData(activity) }
            )
        } else {
            val certificate: Certificate =
                parsePemCertificate(AuthmeNFCKit.certificate!!)
            try {
                // The configured certificate must be signed by the bundled root certificate.
                val rootCertificate = parsePemCertificate(
                    activity.assets.open("root_cert.pem").bufferedReader().use { it.readText() })
                // verify throws when the signature does not match the root key, and that exception
                // lands in the catch just as a missing or unreadable asset does.
                certificate.verify(rootCertificate.publicKey)
            } catch (e: Exception) {
                e.printStackTrace()
                NfcErrorDialog(
                    title = "Invalid",
                    message = "The certificate is invalid.",
                    onDismiss = { finishOnInvalidCertificate(activity) }
                )
                // Returning here keeps ScanGuideContent from also being composed beneath the error
                // dialog.
                return
            }

            with(activity) { ScanGuideContent() }
        }
    }
}
