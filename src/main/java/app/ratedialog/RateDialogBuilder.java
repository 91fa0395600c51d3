/*
 * Turns a DialogConfig into an AlertDialog: it copies in the message, the optional title, the
 * cancelable flag and the custom view, then wires up to three buttons. The positive button opens
 * the store page and turns prompting off, the neutral one postpones the prompt, and the negative
 * one turns prompting off; each then reports the clicked button to the listener. The neutral and
 * negative buttons are added only when the config enables them.
 */
package app.ratedialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

final class RateDialogBuilder {
    static Dialog buildDialog(final Context context, final DialogConfig config) {
        final AlertDialog.Builder builder = DialogCompat.createBuilder(context);
        builder.setMessage(config.getMessage(context));
        if (config.isTitleEnabled()) {
            builder.setTitle(config.getTitle(context));
        }

        builder.setCancelable(config.isCancelable());

        // Set the custom view, if one was provided
        View customView = config.getCustomView();
        if (customView != null) {
            builder.setView(customView);
        }

        // Read once here and captured by every click handler, so clicks go to whichever listener
        // the config held at build time; when it is null, clicks are not reported.
        final RateListener listener = config.getListener();

        // Set the positive button
        builder.setPositiveButton(
                config.getPositiveText(context),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Open the store page
                        Intent intent =
                                config.getStore() == StoreTarget.GOOGLEPLAY
                                        ? IntentFactory.googlePlayIntent(context)
                                        : IntentFactory.webStoreIntent(context);

                        // The store activity starts before the prompt is disabled, so if
                        // startActivity throws, for example when no app can handle the intent, the
                        // flag is left unchanged.
                        context.startActivity(intent);

                        RateStorage.setRateEnabled(context, false);

                        if (listener != null) {
                            listener.onButtonClicked(which);
                        }
                    }
                });

        // Set the neutral button, if it was enabled
        if (config.isNeutralEnabled()) {
            builder.setNeutralButton(
                    config.getNeutralText(context),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlike the other two buttons, this one leaves prompting enabled and
                            // only defers the next prompt.
                            RateStorage.postponePrompt(context);

                            if (listener != null) {
                                listener.onButtonClicked(which);
                            }
                        }
                    });
        }

        // Set the negative button, if it was enabled
        if (config.isNegativeEnabled()) {
            builder.setNegativeButton(
                    config.getNegativeText(context),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RateStorage.setRateEnabled(context, false);

                            if (listener != null) {
                                listener.onButtonClicked(which);
                            }
                        }
                    });
        }

        return builder.create();
    }
}
