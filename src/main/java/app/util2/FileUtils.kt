/*
 * Copies files and Storage Access Framework documents into local folders. copyNewDocuments walks a
 * document tree, picks the non-empty documents whose names pass a duplicate check, and copies each
 * one through copyDocumentWithRetry into copyStream. openDocumentTree launches the system folder
 * picker at a starting URI.
 */
package app.util2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import androidx.annotation.RequiresApi
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileUtils {
    @JvmStatic
    fun copyFile(file: File, targetFile: File) {
        try {
            // Overwrites an existing target. Failures are printed and swallowed, so callers can't
            // tell whether the copy happened.
            file.copyTo(targetFile, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    private fun copyStream(stream: InputStream, outputStream: FileOutputStream) {
        stream.use { input ->
            outputStream.use { output ->
                val buffer = ByteArray(8192)
                var bytesRead = input.read(buffer)
                // read returns -1 at end of stream, so the loop ends there and also on a
                // zero-length read.
                while (bytesRead > 0) {
                    output.write(buffer, 0, bytesRead)
                    bytesRead = input.read(buffer)
                }
                output.flush()
                output.close()
            }
        }
        stream.close()
        outputStream.close()
    }

    // Tries up to four times; the attempt number is appended to the name on retries or for the VehicleHelper folder
    private fun copyDocumentWithRetry(count: Int, context: Context, fromFile: DocumentFile, isVehicleHelper: Boolean, fileName: String, toDir: File) {
        if (count >= 5) {
            return
        }
        try {
            // A null stream ends the copy with no retry.
            val inputStream = context.contentResolver.openInputStream(fromFile.uri) ?: return
            // In an ordinary folder the first try keeps the name and a second try writes "name-2".
            // In the VehicleHelper folder even the first try writes "name-1".
            val newName = if (isVehicleHelper || count > 1)
                "$fileName-$count"
            else
                fileName
            // use closes the input if the output cannot be made, before the next attempt opens another.
            inputStream.use {
                val outputStream = FileOutputStream(File(toDir, newName))
                copyStream(it, outputStream)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Retries only after an exception, raising count until the guard stops it after the
            // fourth try.
            copyDocumentWithRetry(count + 1, context, fromFile, isVehicleHelper, fileName, toDir)
        }
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun openDocumentTree(activity: Activity, uri: Uri, requestCode: Int) {
        activity.startActivityForResult(
            Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
                putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
            },
            requestCode
        )
    }

    /**
     * Nothing happens when the URI can't be read as a document tree.
     */
    fun copyNewDocuments(context: Context, uri: Uri, targetFile: File) {
        DocumentFile.fromTreeUri(context, uri)?.let { dirFile ->
            val isVehicleHelper =
                "/tree/primary:Download/VehicleHelper/document/primary:Download/VehicleHelper" == dirFile.uri.path
            val files = ArrayList<String?>()

            if (isVehicleHelper) {
                // Only for the VehicleHelper folder are the names already in the target folder
                // collected, so documents with those names are skipped.
                targetFile.listFiles()?.map { file -> file.name }?.let { files.addAll(it) }
            }

            for (file in dirFile.listFiles()) {
                // Empty documents are never copied.
                if (file.length() > 0) {
                    val fileName: String? = file.name
                    if (!fileName.isNullOrEmpty() && !files.contains(fileName)) {
                        copyDocumentWithRetry(1, context, file, isVehicleHelper, fileName, targetFile)
                    }
                }
            }
        }
    }
}
