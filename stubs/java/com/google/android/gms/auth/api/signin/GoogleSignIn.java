// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth is not served, and Google Play
// services is not on the device). A sign-in is the device's own account chooser for Google accounts
// (AccountManager); the chosen account, granted the scopes its client's options request, becomes the
// last signed-in account, kept in the app's SharedPreferences. GoogleSignInAccount and
// GoogleSignInOptions are the real ones (play-services-base).
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    /** Sign-in cancelled, as GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    private static final int SIGN_IN_CANCELLED = 12501;

    /** The client whose sign-in intent was started last; its options decide the granted scopes. */
    static GoogleSignInClient pendingClient;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString("email", null);
        if (email == null) return null;
        Set<Scope> scopes = new HashSet<>();
        for (String uri : prefs.getStringSet("scopes", new HashSet<>())) scopes.add(new Scope(uri));
        // zaa is the real class's own factory (id, idToken, email, displayName, givenName,
        // familyName, photoUrl, expiration, obfuscatedId, grantedScopes): fromAccount grants no scope.
        return GoogleSignInAccount.zaa(null, null, email, null, null, null, null, 0L, email, scopes);
    }

    /** Reads the account the chooser returned (AccountManager.KEY_ACCOUNT_NAME) and signs it in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        GoogleSignInClient client = pendingClient;
        if (email == null || client == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        Set<String> scopes = new HashSet<>();
        for (Scope scope : client.options.getScopes()) scopes.add(scope.getScopeUri());
        prefs(client.context).edit().putString("email", email).putStringSet("scopes", scopes).apply();
        // The account returned never carries an id token or display name, even if the options
        // request them, unlike Google Sign-In.
        return Tasks.forResult(getLastSignedInAccount(client.context));
    }
}
