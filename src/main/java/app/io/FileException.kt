/*
 * IOException for a file operation; its message is built from file, destination and reason.
 */
package app.io

import java.io.File
import java.io.IOException

open class FileException(
    private val file: File, private val destination: File?, private val reason: String?
) : IOException(message(file, destination, reason))
