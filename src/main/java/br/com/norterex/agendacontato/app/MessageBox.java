/*
 * Static helpers that build and show a one-button AlertDialog; showAlert and showInfo only choose
 * the platform alert or info icon and delegate to the four-argument show.
 */
package br.com.norterex.agendacontato.app;

import android.app.AlertDialog;
import android.content.Context;

public class MessageBox {
    public static void show(Context context, String title, String message){
        // Passes 0 as the icon resource id, so the dialog has no icon.
        show(context, title, message, 0);
    }

    public static void show(Context context, String title, String message, int icon){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(icon);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        builder.show();
    }

    public static void showAlert(Context context, String title, String message){
        show(context, title, message, android.R.drawable.ic_dialog_alert);
    }

    public static void showInfo(Context context, String title, String message){
        show(context, title, message, android.R.drawable.ic_dialog_info);
    }
}
