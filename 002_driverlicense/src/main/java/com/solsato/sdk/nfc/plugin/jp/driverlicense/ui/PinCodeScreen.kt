/*
 * Collects up to two PINs from the user and keeps a scan controller's confirm button in step with
 * them. Each keystroke updates local Compose state and passes both current values to
 * onPinCodeChanged. An effect keyed on both values then enables or disables the controller's
 * confirm button. The second field only becomes editable once the first holds exactly four
 * characters. A null controller turns every controller call into a no-op.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solsato.sdk.nfc.plugin.jp.driverlicense.R
import com.solsato.sdk.nfc.ui.theme.authmeColorPrimary
import com.solsato.sdk.nfc.ui.theme.colorGrayScale100
import com.solsato.sdk.nfc.ui.theme.unDefineWhite

@Composable
fun PinCodeScreen(
    controller: JpDriverLicenseScanButtonController? = null,
    onPinCodeChanged: (String, String) -> Unit
) {
    // Keyed on the controller, so it runs on first composition and again only if a different
    // controller instance is passed. It disables confirm and passes null to onAlternativeAction.
    LaunchedEffect(controller) {
        controller?.disableConfirmButton()
        controller?.onAlternativeAction(null)
    }
    // Held with remember, so the values survive recomposition but not recreation of the
    // composition, and start empty each time the screen enters.
    var pinCode1 by remember { mutableStateOf("") }
    var pinCode2 by remember { mutableStateOf("") }
    var isPasswordVisible1 by remember { mutableStateOf(false) }
    var isPasswordVisible2 by remember { mutableStateOf(false) }
    // Re-runs on first composition and after every change to either PIN. For example, "1234" and
    // "" enables confirm, and so do "" and "". But "12" and "", or "1234" and "56", disable it.
    LaunchedEffect(pinCode1, pinCode2) {
        // Confirm is allowed with no PIN at all, or a complete PIN 1 and an empty or complete PIN 2
        if ((pinCode1.isEmpty() && pinCode2.isEmpty()) || (pinCode1.length == 4 && (pinCode2.isEmpty() || pinCode2.length == 4))) {
            controller?.enableConfirmButton()
        } else {
            controller?.disableConfirmButton()
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(id = R.string.sdk_ocr_jpn_nfcDrvingLicense_password_title),
            color = Color(0xFF212121),
            fontSize = 20.sp
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(id = R.string.sdk_ocr_jpn_nfcDrvingLicense_password_content),
            color = Color(0xFF6B6B6B),
            fontSize = 16.sp
        )
        Spacer(modifier = Modifier.height(24.dp))
        // Length is not capped here. Typing "12345" leaves confirm disabled and the second field
        // locked until the text is back to four characters.
        OutlinedTextField(
            value = pinCode1,
            onValueChange = {
                pinCode1 = it
                onPinCodeChanged(pinCode1, pinCode2)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .background(Color.White, shape = RoundedCornerShape(8.dp)),
            label = {
                Text(text = stringResource(id = R.string.sdk_ocr_jpn_nfcDrvingLicense_password_password1))
            },
            visualTransformation = if (isPasswordVisible1) VisualTransformation.None else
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
                val image = if (isPasswordVisible1) Icons.Outlined.Visibility
                else Icons.Outlined.VisibilityOff
                IconButton(onClick = { isPasswordVisible1 = !isPasswordVisible1 }) {
                    // The description names the action a tap will perform, so it reads "Hide
                    // password" while the PIN is shown.
                    val description = if (isPasswordVisible1) "Hide password" else "Show password"
                    Icon(imageVector = image, contentDescription = description)
                }
            }
        )
        // Disabling this field does not clear pinCode2. If the first PIN is edited away from four
        // characters, the old second value stays and keeps counting in the confirm rule and in
        // onPinCodeChanged. The disabled colours keep any text readable on a gray fill, and the
        // label is dropped entirely while the field is locked.
        OutlinedTextField(
            value = pinCode2,
            onValueChange = {
                pinCode2 = it
                onPinCodeChanged(pinCode1, pinCode2)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            enabled = pinCode1.length == 4,
            label = {
                if (pinCode1.length == 4) Text(text = stringResource(id = R.string.sdk_ocr_jpn_nfcDrvingLicense_password_password2))
            },
            visualTransformation = if (isPasswordVisible2) VisualTransformation.None else
                PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            shape = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = authmeColorPrimary,
                focusedBorderColor = authmeColorPrimary,
                unfocusedBorderColor = unDefineWhite,
                disabledTextColor = Color.Black,
                disabledBorderColor = unDefineWhite,
                disabledLabelColor = Color.Gray,
                disabledPlaceholderColor = Color.Gray,
                disabledContainerColor = colorGrayScale100,
            ),
            trailingIcon = {
                val image = if (isPasswordVisible2) Icons.Outlined.Visibility
                else Icons.Outlined.VisibilityOff
                IconButton(onClick = { isPasswordVisible2 = !isPasswordVisible2 }) {
                    // Same toggle as the first field, but on its own flag, so each PIN's
                    // visibility is switched independently.
                    val description = if (isPasswordVisible2) "Hide password" else "Show password"
                    Icon(imageVector = image, contentDescription = description)
                }
            }
        )
    }
}

/**
 * Renders with no controller, so both effects run without touching a confirm button. The change
 * callback ignores its arguments.
 */
@Preview
@Composable
fun PreviewPinCodeScreen() {
    PinCodeScreen(
        onPinCodeChanged = { _, _ -> }
    )
}
