// Sign-in stand-in: an error GoogleAccountCredential catches from GoogleAuthUtil; the stand-in
// never throws it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
}
