/*
 * Checks MessageBox's three helpers. Each shows an AlertDialog with the given title and message,
 * an alert icon, an info icon or none, and a single neutral OK button that closes it. Each helper
 * call is checked at once, because the assertion reads the most recent dialog.
 */
package br.com.norterex.agendacontato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    private static void assertShownAndClosedByOk(String title, String message, int icon) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        ImageView iconView = dialog.findViewById(android.R.id.icon);
        // An expected icon of 0 means none, so the icon view must be hidden.
        if (icon == 0) {
            assertEquals(View.GONE, iconView.getVisibility());
        } else {
            // Compares the resource id the drawable was created from.
            assertEquals(icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
        }
        Button ok = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        // Idling lets the dismiss triggered by the click take effect before isShowing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showAlertInfoAndPlainOpenADialogThatOkCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MessageBox.showAlert(activity, "Erro", "Contato não salvo");
        assertShownAndClosedByOk("Erro", "Contato não salvo", android.R.drawable.ic_dialog_alert);
        MessageBox.showInfo(activity, "Aviso", "Contato salvo");
        assertShownAndClosedByOk("Aviso", "Contato salvo", android.R.drawable.ic_dialog_info);
        MessageBox.show(activity, "Agenda", "Sem contatos");
        assertShownAndClosedByOk("Agenda", "Sem contatos", 0);
    }
}
