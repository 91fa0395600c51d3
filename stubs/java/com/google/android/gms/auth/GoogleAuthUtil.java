// Stand-in for play-services-auth's GoogleAuthUtil (not served), which google-api-client-android's
// GoogleAccountCredential calls for OAuth tokens. With no Google Play services on the device, tokens
// come from the Android AccountManager (auth token type "oauth2:<scopes>") of the signed-in account.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        try {
            String token = AccountManager.get(context)
                    .blockingGetAuthToken(new Account(accountName, "com.google"), scope, true);
            // A token needing consent comes back null, so this throws a plain GoogleAuthException,
            // not UserRecoverableAuthException as the real one does.
            if (token == null) throw new GoogleAuthException("No token for " + accountName);
            return token;
        } catch (android.accounts.OperationCanceledException | android.accounts.AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
    }

    public static void clearToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken("com.google", token);
    }
}
