/*
 * End-to-end tests of backup and restore against a LocalDriveServer, whose list and content
 * methods let the tests inspect what the app uploaded. Each test seeds two contacts, opens the
 * screen with storage granted and skips to its last page. signIn answers the sign-in the screen
 * started, and run clicks a button and then polls until the expected toast appears, because the
 * Drive work finishes on a background thread. The assertions then read the files on external
 * storage, the folder tree on the server and the restored database.
 */
package br.com.norterex.agendacontato.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static br.com.norterex.agendacontato.activity.ActBackupHomeTest.click;
import static br.com.norterex.agendacontato.activity.ActBackupHomeTest.dialogView;
import static br.com.norterex.agendacontato.activity.ActBackupHomeTest.shownDialog;
import static br.com.norterex.agendacontato.activity.ActBackupHomeTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import br.com.norterex.agendacontato.R;
import br.com.norterex.agendacontato.database.DataBase;

import com.google.api.services.drive.model.File;

import drive.LocalDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * Drive query prefix that matches folders by name; callers append the quoted name.
     */
    private static final String FOLDER = "mimeType='application/vnd.google-apps.folder' and name=";
    private LocalDriveServer drive;
    private ActBackupHome activity;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped again in tearDown.
        drive = LocalDriveServer.start();
        // Two known rows, inserted before the screen opens, give every backup content that can be
        // checked: names() reads them as "Ana Bruno".
        execSQL("INSERT INTO CONTATO (NOME, TELEFONE) VALUES ('Ana', '1111'), ('Bruno', '2222')");
        activity = start(true).get();
        // Skip moves to the last page, which holds the backup and restore buttons.
        click(activity.findViewById(R.id.btn_skip));
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    private void execSQL(String sql) {
        // Each helper opens its own DataBase and closes it, so no connection stays open across a
        // restore that replaces the file.
        DataBase dataBase = new DataBase(RuntimeEnvironment.getApplication());
        dataBase.getWritableDatabase().execSQL(sql);
        dataBase.close();
    }

    private String names() {
        DataBase dataBase = new DataBase(RuntimeEnvironment.getApplication());
        StringBuilder names = new StringBuilder();
        // Rows come in _id order and are joined with spaces, e.g. "Ana Bruno"; trim drops the
        // trailing space.
        try (Cursor cursor = dataBase.getReadableDatabase().rawQuery("SELECT NOME FROM CONTATO ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                names.append(cursor.getString(0)).append(' ');
            }
        }
        dataBase.close();
        return names.toString().trim();
    }

    /** Answers the sign-in that the last page opened, with that account or none. */
    static void signIn(Activity activity, String accountName) {
        // Takes the intent the activity started for result and delivers RESULT_OK, with the
        // account name extra or with an empty intent when the name is null.
        Intent signIn = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Intent result = accountName == null ? new Intent() : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 s, idling the main looper each time so callbacks posted
        // by background tasks run; the final assert fails the test on timeout.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void run(int button, String message) throws InterruptedException {
        // Clearing toasts first keeps a message from an earlier step from ending the wait.
        ShadowToast.reset();
        click(activity.findViewById(button));
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void backup() throws InterruptedException {
        run(R.id.btn_backup, "Backup concluído com sucesso!");
        // Requiring exactly one AGENDA.db on Drive also means that a second backup must leave a
        // single copy, not two.
        waitFor(() -> drive.list("name='AGENDA.db'").size() == 1);
    }

    @Test
    public void signInResultBuildsTheDriveClientOnlyWithAnAccount() throws Exception {
        // A sign-in result without an account builds no Drive client, so pressing backup shows no
        // progress dialog.
        signIn(activity, null);
        click(activity.findViewById(R.id.btn_backup));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // A later sign-in with an account makes the same button work.
        signIn(activity, "ana@example.com");
        backup();
    }

    @Test
    public void backupLeavesFilesOnStorageAndOneFolderOnDrive() throws Exception {
        signIn(activity, "ana@example.com");
        backup();
        // Backup first writes both AGENDA.db and the CSV into AgendaCodeSystem_Backup on external
        // storage.
        java.io.File dir = new java.io.File(Environment.getExternalStorageDirectory(), "AgendaCodeSystem_Backup");
        assertTrue(new java.io.File(dir, "AGENDA.db").length() > 0);
        String csv = new String(Files.readAllBytes(new java.io.File(dir, "AgendaContatosSimples.csv").toPath()), StandardCharsets.UTF_8);
        assertTrue(csv.contains("\"Ana\"") && csv.contains("\"Bruno\""));

        // After a second backup, Drive still has one root folder. The CSV under it matches the
        // local one byte for byte, and AGENDA.db sits alone in the NAO_ALTERAR subfolder.
        backup();
        List<File> folders = drive.list(FOLDER + "'AgendaCodeSystem_Backup'");
        assertEquals(1, folders.size());
        String root = folders.get(0).getId();
        List<File> csvs = drive.list("name='AgendaContatosSimples.csv' and '" + root + "' in parents");
        assertEquals(csv, new String(drive.content(csvs.get(0).getId()), StandardCharsets.UTF_8));
        String dbFolder = drive.list(FOLDER + "'NAO_ALTERAR' and '" + root + "' in parents").get(0).getId();
        assertEquals(1, drive.list("name='AGENDA.db' and '" + dbFolder + "' in parents").size());
    }

    @Test
    public void restoreBringsBackTheBackedUpContacts() throws Exception {
        signIn(activity, "ana@example.com");
        backup();
        // Ana is deleted after the backup, so only the restore can bring her back.
        execSQL("DELETE FROM CONTATO WHERE NOME = 'Ana'");
        assertEquals("Bruno", names());

        run(R.id.btn_restore, "Restore concluído com sucesso!");
        // Restore replaces the database with the uploaded copy, so both rows return in _id order.
        assertEquals("Ana Bruno", names());
    }

    @Test
    public void failuresAreReportedAsFailures() throws Exception {
        signIn(activity, "ana@example.com");
        // A restore before any backup reports the error toast and leaves the local rows untouched.
        run(R.id.btn_restore, "Erro ao restaurar o backup!");
        assertEquals("Ana Bruno", names());

        // With the server stopped, the Drive calls fail and backup reports its error toast.
        drive.stop();
        run(R.id.btn_backup, "Erro ao criar o backup!");
    }

    /** Answers the storage permission request that the screen made, granting it. */
    private void grantAndWaitFor(String message) throws InterruptedException {
        // Robolectric models the permission request as an activity started for result, so granting
        // it means delivering the names and grant results as extras, after the grant itself is
        // recorded.
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backupAndRestoreRunOnceStorageIsGranted() throws Exception {
        signIn(activity, "ana@example.com");
        // With the rationale flag set, backup first shows an explanation dialog whose Ok leads on
        // to the request; its wait dialog is kept so the test can check later that it closes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        click(activity.findViewById(R.id.btn_backup));
        click(dialogView("Ok"));
        Dialog wait = shownDialog();
        grantAndWaitFor("Backup concluído com sucesso!");

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // With no rationale, the click goes straight to the request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        click(activity.findViewById(R.id.btn_backup));
        grantAndWaitFor("Backup concluído com sucesso!");

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // Restore takes the same permission path as backup.
        click(activity.findViewById(R.id.btn_restore));
        grantAndWaitFor("Restore concluído com sucesso!");
        // the rationale's "Aguarde" dialog closes on its own thread; let it close within this test
        waitFor(() -> !wait.isShowing());
    }
}
