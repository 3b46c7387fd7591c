/*
 * A Compose screen that takes the card's PIN and gates the host's scan button on it. Each edit
 * stores the text in local state and hands the same new value to onPinCodeChanged. A separate
 * effect keyed on that state then enables or disables the controller's confirm button. The
 * controller belongs to the screen hosting this one, so both effects act on the host's button, not
 * on anything drawn here. The text is held with remember, so it survives recomposition but starts
 * empty again whenever the screen re-enters composition.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solsato.sdk.nfc.ui.theme.authmeColorPrimary
import com.solsato.sdk.nfc.ui.theme.unDefineWhite

/**
 * Collects the 4-digit PIN and reports it on every edit. Clears the guide's scan action, so the
 * next press scans, and enables that press only while the PIN is exactly 4 digits.
 */
@Composable
fun PinCodeScreen(
    scanButtonController: ScanButtonController,
    onPinCodeChanged: (String) -> Unit
) {
    // Keyed on the controller instance, this runs when the screen enters composition and again
    // only if a different controller is passed, not on each recomposition.
    LaunchedEffect(scanButtonController) {
        scanButtonController.scanAction = null
    }
    // This uses plain remember, not rememberSaveable, so the PIN is not kept across a
    // configuration change or in saved state.
    var pinCode by remember { mutableStateOf("") }
    // Starts masked; the trailing icon's button flips this flag.
    var isPasswordVisible by remember { mutableStateOf(false) }
    // Re-runs on every edit; the PIN starts empty, so the button starts disabled.
    LaunchedEffect(pinCode) {
        // The range check accepts only ASCII 0 to 9, so "12a4" (length 4) and digits from other
        // scripts keep the button disabled, while "1234" enables it.
        if (pinCode.length == 4 && pinCode.all { it in '0'..'9' }) {
            scanButtonController.enableConfirmButton()
        } else {
            scanButtonController.disableConfirmButton()
        }
    }
    // Fills the screen on white, with content stacked from the top-left inside 24 dp side and 16
    // dp top and bottom padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(id = R.string.sdk_ocr_nfcMyNumberCard_password_title),
            color = Color(0xFF212121),
            fontSize = 20.sp
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(id = R.string.sdk_ocr_nfcMyNumberCard_password_content),
            color = Color(0xFF6B6B6B),
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.height(24.dp))
        // Input is not filtered; a PIN other than 4 digits keeps the button disabled.
        OutlinedTextField(
            value = pinCode,
            onValueChange = {
                pinCode = it
                onPinCodeChanged(pinCode)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .background(Color.White, shape = RoundedCornerShape(8.dp)),
            label = {
                Text(text = stringResource(id = R.string.sdk_ocr_nfcMyNumberCard_password_password))
            },
            visualTransformation = if (isPasswordVisible) VisualTransformation.None else
                PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            shape = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = authmeColorPrimary,
                focusedBorderColor = authmeColorPrimary,
                unfocusedBorderColor = unDefineWhite,
            ),
            trailingIcon = {
                val image = if (isPasswordVisible) Icons.Outlined.Visibility
                else Icons.Outlined.VisibilityOff
                IconButton(onClick = { isPasswordVisible = !isPasswordVisible }) {
                    // Names what tapping will do, not the current state.
                    val description = if (isPasswordVisible) "Hide password" else "Show password"
                    // The icon shows the current state, an open eye while the PIN is visible,
                    // whereas the description names the tap's effect.
                    Icon(imageVector = image, contentDescription = description)
                }
            }
        )
    }
}
