package app.util

import android.os.Build
import android.os.Environment
import java.io.File
import java.io.InputStream
import java.util.UUID

/**
 * Overwrites this file. Errors are logged and ignored, so a partly written file can remain. The
 * input stream is not closed here.
 */
fun File.copyStreamToFile(inputStream: InputStream) {
    try {
        this.outputStream().use { fileOut ->
            inputStream.copyTo(fileOut)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun isExternalStorageWritable(): Boolean {
    // Below Android 10 this reports true without probing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        return true

    // probe by creating and removing a temporary folder
    val folderName = UUID.randomUUID().toString()
    val tempFolder = File(Environment.getExternalStorageDirectory(), folderName)
    // The random UUID name keeps mkdirs from returning false because the folder already
    // exists.
    val canWrite = tempFolder.mkdirs()
    tempFolder.delete()
    return canWrite
}
