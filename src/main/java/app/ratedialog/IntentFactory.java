/*
 * Builds ACTION_VIEW intents for the store listing named by the running app's package name: a
 * market: URI for the store app, and an https web address for a browser.
 */
package app.ratedialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Intents that open this app's store page. */
final class IntentFactory {
    static Intent googlePlayIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    static Intent webStoreIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
    }
}
