/*
 * Builds the message as the file path, then " -> destination" and ": reason" when present, for
 * example "a.txt -> b.txt: exists".
 */
package app.io

import java.io.File

internal fun message(file: File, destination: File?, reason: String?): String =
    StringBuilder(file.toString())
        .also { sb ->
            destination?.run {
                sb.append(" -> $destination")
            }
            reason?.run {
                sb.append(": $reason")
            }
        }
        .toString()
