package util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Picks an image from the device for a vehicle's picture.
 */
object ImagePicker {

    fun createIntent(context: Context?): Intent =
        Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null)

    /**
     * The picked image, at most 256 px on its longer side (it is kept as Base64 text in a
     * database row), or null when nothing was picked or it cannot be read.
     */
    fun getBitmap(context: Context?, resultCode: Int, intent: Intent?): Bitmap? {
        val uri = intent?.data
        if (context == null || resultCode != Activity.RESULT_OK || uri == null) return null
        // use closes the stream. A missing stream or an undecodable image both end in null.
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        val scale = 256f / maxOf(bitmap.width, bitmap.height)
        // Images already within 256 px come back as decoded, never enlarged.
        if (scale >= 1f) return bitmap
        // Example: 1024 x 768 scales by 0.25 to 256 x 192. For 10 x 10000 the width 0.256
        // truncates to 0, and coerceAtLeast(1) lifts it to 1.
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
    }
}
