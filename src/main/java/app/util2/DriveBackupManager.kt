package app.util2

import app.ui.BaseBackupFragment
import util.copyStreamToFile
import com.DalmeVia.ScooterHelper.database.DatabaseManager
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
    fun createBackup(): y1.i_2<String> {
        return y1.l_2.c(executor) {
            DatabaseManager.getInstance()

            val metadata = File().apply {
                name = BaseBackupFragment.storage.buildBackupName(false)
                // appDataFolder is the Drive space that only this app can see, hidden from the
                // user.
                parents = listOf("appDataFolder")
            }

            val fileContent = k2.f_2(
                "application/x-sqlite3", BaseBackupFragment.storage.getDatabaseDir()
            )

            val googleDriveFile = driveService.files().create(
                metadata,
                fileContent
            ).setFields("id").execute()

            googleDriveFile.id
        }
    }

    // Deletes the backup file with the given id
    fun deleteBackup(fileId: String): y1.i_2<Void> {
        return y1.l_2.c(executor) {
            driveService.files().delete(fileId).execute()
        }
    }

    // Returns a list of existing backups in the app data folder
    fun listBackups(): y1.i_2<FileList> {
        return y1.l_2.c(executor) {
            driveService.files().list()
                .setSpaces("appDataFolder")
                .setFields("files(id,name,size)")
                .execute()
        }
    }

    // Downloads a backup file from Google Drive into the local database file
    fun downloadBackup(fileId: String): y1.i_2<InputStream> {
        return y1.l_2.c(executor) {
            val inputStream = driveService.files().get(fileId).executeMediaAsInputStream()

            DatabaseManager.getInstance()
            copyStreamToFile(BaseBackupFragment.storage.getDatabaseDir(), inputStream)

            inputStream
        }
    }

}
