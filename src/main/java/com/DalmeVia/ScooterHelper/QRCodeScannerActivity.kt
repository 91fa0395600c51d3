/*
 * Scans QR codes with the camera and, when a scan contains a keyword for a known fuel type,
 * returns that type with volume, unit price and issue date to the calling activity. onCreate sets
 * up the toolbar and the permission overlay, starts continuous decoding, then shows or hides the
 * overlay according to the current camera permission. Each decoded code goes through
 * barcodeResult. Short or unmatched text opens a dialog that stops decoding until it is dismissed,
 * and then scanning restarts. A match goes to finishWithResult, which sets RESULT_OK and finishes.
 * Keywords come from RemoteConfigManager.fuelBrands and are checked against three decodings of the
 * same code.
 */
package com.DalmeVia.ScooterHelper

import views.ViewIds
import app.log.Logger
import app.util.IntentHelper
import app.util.PermissionHelper
import app.util.RemoteConfigManager
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.anjlab.android.iab.v3.PurchaseData
import com.qualevo.ui.qrcode.QualevoDecoratedBarcodeView
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView

class QRCodeScannerActivity : BaseActivity() {
    /**
     * Looked up once, on the first scan of 17 or more characters, and reused by every later scan
     * for both the raw-byte decoding and the round trip of the text.
     */
    private val big5Charset by lazy { Charset.forName("Big5") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)

        setupToolbar()

        findViewById<FrameLayout>(ViewIds.cameraPermissionLayout).setOnClickListener { requestCameraPermission() }

        startScanning()

