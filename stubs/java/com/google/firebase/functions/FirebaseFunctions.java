// Stand-in for Firebase Functions (firebase-functions is not served, and the app's purchase server is
// not here). The callables register, subscribe and transferPurchase answer as the server does for a
// user with no purchase: {"productType": 0} (unpaid). Any other name fails as not found.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashMap;

public class FirebaseFunctions {
    private static final FirebaseFunctions instance = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    Task<HttpsCallableResult> run(String name, Object data) {
        if (!Arrays.asList("register", "subscribe", "transferPurchase").contains(name)) {
            // Fails with IllegalArgumentException; the library reports callable errors as
            // FirebaseFunctionsException carrying a code such as NOT_FOUND.
            return Tasks.forException(new IllegalArgumentException("NOT_FOUND: " + name));
        }
        HashMap<String, Object> answer = new HashMap<>();
        answer.put("productType", 0);
        return Tasks.forResult(new HttpsCallableResult(answer));
    }
}
