/*
 * An Android screen that walks the user through three intro pages and then backs up the local
 * SQLite contacts database and a CSV export to Google Drive, or downloads a backup from Drive. The
 * pager listener asks for external-storage write permission on the second page and starts Google
 * sign-in on the last one. A successful sign-in creates mDriveServiceHelper, and backupAsync and
 * restoreBackupAsync do nothing until it exists. When permission is missing, the requested action
 * waits in pendingAction and runs from onRequestPermissionsResult once it is granted. Banner
 * visibility follows the billing purchase state, which is re-checked on each resume.
 */
package br.com.norterex.agendacontato.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.norterex.agendacontato.R;
import br.com.norterex.agendacontato.util_app.DriveServiceHelper;
import br.com.norterex.agendacontato.util_app.ExportDatabaseCSVTask;
import br.com.norterex.agendacontato.util_app.Permissions;
import br.com.norterex.agendacontato.util_app.PrefManager;
import br.com.norterex.agendacontato.util_app.UT;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * The activity also receives connection and billing callbacks. The connection callbacks only log
 * or start error resolution, and the billing callbacks only show toasts or set a flag.
 */
public class ActBackupHome extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BillingProcessor.IBillingHandler {
    TextView restoreButton;
    TextView backupButton;
    /**
     * Log tag shared by every Log call in this activity.
     */
    String tag = "AGENDA_CONTATOS";

    /**
     * Passed to requestPermissions in callDialog and matched in onRequestPermissionsResult, which
     * forwards it to onActivityResult.
     */
    private final int REQUEST_PERMISSIONS_CODE = 128;
    private Permissions permissions;
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * Rebuilt on every page change by addBottomDots, one bullet per entry in layouts.
     */
    private TextView[] dots;
    /**
     * Page layout ids set in onCreate; their length is the adapter's page count, the dot count and
     * the bound used by the Next button to detect the last page.
     */
    private int[] layouts;
    private Button btnSkip, btnNext;
    private MaterialDialog mMaterialDialog;
    /**
     * Replaced in onCreate by the path that getDatabasePath returns for the same database name.
     */
    String databasePath = "/data/data/br.com.norterex.agendacontato/databases/AGENDA";
    /**
     * Local staging folder on external storage where the database copy and the CSV are written
     * before upload, which is why write permission is required.
     */
    String backupDirectory = Environment.getExternalStorageDirectory() + "/AgendaCodeSystem_Backup/";
    private static final String dbBackupName = "AGENDA.db";
    private static final String CSVBackupName = "AgendaContatosSimples.csv";

    /**
     * Request code for the resolution started in onConnectionFailed; whatever that resolution
     * returns, onActivityResult sends the pager back to the first page.
     */
    private static final int RESOLVE_CONNECTION_REQUEST_CODE = 8888;

    /**
     * The sign-in Intent result comes back to onActivityResult under this code and is passed to
     * handleSignInResult.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 2;

    /**
     * Null until handleSignInResult succeeds; while null, both backup and restore return without
     * any message.
     */
    private DriveServiceHelper mDriveServiceHelper;
    private String mOpenFileId;
    /**
     * Work deferred until the permission answer arrives; it is set by bkpAgendaDb,
     * restoreBkpAgendaDb or callDialog and run by onRequestPermissionsResult.
     */
    private Runnable pendingAction;

    private String MIMETYPE_FOLDER = "application/vnd.google-apps.folder";
    /**
     * Name of the Drive folder created at the Drive root for each backup; it matches the local
     * staging folder name.
     */
    private String FOLDER_ROOT_NAME = "AgendaCodeSystem_Backup";
    /**
     * Subfolder inside the root backup folder that receives the database copy, while the CSV goes
     * directly into the root folder.
     */
    private String FOLDER_DB_NAME = "NAO_ALTERAR";

    // ADS
    private static final String MY_ID = "YOUR_AD_UNIT_ID";
    /**
     * In-app product id; once it is purchased, statusAdsPurchased hides the banner.
     */
    private static final String PRODUCT_ID = "remover_admob";
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String MERCHANT_ID = null;
    /**
     * Loaded once in onCreate and shown only from the finish confirmation in finalizar.
     */
    private InterstitialAd interstitial;
    private BillingProcessor bp;
    private boolean readyToPurchase = false;

