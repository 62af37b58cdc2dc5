/*
 * Robolectric tests of ActBackupHome: pager navigation and dot colours, the back-press
 * confirmation, the storage-permission check on page two, the banner, the billing connection and
 * the Play Services error dialog. The static helpers start, find, shownDialog, dialogView and
 * click are also used by the other activity tests. Every UI action is followed by idling the main
 * looper, so work posted by handlers runs before the assertions.
 */
package br.com.norterex.agendacontato.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.norterex.agendacontato.R;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActBackupHomeTest {

    /**
     * Storage is granted only when asked for; otherwise the permission stays ungranted. setup()
     * runs the activity through create, start and resume, and the idle runs whatever that posted.
     */
    static ActivityController<ActBackupHome> start(boolean storageGranted) {
        if (storageGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        ActivityController<ActBackupHome> controller = Robolectric.buildActivity(ActBackupHome.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The first view under root that shows text, or null. */
    static View find(View root, String text) {
        // Depth-first search that matches the whole text ignoring case, so "Ok" also finds an "OK"
        // button; the first match in child order wins.
        if (root instanceof TextView && text.equalsIgnoreCase(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and yields
        // null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed; it is returned only while still
        // showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static View dialogView(String text) {
        // Searches the showing dialog's decor view, or gives null when no dialog is up.
        return shownDialog() != null ? find(shownDialog().getWindow().getDecorView(), text) : null;
    }

    static void click(View view) {
        // Idling after the click lets posted page changes and dialogs appear before the caller
        // checks them.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesDotsSkipAndNext() {
        ActBackupHome activity = start(true).get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        LinearLayout dots = activity.findViewById(R.id.layoutDots);
        Button next = activity.findViewById(R.id.btn_next);
        Button skip = activity.findViewById(R.id.btn_skip);
        // Three pages, with one dot view per page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());

        click(next);
        assertEquals(1, pager.getCurrentItem());
        int[] active = activity.getResources().getIntArray(R.array.array_dot_active);
        int[] inactive = activity.getResources().getIntArray(R.array.array_dot_inactive);
        // Dot colours are indexed by the current page: after next moves to page 1, dot 1 takes
        // active[1] and dot 0 takes inactive[1].
        assertEquals(active[1], ((TextView) dots.getChildAt(1)).getCurrentTextColor());
        assertEquals(inactive[1], ((TextView) dots.getChildAt(0)).getCurrentTextColor());

        // From page 1, skip lands on page 2, the last of three, where next reads the start text
        // and skip is hidden.
        click(skip);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
    }

    @Test
    public void backAsksToFinishAndOkFinishesCancelStays() {
        ActBackupHome activity = start(true).get();
        // Back on the first page shows a "Finalizar" dialog; Cancel closes it and leaves the
        // activity running.
        activity.onBackPressed();
        assertTrue(dialogView("Finalizar") != null);
        click(dialogView("Cancel"));
        assertFalse(activity.isFinishing());

        // On the last page, next opens a dialog whose Ok finishes the activity.
        click(activity.findViewById(R.id.btn_skip));
        click(activity.findViewById(R.id.btn_next));
        click(dialogView("Ok"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedOnPageTwoAndLastPageNeedsIt() {
        // Without the permission, trying to reach page two raises a "Permission" dialog.
        ActBackupHome denied = start(false).get();
        click(denied.findViewById(R.id.btn_next));
        assertTrue(dialogView("Permission") != null);

        // While the permission is still denied, skip leaves the pager on page 0 and shows a toast
        // asking for it.
        click(denied.findViewById(R.id.btn_skip));
        assertEquals(0, ((ViewPager) denied.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Ative a Permissão WRITE_EXTERNAL_STORAGE", ShadowToast.getTextOfLatestToast());

        // Clears the recorded dialogs, so the denied activity's dialog is not mistaken for one
        // shown by the new activity.
        ShadowDialog.reset();
        ActBackupHome granted = start(true).get();
        click(granted.findViewById(R.id.btn_next));
        assertNull(dialogView("Permission"));
    }

    @Test
    public void bannerShowsWhileAdsAreNotPurchased() {
        ActBackupHome activity = start(true).get();
        // With no purchase made in the test environment, the banner stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewBackupHome).getVisibility());
    }

    @Test
    public void billingAnswersUnpaidAndIsReleasedOnDestroy() {
        ActivityController<ActBackupHome> controller = start(true);
        // Startup shows no error toast and leaves exactly one bound service connection. Destroying
        // the activity must then run through its release without throwing.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void failedConnectionWithoutResolutionShowsPlayServicesDialog() {
        ActBackupHome activity = start(true).get();
        // SERVICE_MISSING carries no resolution, so the activity answers with an AlertDialog.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        assertTrue(shownDialog() instanceof AlertDialog);
    }
}
