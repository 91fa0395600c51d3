package app.util2

import app.util.copyStreamToFile
import com.DalmeVia.ScooterHelper.fragment.BaseBackupFragment
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import java.io.InputStream
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DriveBackupManager(
    private val driveService: Drive
) {

    /**
     * A single thread runs every Drive call in submission order, so a create, delete or download
     * never overlaps another.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()

    // Uploads the database file as a backup into the app data folder
    fun createBackup(): Task<String> {
        return Tasks.call(executor) {
            val metadata = File().apply {
                name = BaseBackupFragment.createBackupFileName(false)
                // appDataFolder is the Drive space that only this app can see, hidden from the
                // user.
                parents = listOf("appDataFolder")
            }

            val fileContent = FileContent(
                "application/x-sqlite3", BaseBackupFragment.databaseFile
            )

            val googleDriveFile = driveService.files().create(
                metadata,
                fileContent
            ).setFields("id").execute()

            googleDriveFile.id
        }
    }

    // Deletes the backup file with the given id
    fun deleteBackup(fileId: String): Task<Void> {
        return Tasks.call(executor) {
            driveService.files().delete(fileId).execute()
        }
    }

    // Returns a list of existing backups in the app data folder
    fun listBackups(): Task<FileList> {
        return Tasks.call(executor) {
            driveService.files().list()
                .setSpaces("appDataFolder")
                .setFields("files(id,name,size)")
                .execute()
        }
    }

    // Downloads a backup file from Google Drive into the local database file
    fun downloadBackup(fileId: String): Task<InputStream> {
        return Tasks.call(executor) {
            val inputStream = driveService.files().get(fileId).executeMediaAsInputStream()

            BaseBackupFragment.databaseFile.copyStreamToFile(inputStream)

            inputStream
        }
    }

}
