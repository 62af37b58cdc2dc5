/*
 * Drives the backup screen by hand from a console, written as a test so it runs under Robolectric.
 * A loop reads commands until input ends or the activity finishes, performs each one, waits until
 * no progress dialog is showing and then prints a snapshot. The snapshot holds the page and dot
 * count, the banner state, the shown texts of the current page, its buttons and any dialog, the
 * latest toast and the names of the files on Drive. The helpers shared with ActBackupHomeTest and
 * BackupRestoreTest find views, open the screen and answer sign-in.
 */
package br.com.norterex.agendacontato.activity;

import static br.com.norterex.agendacontato.activity.ActBackupHomeTest.dialogView;
import static br.com.norterex.agendacontato.activity.ActBackupHomeTest.find;
import static br.com.norterex.agendacontato.activity.ActBackupHomeTest.shownDialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.norterex.agendacontato.R;
import br.com.norterex.agendacontato.database.DataBase;

import com.google.api.services.drive.model.File;

import drive.LocalDriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start: opens ActBackupHome under Robolectric, its host here, with WRITE_EXTERNAL_STORAGE
 * granted and the Drive replacement of stubs/ running, then acts on each line read from standard
 * input ("clicar <texto>", "voltar", "conta <e-mail>") and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void run() throws Exception {
        LocalDriveServer drive = LocalDriveServer.start();
        System.out.println("Drive (replacement): " + drive.rootUrl());
        ActBackupHome activity = ActBackupHomeTest.start(true).get();
        // Opening and closing a writable connection creates the AGENDA database before the first
        // command.
        new DataBase(activity).getWritableDatabase().close();
        print(activity, drive);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Stops at the end of input or once the activity finishes, e.g. after Ok on the closing
        // dialog.
        for (String line; !activity.isFinishing() && (line = in.readLine()) != null; ) {
            // arg is what follows the first space; a line with no space gives indexOf -1, so
            // "voltar" yields the whole line as arg.
            String arg = line.substring(line.indexOf(' ') + 1).trim();
            if (line.startsWith("clicar ")) {
                // The showing dialog is searched first, since it covers the screen and may share a
                // text with it.
                View view = dialogView(arg);
                view = view != null ? view : find(activity.getWindow().getDecorView(), arg);
                if (view != null) {
                    view.performClick();
                } else {
                    System.out.println("Nada na tela diz: " + arg);
                }
            } else if (line.equals("voltar")) {
                activity.onBackPressed();
            } else if (line.startsWith("conta ")) {
                BackupRestoreTest.signIn(activity, arg);
            }
            // Always idles at least once, then keeps waiting while a ProgressDialog shows, so
            // background Drive work ends before the snapshot.
            do {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            } while (shownDialog() instanceof ProgressDialog);
            print(activity, drive);
        }
        drive.stop();
    }

    private static void texts(View view, StringBuilder out) {
        // Only views on screen with non-empty text are printed, so a hidden skip button leaves no
        // entry.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void print(ActBackupHome activity, LocalDriveServer drive) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        StringBuilder screen = new StringBuilder("Página " + (pager.getCurrentItem() + 1) + " de " + pager.getAdapter().getCount()
                + ", pontos: " + ((ViewGroup) activity.findViewById(R.id.layoutDots)).getChildCount()
                + ", banner: " + (activity.findViewById(R.id.adViewBackupHome).isShown() ? "visível" : "oculto") + "\nTela:");
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps neighbouring pages as children; the page in view is the one whose
            // left edge equals the current item times the pager width, e.g. 2 × 1080 = 2160.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                texts(pager.getChildAt(i), screen);
            }
        }
        // Skip and next lie outside the pager, so they are read on their own.
        texts(activity.findViewById(R.id.btn_skip), screen);
        texts(activity.findViewById(R.id.btn_next), screen);
        if (shownDialog() != null) {
            texts(shownDialog().getWindow().getDecorView(), screen.append("\nDiálogo:"));
        }
        // Prints "null" until the first toast appears.
        screen.append("\nAviso: ").append(ShadowToast.getTextOfLatestToast()).append("\nDrive:");
        // A null query lists every file on the server.
        for (File file : drive.list(null)) {
            screen.append(" [").append(file.getName()).append(']');
        }
        System.out.println(screen.append(activity.isFinishing() ? "\nTela finalizada" : "").append('\n'));
    }
}
