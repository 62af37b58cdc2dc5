/*
 * Wraps Google Drive v3 calls in Play Services Tasks that all run on one background executor owned
 * by each instance, so no call blocks the caller. The query methods list files matching a Drive
 * query string. createFolder and createFile add items under a parent and resolve with the new id.
 * downloadFile streams a file's bytes over the app's local database file, and it needs UT.context
 * to be set through UT.init before it runs.
 */
package br.com.norterex.agendacontato.util_app;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the Drive calls of the backup screen, in the order they are asked, on one background thread.
 */
public class DriveServiceHelper {
    /**
     * MIME type that Drive uses to mark an item as a folder rather than a file.
     */
    private static final String MIMETYPE_FOLDER = "application/vnd.google-apps.folder";
    /**
     * Has a single thread, so a slow upload delays every task submitted after it on this instance.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Searches only the "drive" space; the task resolves with the FileList whose getFiles holds
     * the matches, or fails with the exception thrown by execute.
     */
    public Task<FileList> query(String q) {
        return Tasks.call(mExecutor, () -> mDriveService.files().list().setQ(q).setSpaces("drive").execute());
    }

    /**
     * The AGENDA.db backups.
     */
    public Task<FileList> queryAppDBFile() {
        return query("name='AGENDA.db'");
    }

    public Task<Void> delete(String fileId) {
        // The delete request returns Void, so the task resolves with null on success.
        return Tasks.call(mExecutor, () -> mDriveService.files().delete(fileId).execute());
    }

    /**
     * Returns the new folder's id; a null parent puts it at the root.
     */
    public Task<String> createFolder(String name, String parentId) {
        // "root" is Drive's alias for the top folder of the user's drive.
        File metadata = new File().setName(name).setMimeType(MIMETYPE_FOLDER)
                .setParents(Collections.singletonList(parentId == null ? "root" : parentId));
        return Tasks.call(mExecutor, () -> mDriveService.files().create(metadata).execute().getId());
    }

    public Task<String> createFile(java.io.File file, String folderId) {
        File metadata = new File().setName(file.getName()).setParents(Collections.singletonList(folderId));
        // Uploads the local file's bytes as they are, under the local file's own name.
        FileContent content = new FileContent("application/octet-stream", file);
        return Tasks.call(mExecutor, () -> mDriveService.files().create(metadata, content).execute().getId());
    }

    /**
     * Downloads the file over the app's AGENDA database.
     */
    public Task<Void> downloadFile(String fileId) {
        return Tasks.call(mExecutor, () -> {
            // Writes over the file returned for "AGENDA", so the restored bytes replace the open
            // database file; a null UT.context makes this throw inside the task.
            try (OutputStream out = new FileOutputStream(UT.context.getDatabasePath("AGENDA"))) {
                mDriveService.files().get(fileId).executeMediaAndDownloadTo(out);
            }
            // Tasks.call needs a return value, and null fills the Void result.
            return null;
        });
    }
}
