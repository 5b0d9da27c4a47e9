/*
 * Stand-in for the YesCancelDialog helper of an outside utility library that no registry serves:
 * an AlertDialog with yes/cancel buttons, and one with OK only.
 */
package de.appsonair.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class YesCancelDialog {

    /** Asks the question; yes runs onYes, cancel only closes. */
    public static void show(Activity activity, String title, String message, final Runnable onYes) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onYes != null) {
                            onYes.run();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Tells the user something; OK closes. */
    public static void showInfo(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
