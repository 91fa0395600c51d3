/*
 * Copies an input stream into a file, overwriting it and closing the output; errors are printed,
 * not thrown.
 */
package app.util

import java.io.File
import java.io.InputStream

fun File.copyStreamToFile(inputStream: InputStream) {
    try {
        this.outputStream().use { fileOut ->
            inputStream.copyTo(fileOut)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