    /**
     * Shows a progress dialog, then does the whole backup on a worker thread and reports success
     * or failure through a toast on the UI thread.
     */
    private void backupAsync() {

        // Without a signed-in Drive helper, nothing happens and no dialog appears.
        if (mDriveServiceHelper != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Backup Agenda CodeSystem");
            progressDialog.setIcon(android.R.drawable.ic_popup_sync);
            progressDialog.setMessage("Criando Backup da Agenda...");
            progressDialog.show();
            // espera o envio ao Drive e fecha
            new Thread() {
                public void run() {
                    boolean backedUp = false;
                    try {
                        // Drive search expression matching folders whose name equals
                        // FOLDER_ROOT_NAME.
                        String query = "name='" + FOLDER_ROOT_NAME + "' and mimeType='" + MIMETYPE_FOLDER + "'";
                        // Each root backup folder found by the query is deleted, so the upload
                        // below creates a fresh one.
                        mDriveServiceHelper.query(query)
                                .addOnSuccessListener(fileList -> {
                                    for (File file : fileList.getFiles()) {
                                        mDriveServiceHelper.delete(file.getId());
                                    }
                                })
                                .addOnFailureListener(exception -> Log.e(tag, "Unable to query files: ", exception));
                        // cria o backup
                        java.io.File file = backupDatabase(databasePath, backupDirectory + dbBackupName);
                        // Writes the CSV export into the same staging directory; a null result
                        // skips the upload, so the dialog reports failure.
                        java.io.File fileCSV = ExportDatabaseCSVTask.createFileCSV(new java.io.File(backupDirectory), ActBackupHome.this);
                        // Both local files must exist before anything is uploaded; if either is
                        // missing, backedUp stays false.
                        if (file != null) {
                            if (fileCSV != null) {

                                // Chain: create the root folder with no parent, upload the CSV
                                // into it, create the database subfolder inside it, then upload
                                // the database file there. Each step starts only after the
                                // previous folder id is known.
                                Task<Void> upload = mDriveServiceHelper.createFolder(FOLDER_ROOT_NAME, null)
                                        .onSuccessTask(permanentFolderId -> {
                                            Task<String> csvUpload = mDriveServiceHelper.createFile(fileCSV, permanentFolderId);
                                            Log.d(tag, "BACKUP CSV CRIADO, DIR: " + backupDirectory);
                                            return mDriveServiceHelper.createFolder(FOLDER_DB_NAME, permanentFolderId)
                                                    .onSuccessTask(backupFolderId -> {
                                                        Log.d(tag, "BACKUP DB CRIADO, DIR: " + backupDirectory);
                                                        // whenAll completes once both uploads finish and
                                                        // fails if either one fails, so the outer task
                                                        // reflects both files.
                                                        return Tasks.whenAll(csvUpload, mDriveServiceHelper.createFile(file, backupFolderId));
                                                    })
                                                    .addOnFailureListener(exception -> Log.e(tag, "Unable to create folder.", exception));
                                        })
                                        .addOnFailureListener(exception -> Log.e(tag, "Unable to create folder.", exception));
                                // Blocks this worker until the whole chain ends; a failure
                                // anywhere in it throws, which skips setting backedUp.
                                Tasks.await(upload);
                                backedUp = true;
                            }
                        }
                    } catch (Exception e) {
                        Log.d(tag, "erro ao criar backup: " + e.getMessage());
                        e.printStackTrace();
                    }
                    // The message shows success only when the local copy, the CSV and the awaited
                    // upload chain all finished without an exception.
                    final String message = backedUp ? "Backup concluído com sucesso!" : "Erro ao criar o backup!";
                    // Update the GUI
                    ActBackupHome.this.runOnUiThread(new Runnable() {
                        public void run() {
                            showMessage(message);
                            progressDialog.setMessage(message);
                            progressDialog.dismiss();
                        }
                    });
                }
            }.start();
        }
    }

