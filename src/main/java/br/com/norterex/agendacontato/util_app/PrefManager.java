/*
 * Counts calls in the private "agenda_contato" preferences, to decide when an interstitial is due.
 */
package br.com.norterex.agendacontato.util_app;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static final String PREF_NAME = "agenda_contato";
    private static final String COUNT_INTERSTICIAL = "count_intersticial";

    /**
     * Counts the calls and returns true once every vezes calls.
     */
    public static boolean checkCountIntersticial(Context context, int vezes) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int count = pref.getInt(COUNT_INTERSTICIAL, 0) + 1;
        // Stores count % vezes, so the counter wraps to 0. With vezes 3, the calls store 1, 2, 0
        // and return false, false, true. A vezes of 0 throws ArithmeticException.
        pref.edit().putInt(COUNT_INTERSTICIAL, count % vezes).apply();
        return count >= vezes;
    }
}
