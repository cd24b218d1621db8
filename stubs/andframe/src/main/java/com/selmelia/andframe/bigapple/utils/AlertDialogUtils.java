// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

/** Alert dialogs; the app's dialog helpers extend it. */
public class AlertDialogUtils {

    /** Shows a one-button alert through the handler, so it may be called from any thread. */
    public static void displayAlert2Handler(final Context context, final String title, final String message,
                                            final String buttonText, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                        .setPositiveButton(buttonText, null).show();
            }
        });
    }
}
