// Sign-in stand-in (see GoogleSignIn): its sign-in intent picks a Google account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.AccountPicker;

public class GoogleSignInClient {

    public Intent getSignInIntent() {
        return AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
    }
}
