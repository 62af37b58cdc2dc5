package br.com.norterex.agendacontato.util_app;

import android.content.Context;

public class UT {
    /**
     * The application context, kept for the helpers that are given none.
     */
    public static Context context;

    public static void init(Context context) {
        UT.context = context.getApplicationContext();
    }
}
