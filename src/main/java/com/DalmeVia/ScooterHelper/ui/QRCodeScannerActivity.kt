/*
 * Scans QR codes with the camera, picks a fuel type and several fields out of the decoded text,
 * and hands them back to the caller as an activity result. onCreate binds the layout, sets up the
 * toolbar and scan button, then starts continuous decoding, and the camera view is resumed and
 * paused along with the activity. Each scan either finishes the activity with extras, or shows a
 * dialog that pauses scanning until it is dismissed. Camera permission is requested at start, and
 * the scan button stays visible while it is not granted so the user can ask again.
 */
package com.DalmeVia.ScooterHelper.ui

import app.log.Logger

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.DalmeVia.ScooterHelper.R
import com.anjlab.android.iab.v3.PurchaseData
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import databinding.QrCodeScannerBinding
import app.util2.IntentHelper
import helper.OilTypes
import app.util2.PermissionHelper
import util.hasCameraPermission
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class QRCodeScannerActivity : BaseActivity() {

	private lateinit var binding: QrCodeScannerBinding

	private val big5Charset: Charset by lazy { Charset.forName("Big5") }

	companion object {
		const val REQ_CODE_PERMISSION = 1003
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = QrCodeScannerBinding.inflate(layoutInflater)
		setContentView(binding.root)
		setupViews()
		startBarcodeDecoding()
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		// Lets the camera view handle a key first and falls back to the default handling when it
		// does not.
		return binding.barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
	}

	override fun onPause() {
		super.onPause()
		binding.barcodeView.pause()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		when (requestCode) {
			REQ_CODE_PERMISSION -> {
				// An empty grantResults array, as when the request is cancelled, gives null here
				// and so counts as denied, leaving the button visible for another try.
				binding.btnScan.visibility = when (grantResults.firstOrNull()) {
					PackageManager.PERMISSION_GRANTED -> {
						View.GONE.also { binding.barcodeView.resume() }
					}
					else -> {
						View.VISIBLE
					}
				}
			}
		}
	}

	override fun onResume() {
		super.onResume()
		binding.barcodeView.resume()
	}

	override fun onBillingInitialized() {
	}

	override fun onBillingFailed() {
	}

	override fun onPurchased(item: PurchaseData) {
	}

	private fun startBarcodeDecoding() {
		binding.barcodeView.decodeContinuous(object : BarcodeCallback {

			override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
			}

			override fun barcodeResult(result: BarcodeResult) {
				try {
					// Encodes the text with the platform default charset and decodes the bytes
					// back as UTF-8, giving the main text used for length, splitting and matching.
					val resultText = result.text.toByteArray().toString(StandardCharsets.UTF_8)
					// Text shorter than 17 characters cannot hold the date slice taken below, so
					// it goes straight to the dialog.
					if (resultText.length < 17) {
						showResultDialog(resultText)
						return
					}

					// Two Big5 readings are kept besides the main text: the raw code bytes decoded
					// as Big5 (empty when the result has no raw bytes), and the text encoded and
					// decoded as Big5. Keywords are matched against all three.
					val rawBig5Text = result.rawBytes?.toString(big5Charset).orEmpty()
					val big5Bytes = result.text.toByteArray(big5Charset)
					val big5Text = big5Bytes.toString(big5Charset)

					var volume = ""
					var price = ""
					// Colon-separated fields 6 and 7 become volume and price only when at least 8
					// fields exist; otherwise both stay empty. For example, "a:b:c:d:e:f:30.5:900"
					// gives volume "30.5" and price "900".
					resultText.split(":").also {
						if (it.size >= 8) {
							volume = it[6]
							price = it[7]
						}
					}

					// characters 10..16 of the scanned text hold the date
					val date = resultText.substring(10, 17)
					val typeKeys = arrayOf("oil_98", "oil_95", "oil_92", "oil_high")

					val names = arrayOf("98無鉛汽油", "95無鉛汽油", "92無鉛汽油", "超級柴油")
					// The two arrays are paired by index, and the first key whose keywords match
					// wins, so their order settles overlaps.
					for (i in typeKeys.indices) {
						val typeName = matchOilType(typeKeys[i], names[i], resultText, rawBig5Text, big5Text) ?: continue

						returnScanResult(
							type = typeName,
							volume = volume,
							price = price,
							date = date,
							detail0 = result.text,
							detail1 = resultText,
							detail2 = rawBig5Text,
							detail3 = big5Text
						)
						return
					}
					// No fuel type matched, so the text is shown in the dialog instead of being
					// returned.
					showResultDialog(resultText)
				} catch (ex: UnsupportedEncodingException) {
					ex.printStackTrace()
				}
			}
		})
	}

	private fun requestCameraPermission() {
		// Skips the prompt once the activity is closing.
		if (isFinishing) {
			return
		}

		// When the system asks for a rationale, the permission request is made only after the
		// explanation dialog is dismissed.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
			AlertDialog.Builder(this)
					.setMessage(R.string.dialog_permission_camera)
					.setPositiveButton(R.string.btn_ok, null)
					.setOnDismissListener {
						PermissionHelper.instance.requestCameraPermission(this)
					}
					.show()
		} else {
			PermissionHelper.instance.requestCameraPermission(this)
		}
	}

	private fun matchOilType(typeKey: String, type: String, resultText: String, rawBig5Text: String, big5Text: String): String? {
		// Keywords come from OilTypes by key, and an unknown key gives null, the same as no match.
		// On a match it returns the display label passed in, not the key.
		val keywords = OilTypes.instance.oilTypes[typeKey] ?: return null

		for (keyword in keywords) {
			if (resultText.contains(keyword) || rawBig5Text.contains(keyword) || big5Text.contains(keyword)) {
				return type
			}
		}
		return null
	}

	private fun setupToolbar() {
		binding.toolbar.apply {
			setNavigationIcon(R.drawable.ic_arrow_back)
			setNavigationOnClickListener {
				finish()
			}
		}
	}

	private fun setupViews() {
		setupToolbar()
		binding.btnScan.apply {
			setOnClickListener {
				requestCameraPermission()
			}
			// Without permission the request is made right away and the button is left visible, so
			// a denied request can be retried by tapping it.
			visibility = when {
				hasCameraPermission(this@QRCodeScannerActivity) -> View.GONE
				else -> {
					PermissionHelper.instance.requestCameraPermission(this@QRCodeScannerActivity)
					View.VISIBLE
				}
			}
		}
	}

	private fun showResultDialog(resultText: String) {
		// Logs the text even when the activity is finishing and no dialog is shown.
		Logger.error(resultText)
		if (isFinishing) {
			return
		}

		// Paused while the dialog shows, so the code still in view stacks no further dialogs.
		binding.barcodeView.setPaused(true)
		AlertDialog.Builder(this)
				.setMessage(R.string.dialog_qrcode)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_ok) { _, _ ->
					IntentHelper.sendEmail(this, "feedback@app.example", "VehicleHelper-Feedback-3.0.4", resultText)
				}
				.setNegativeButton(R.string.btn_cancel, null)
				.setOnDismissListener {
					// Unpauses and registers the decode callback again after the dialog closes,
					// whichever button closed it.
					binding.barcodeView.setPaused(false)
					startBarcodeDecoding()
				}
				.show()
	}

	private fun returnScanResult(
		type: String,
		volume: String,
		price: String,
		date: String,
		detail0: String,
		detail1: String,
		detail2: String,
		detail3: String
	) {
		// Paused first so no further scan result arrives between setting the result and the
		// activity closing.
		binding.barcodeView.setPaused(true)
		val intent = Intent()
		intent.putExtra("type", type)
		intent.putExtra("volume", volume)
		intent.putExtra("price", price)
		intent.putExtra("date", date)
		intent.putExtra("detail0", detail0)
		intent.putExtra("detail1", detail1)
		intent.putExtra("detail2", detail2)
		intent.putExtra("detail3", detail3)
		// The caller reads the eight extras by these keys. The detail extras carry the text in
		// each decoding used for matching.
		setResult(Activity.RESULT_OK, intent)
		finish()
	}
}
