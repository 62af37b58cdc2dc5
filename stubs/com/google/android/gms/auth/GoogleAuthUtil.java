// Sign-in stand-in: GoogleAccountCredential asks this for an OAuth token on each Drive request;
// the real one needs Google Play services. It hands a token naming the account and scope, which
// the Drive replacement in stubs/ takes as it is.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) {
        return accountName + " " + scope;
    }

    public static void clearToken(Context context, String token) {
    }
}
