package com.cybedex.UI.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.cybedex.adapter.SelectLanguagesAdapter;

/**
 * Lists the active recognition languages. Tapping a row makes it the active language, and the
 * adapter then closes this dialog through DismissDialogCallback.
 */
public class SelectLanguageDialog extends DialogFragment {
    public static final String TAG = SelectLanguageDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SelectLanguagesAdapter adapter = new SelectLanguagesAdapter(getActivity(), new DismissDialogCallback() {
            @Override
            public void dismiss() {
                SelectLanguageDialog.this.dismiss();
            }
        });
        // Rows are filled before the dialog is built, so it opens with the current list.
        adapter.refresh();

        // The rows handle their own clicks, so the list needs no item listener here.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(adapter, null);

        return builder.create();
    }

    public interface DismissDialogCallback {
        void dismiss();
    }
}
