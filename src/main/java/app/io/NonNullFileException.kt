/*
 * FileException whose callers must pass destination and reason, though either may still be null.
 */
package app.io

import java.io.File

class NonNullFileException(
    file: File, destination: File?, reason: String?
) : FileException(file, destination, reason)
