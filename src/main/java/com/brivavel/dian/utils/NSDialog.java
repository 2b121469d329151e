/*
 * Builds AlertDialogs. showDialog sends its positive button to onPositive and adds a negative
 * button, sent to onNegative, only when the negative text is non-empty. showDialogBasic shows a
 * message with a single OK that only closes the dialog.
 */
package com.brivavel.dian.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Message dialogs. showDialog leaves out the negative button when its text is empty.
 */
public class NSDialog {

    /**
     * Callers must implement onNegative even when showDialog leaves out the negative button; in
     * that case it is never called.
     */
    public interface OnDialogClick {
        void onPositive();

        void onNegative();
    }

    public static void showDialog(Context context, String message, String positive, String negative, final OnDialogClick onDialogClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogClick.onPositive();
                    }
                });
        // A null and an empty text both leave out the button, so neither can be used as a button
        // label.
        if (negative != null && negative.length() > 0) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDialogClick.onNegative();
                }
            });
        }
        builder.show();
    }

    public static void showDialogBasic(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
