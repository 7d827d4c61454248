/*
 * Shared UI helpers for screens: one progress dialog kept in a static field, toasts, OK-only
 * dialogs, the layout inflater, and showing or hiding the soft keyboard. showProgressDialog and
 * cancelProgressDialog share that field, so a new dialog first closes the old one and cancelling
 * clears it. Like all Android dialogs, these must be used on the main thread.
 */
package com.cybedex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cybedex.R;

public class UiUtils {
    private UiUtils() {
        // This is a utility class
    }

    /**
     * The one progress dialog on screen; a new one replaces it.
     */
    private static ProgressDialog sProgressDialog;

    public static void showProgressDialog(Context context, String message) {
        // Closes any earlier dialog first, so the static field never loses track of one still on
        // screen.
        cancelProgressDialog();
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.setMessage(message);
        sProgressDialog.setIndeterminate(true);
        // Back presses and outside taps cannot close it; only cancelProgressDialog does.
        sProgressDialog.setCancelable(false);
        sProgressDialog.show();
    }

    public static void cancelProgressDialog() {
        if (sProgressDialog != null) {
            // A dialog that is already hidden is not dismissed again, but the field is cleared
            // either way.
            if (sProgressDialog.isShowing()) {
                sProgressDialog.dismiss();
            }
            sProgressDialog = null;
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A message with an OK button that runs the listener.
     */
    public static void showSimpleDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // With setCancelable(false), the OK button is the only way out; a null listener just
        // closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    public static void showSimpleDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Shows the keyboard for the view that has the focus.
     */
    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view, the decor view's token is used, so the window's keyboard is
        // still hidden.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
