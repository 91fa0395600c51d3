/*
 * Copies this stream into out through one reused buffer and returns the total number of bytes
 * copied.
 */
package app.io

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

@Throws(IOException::class)
public fun InputStream.copyTo(out: OutputStream, bufferSize: Int = 8192): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    // read returns -1 only at end of stream; neither stream is closed here.
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}
