/*
 * FileException whose destination and reason default to null; with only a file, the message is its
 * path.
 */
package app.io

import java.io.File

class OptionalFileException(
    file: File, destination: File? = null, reason: String? = null
) : FileException(file, destination, reason)