        // Decoding starts before this check. Once permission is granted later,
        // onRequestPermissionsResult resumes the barcode view, and tapping the overlay meanwhile
        // goes through requestCameraPermission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestCameraPermission(this)
            findViewById<FrameLayout>(ViewIds.cameraPermissionLayout).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(ViewIds.cameraPermissionLayout).visibility = View.GONE
        }
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(ViewIds.toolbar).apply {
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener { finish() }
        }
    }

    private fun startScanning() {
        findViewById<QualevoDecoratedBarcodeView>(ViewIds.barcodeView).apply {
            decodeContinuous(object : BarcodeCallback {
                override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}

                override fun barcodeResult(result: BarcodeResult) {
                    try {
                        val text = result.text
                        val utf8Bytes = text.toByteArray(Charsets.UTF_8)
                        val utf8Text = String(utf8Bytes, Charsets.UTF_8)

                        // Texts under 17 characters cannot hold the issue date read at characters
                        // 10 to 16, so they go straight to the feedback dialog. This check keeps
                        // the substring below in range.
                        if (utf8Text.length < 17)
                            return showResult(utf8Text)

                        // Decoding the scanner's raw bytes as Big5 lets keywords match a code
                        // whose bytes are Big5 rather than UTF-8. When the result carries no raw
                        // bytes, this variant is empty.
                        val rawBig5Text = if (result.rawBytes != null) {
                            String(result.rawBytes, big5Charset)
                        } else
                            ""

                        val big5Bytes = text.toByteArray(big5Charset)
                        val big5Text = String(big5Bytes, big5Charset)
                        // Fields come from the UTF-8 text only. For example
                        // "a:b:c:d:e:f:30.5:28.9" gives volume "30.5" and unit price "28.9".
                        val fields = utf8Text.split(":")
                        var volume = ""
                        var unitPrice = ""
                        // Volume and unit price are the 7th and 8th colon-separated fields. With
                        // fewer than 8 fields both stay empty and the scan still completes.
                        if (fields.size >= 8) {
                            volume = fields[6]
                            unitPrice = fields[7]
                        }
                        // characters 10..16 hold the issue date
                        val issueDate = utf8Text.substring(10, 17)

                        // Keys and display names pair up by index. Types are tried in this order
                        // and the first match wins, so a code holding keywords for both the 98 and
                        // 95 keys is reported as the 98 type.
                        val gasTypeKeys = arrayOf("oil_98", "oil_95", "oil_92", "oil_high")
                        val gasTypeNames = arrayOf("98無鉛汽油", "95無鉛汽油", "92無鉛汽油", "超級柴油")
                        for (i in 0 until gasTypeKeys.size) {
                            val matchedName = matchKeywords(gasTypeKeys[i], gasTypeNames[i], utf8Text, rawBig5Text, big5Text)
                            if (matchedName != null) {
                                return finishWithResult(matchedName, volume, unitPrice, issueDate)
                            }
                        }

                        // No fuel type matched: offer to send the content as feedback
                        showResult(utf8Text)
                    } catch (e: UnsupportedEncodingException) {
                        // Here no dialog opens and no result is returned, so the scan is dropped
                        // while decoding carries on.
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    private fun requestCameraPermission() {
        if (isFinishing)
            return

        // When a rationale is due, the system request waits until the explanation dialog is
        // dismissed by any means. Otherwise the request goes out at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
            AlertDialog.Builder(this)
                .setMessage(R.string.dialog_permission_camera)
                .setPositiveButton(R.string.btn_ok, null)
                .setOnDismissListener { PermissionHelper.requestCameraPermission(this) }
                .show()
        else
            PermissionHelper.requestCameraPermission(this)
    }

    private fun showResult(text: String) {
        Logger.debug(text)

        if (isFinishing)
            return

        // Decoding stops while the dialog shows, so the code still in view opens no further
        // dialogs; the dismiss listener below starts it again.
        findViewById<BarcodeView>(R.id.zxing_barcode_surface).stopDecoding()
        // The dialog cannot be cancelled by back or outside taps, so one of its two buttons must
        // close it. OK passes the scanned text to IntentHelper.sendEmail. Either way the dismiss
        // listener clears the corner tint and restarts scanning.
        AlertDialog.Builder(this)
            .setMessage(R.string.dialog_qrcode)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_ok) { _, _ ->
                IntentHelper.sendEmail(this, "feedback@app.example", "VehicleHelper-Feedback-2.8.3", text)
            }
            .setNegativeButton(R.string.btn_cancel, null)
            .setOnDismissListener {
                findViewById<QualevoDecoratedBarcodeView>(ViewIds.barcodeView).setCornersTinted(false)

                startScanning()
            }
            .show()
    }

    /**
     * Returns gasType when any remote keyword for gasTypeKey occurs in any of the three decodings.
     * Returns null when none does, or when the remote config has no entry for that key.
     */
    private fun matchKeywords(gasTypeKey: String, gasType: String, utf8Text: String, rawBig5Text: String, big5Text: String): String? {
        val keywords = RemoteConfigManager.fuelBrands[gasTypeKey] ?: return null
        keywords.forEach {
            if (utf8Text.contains(it)
                || rawBig5Text.contains(it)
                || big5Text.contains(it))
                return gasType
        }
        return null
    }



    private fun finishWithResult(gasType: String?, volume: String, unitPrice: String, transDate: String) {
        findViewById<QualevoDecoratedBarcodeView>(ViewIds.barcodeView).setCornersTinted(true)

        //return the result
        setResult(Activity.RESULT_OK, Intent().apply {
            // Results go out under the keys type, volume, price and date. Volume and price are
            // empty strings when the code had fewer than eight fields.
            putExtra("type", gasType)
            putExtra("volume", volume)
            putExtra("price", unitPrice)
            putExtra("date", transDate)
        })
        finish()
    }

    override fun onPause() {
        super.onPause()

        findViewById<QualevoDecoratedBarcodeView>(ViewIds.barcodeView).pause()
    }

    override fun onResume() {
        super.onResume()

        findViewById<QualevoDecoratedBarcodeView>(ViewIds.barcodeView).resume()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The barcode view gets each key first, and the activity's default handling runs only when
        // the view does not consume it.
        return findViewById<QualevoDecoratedBarcodeView>(ViewIds.barcodeView).onKeyDown(keyCode, event)
            || super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1003 is handled. A grant resumes the barcode view and hides the
        // overlay. A denial or an empty result shows the overlay, and tapping it requests again.
        when (requestCode) {
            1003 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findViewById<QualevoDecoratedBarcodeView>(ViewIds.barcodeView).resume()
                findViewById<FrameLayout>(ViewIds.cameraPermissionLayout).visibility = View.GONE
            } else
                findViewById<FrameLayout>(ViewIds.cameraPermissionLayout).visibility = View.VISIBLE
        }
    }

    override fun onBillingReady() {

    }

    override fun onBillingFailed() {

    }

    override fun onProductPurchased(item: PurchaseData) {

    }

}