    // BACKUP DO SQLITE DB
    private java.io.File backupDatabase(String databasePath, String backupDatabasePath) throws IOException {
        boolean backupFileExists;
        java.io.File fileBase = new java.io.File(backupDatabasePath);
        if (fileBase.exists()) {
            backupFileExists = true;
        } else {
            java.io.File directory = new java.io.File(backupDirectory);
            if (!directory.exists()) {
                // mkdirs also creates any missing parent folders of the staging directory.
                directory.mkdirs();
            }
            backupFileExists = fileBase.createNewFile();
        }
        if (backupFileExists) {
            java.io.File sourceFile = new java.io.File(databasePath);
            // try-with-resources closes both streams even when a read or write throws.
            try (FileInputStream fis = new FileInputStream(sourceFile);
                 OutputStream myOutput = new FileOutputStream(backupDatabasePath)) {
                byte[] buffer = new byte[1024];
                int length = 0;
                // read returns -1 at end of file, so the loop stops there; each pass writes only
                // the bytes just read, at most 1024.
                while ((length = fis.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
            }
        }

        return fileBase;
    }

    /**
     * Recreates one bullet TextView per page. Every bullet gets the inactive colour for the
     * current page, then the current page's bullet gets the active colour. Both colour arrays are
     * indexed by page, so each needs at least layouts.length entries. For example, page 1 of 3
     * gives three bullets: dots[1] uses colorsActive[1] and the other two use colorsInactive[1].
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        // Clears the old bullets so that repeated page changes don't pile up extra dots.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards the index access when there are no pages.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Return the page index offset by i from the current page
     */
    private int getItem(int i) {
        // Example: on page 2 with i = 1 this returns 3, which equals layouts.length, so the Next
        // button calls finalizar instead of moving.
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Shows an explanation dialog. Ok requests the permissions, shows a 7-second wait dialog and
     * queues an action that runs only if the first requested permission was granted. The action
     * string picks backup or restore, and any other value such as "" does nothing. Cancel only
     * closes the dialog.
     */
    private void callDialog(final String msg, final String[] permissionsArray, final String action) {
        mMaterialDialog = new MaterialDialog(this).setTitle("Permission").setMessage(msg).setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(ActBackupHome.this, permissionsArray, REQUEST_PERMISSIONS_CODE);
                mMaterialDialog.dismiss();
                progressBar(7000);
                // runs when the permission result arrives, in onRequestPermissionsResult
                pendingAction = () -> {
                    // Only the first entry of permissionsArray is checked.
                    if (ContextCompat.checkSelfPermission(ActBackupHome.this, permissionsArray[0]) == PackageManager.PERMISSION_GRANTED) {
                        switch (action) {
                            case "BACKUP": {
                                backupAsync();
                                break;
                            }
                            case "RESTORE": {
                                restoreBackupAsync();
                                break;
                            }
                        }
                    }
                };
            }
        }).setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    // Making notification bar transparent
    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21, so older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Asks for confirmation before leaving. On Ok it may show the interstitial, depending on
     * PrefManager.checkCountIntersticial, and then finishes the activity.
     */
    private void finalizar() {
        mMaterialDialog = new MaterialDialog(this).setTitle("Finalizar").setMessage("Tem certeza que deseja finalizar a tela de Backup?").setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag, "btn finalizar");
                if (PrefManager.checkCountIntersticial(ActBackupHome.this, 1)) {
                    displayInterstitial();
                }
                finish();
                mMaterialDialog.dismiss();
            }
        }).setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.main_in, R.anim.child_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(tag, "ACTIVITY RESULT");
        switch (requestCode) {
            case REQUEST_PERMISSIONS_CODE: {
                // If permission is still missing, the user goes back to the first page and is told
                // to enable it.
                if (!permissions.checkPermissionWriteMemory()) {
                    viewPager.setCurrentItem(0);
                    showMessage("Ative a Permissão WRITE_EXTERNAL_STORAGE");
                }
                break;
            }
            case REQUEST_CODE_SIGN_IN: {
                // A cancelled or failed sign-in leaves mDriveServiceHelper unchanged, so backup
                // and restore stay disabled.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleSignInResult(data);
                }
                break;
            }
            case RESOLVE_CONNECTION_REQUEST_CODE: {
                viewPager.setCurrentItem(0);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] requested, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // a denial takes the handling in onActivityResult; a grant runs the action that waited for it
            onActivityResult(requestCode, RESULT_OK, null);
            // The deferred action runs only after a grant; after a denial, the redirect in
            // onActivityResult is all that happens.
            if (permissions.checkPermissionWriteMemory() && pendingAction != null) {
                pendingAction.run();
            }
        }
    }

    /**
     * Builds a Drive client for the signed-in account, limited to the DRIVE_FILE scope, and wraps
     * it in a DriveServiceHelper that enables backup and restore. On failure the error is only
     * logged.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.d(tag, "Signed in as " + googleAccount.getEmail());
                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE));
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive googleDriveService =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName("Contatos")
                                    .setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                                    .build();

                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                })
                .addOnFailureListener(exception -> Log.e(tag, "Unable to sign in.", exception));
    }


    @Override
    public void onBackPressed() {
        Log.d(tag, "btn voltar");
        finalizar();
    }

    /**
     * The banner is shown when bp is null or PRODUCT_ID is not purchased; otherwise it is hidden.
     */
    private void statusAdsPurchased() {
        if (bp == null || !bp.isPurchased(PRODUCT_ID)) {
            showAd();
        } else {
            hideAd();
        }
    }

    /**
     * Checks the storage permission, asking for it if needed, then runs the backup
     */
    public void bkpAgendaDb(View v) {
        backupButton = findViewById(v.getId());
        if (!permissions.checkPermissionWriteMemory()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                callDialog("É preciso a permission WRITE_EXTERNAL_STORAGE para poder continuar.", new String[]{WRITE_EXTERNAL_STORAGE}, "BACKUP");
                // The rationale dialog only asks for permission after the user taps Ok, so this
                // check normally still fails and the method returns; the backup then starts from
                // pendingAction.
                if (!permissions.checkPermissionWriteMemory()) {
                    return;
                }
            } else {
                // Set before the request so that onRequestPermissionsResult has the backup to run
                // when the grant arrives.
                pendingAction = this::backupAsync;
                permissions.requestPermissionWriteMemory();
                // The request returns before the user answers, so without permission the method
                // stops here and the backup waits in pendingAction.
                if (!permissions.checkPermissionWriteMemory()) {
                    return;
                }
            }
        }
        backupAsync();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(tag, "G Drive CONECTADO");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(tag, "G Drive DESCONECTADO");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(tag, "G Drive CONEXAO FALHOU");
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, RESOLVE_CONNECTION_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
            }
        } else {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UT.init(this);
        // Resolves the real path of the database named AGENDA for this app, replacing the
        // hard-coded default used by backupDatabase.
        databasePath = getDatabasePath("AGENDA").getPath();
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // ADS INTERSTICIAL
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(MY_ID);
        interstitial.loadAd(adRequest);
        // Inflate the layout for this activity
        setContentView(R.layout.act_backup_home);

        // The activity itself is the billing handler, so purchase and error callbacks arrive in
        // the methods at the end of this class.
        bp = new BillingProcessor(this, LICENSE_KEY, this);

        overridePendingTransition(R.anim.child_in, R.anim.main_out);
        // Must be created before the pager listener is attached, since every page event checks
        // permission through it.
        permissions = new Permissions(this);
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);

        // layouts das telas
        layouts = new int[]{
                R.layout.act_backup_tela1,
                R.layout.act_backup_tela2,
                R.layout.act_backup_tela3};
        // adicionando os pontos referentes á cada tela
        addBottomDots(0);
        // Making transparent
        changeStatusBarColor();

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the last page, where onPageSelected starts sign-in.
                viewPager.setCurrentItem(2);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checa a ultima tela
                int current = getItem(1);
                if (current < layouts.length) {
                    // Vai para a proxima tela
                    viewPager.setCurrentItem(current);
                } else {
                    finalizar();
                }
            }
        });
    }

    /**
     * Shows the interstitial only when it has finished loading; otherwise nothing is shown.
     */
    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection before the activity is destroyed.
        if (bp != null) bp.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(tag, "G Drive DESCONECTADO");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so a purchase made while the activity was away changes the
        // banner when the user returns.
        statusAdsPurchased();
    }

    /***
     * First check if the permission is granted then
     * show any UI if it is needed then, request the restoreBackupAsync
     */
    public void restoreBkpAgendaDb(View v) {
        restoreButton = findViewById(v.getId());
        if (!permissions.checkPermissionWriteMemory()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                callDialog("É preciso a permission WRITE_EXTERNAL_STORAGE para poder continuar.", new String[]{WRITE_EXTERNAL_STORAGE}, "RESTORE");
                if (!permissions.checkPermissionWriteMemory()) {
                    return;
                }
            } else {
                // Same deferral as the backup path: the restore runs from
                // onRequestPermissionsResult once the grant arrives.
                pendingAction = this::restoreBackupAsync;
                permissions.requestPermissionWriteMemory();
                if (!permissions.checkPermissionWriteMemory()) {
                    return;
                }
            }
        }
        restoreBackupAsync();
    }

    /**
     * Requests the email and the DRIVE_FILE scope, matching the scope of the credential built in
     * handleSignInResult.
     */
    private void requestSignIn() {
        Log.d(tag, "Requesting sign-in");
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Mirrors backupAsync: a progress dialog on the UI thread, a blocking Drive query and download
     * on a worker thread, and a result toast posted back to the UI thread.
     */
    private void restoreBackupAsync() {
        if (mDriveServiceHelper != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Backup Agenda CodeSystem");
            progressDialog.setIcon(android.R.drawable.ic_popup_sync);
            progressDialog.setMessage("Restaurando Backup da Agenda...");
            progressDialog.show();
            // espera o download e fecha
            new Thread() {
                public void run() {
                    boolean restored = false;
                    try {
                        Log.d(tag, "Querying for files.");

                        Task<Void> download = mDriveServiceHelper.queryAppDBFile()
                                .onSuccessTask(fileList -> {
                                    // Throwing inside the continuation fails the chained task, so
                                    // await throws below and the user sees the error message.
                                    if (fileList.getFiles().isEmpty()) {
                                        throw new java.io.FileNotFoundException("Nenhum backup no Drive");
                                    }
                                    // When several files match, only the first one in the returned
                                    // list is downloaded.
                                    File file = fileList.getFiles().get(0);
                                    return mDriveServiceHelper.downloadFile(file.getId());
                                })
                                .addOnFailureListener(exception -> Log.e(tag, "Unable to query files.", exception));

                        // Waits for the query and the download; restored becomes true only if both
                        // succeed.
                        Tasks.await(download);
                        restored = true;
                    } catch (Exception e) {
                        Log.d(tag, e.getMessage());
                        e.printStackTrace();
                    }
                    final String message = restored ? "Restore concluído com sucesso!" : "Erro ao restaurar o backup!";
                    // Update the GUI
                    ActBackupHome.this.runOnUiThread(new Runnable() {
                        public void run() {
                            showMessage(message);
                            progressDialog.setMessage(message);
                            progressDialog.dismiss();
                            Log.d(tag, "RESTAUROU! DIR: " + databasePath);
                        }
                    });
                }

            }.start();
        }
    }

    /**
     * Shows a wait dialog for a fixed time and then closes it from the UI thread. It doesn't
     * follow any real work: callDialog uses 7000 ms and the last-page check uses 3000 ms.
     */
    private void progressBar(final long milisegundos) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Aguarde");
        progressDialog.setIcon(android.R.drawable.ic_popup_sync);
        progressDialog.setMessage("Concluindo tarefa...");
        progressDialog.show();
        // espera milisegundos e fecha a barra de progresso
        new Thread() {

            public void run() {
                try {
                    // If the sleep is interrupted, the exception is ignored and the dialog closes
                    // early.
                    Thread.sleep(milisegundos);
                } catch (Exception e) {
                }
                ActBackupHome.this.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }.start();
    }


    // toast message
    private void showMessage(String message) {
        // Short toast, used for backup, restore and permission messages.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Long toast, used by the billing callbacks.
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Drives permission checks, sign-in and button labels from page changes. It is a field
     * initializer, so it relies on permissions and the views being set in onCreate before the
     * first event.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Moves the highlighted dot to the newly selected page.
            addBottomDots(position);
            Log.d(tag, "PAGE SELECTED");
            // On the second page, the permission dialog appears if the permission is missing or a
            // rationale should be shown; its empty action means a grant only triggers the
            // onActivityResult check.
            if (position == 1) {
                if (!permissions.checkPermissionWriteMemory() || ActivityCompat.shouldShowRequestPermissionRationale(ActBackupHome.this, WRITE_EXTERNAL_STORAGE)) {
                    callDialog("É preciso a permission WRITE_EXTERNAL_STORAGE para poder continuar.", new String[]{
                            WRITE_EXTERNAL_STORAGE}, "");
                }
            }
            // Mudando o texto do ultimo botão
            if (position == layouts.length - 1) {
                if (!permissions.checkPermissionWriteMemory()) {
                    progressBar(3000);
                    showMessage("Ative a Permissão WRITE_EXTERNAL_STORAGE");
                    viewPager.setCurrentItem(0);
                    callDialog("É preciso a permission WRITE_EXTERNAL_STORAGE para poder continuar.", new String[]{WRITE_EXTERNAL_STORAGE}, "");
                }
                requestSignIn();
                btnNext.setText(getString(R.string.start));
                btnSkip.setVisibility(View.GONE);
            } else {
                // restaura o texto do botão
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d(tag, "PAGE SCROLLED");
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A swipe started without the permission snaps the pager back to the first page.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                if (!permissions.checkPermissionWriteMemory()) {
                    viewPager.setCurrentItem(0);
                }
            }
            Log.d(tag, "PAGE STATE CHANGED");
        }
    };

    /**
     * View pager adapter
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched from the system service on each call.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /***
     * Display banner ad
     */
    private void showAd() {
        final AdView adView = findViewById(R.id.adViewBackupHome);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setEnabled(true);
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        });
    }

    /**
     * Disables the banner and removes it from the layout.
     */
    private void hideAd() {
        final AdView adView = findViewById(R.id.adViewBackupHome);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setEnabled(false);
                adView.setVisibility(View.GONE);
            }
        });
    }

    //IBILLING
    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
        showToast("Thank You ... and thanks");
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        showToast("Billing Error");
    }

    @Override
    public void onBillingInitialized() {
        readyToPurchase = true;
    }
}
