// Sign-in stand-in: Google sign-in needs Google Play services, which no host here has. The
// sign-in intent is Play services' account picker, and the account named in its result becomes
// the signed-in account; a result without one fails.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Tasks.forException(new IllegalStateException("no account was chosen"));
        }
        return Tasks.forResult(new GoogleSignInAccount(new Account(name, "com.google")));
    }
}
