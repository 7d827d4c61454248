/*
 * Shows a dialog for choosing one of the active recognition languages and hands the chosen
 * language id to a listener. newInstance stores the id to preselect in the arguments, and onCreate
 * reads it back. onCreateDialog builds the dialog around the injected spinner. Each onStart fills
 * the spinner from the database on a background thread, then selects the preselected language on
 * the UI thread. The positive button closes the dialog only once a language is selected.
 */
package com.cybedex.UI.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cybedex.R;
import com.cybedex.model.Language;
import com.cybedex.storage.DBManager;
import com.cybedex.utils.UiUtils;

import java.util.List;

public class ChooseRecognitionLanguageFragment extends DialogFragment {
    public static final String TAG = ChooseRecognitionLanguageFragment.class.getSimpleName();

    /**
     * Argument key for the id to preselect; newInstance writes it and onCreate reads it.
     */
    private static final String LANGUAGE_ID = "language_id";

    /**
     * Only setListener sets this. While it is null, a confirmed choice still closes the dialog but
     * reports nothing.
     */
    private ChooseRecognitionLanguageFragmentListener mListener;

    private DBManager db;

    @InjectView(R.id.sp_languages)
    protected Spinner spLanguages;

    /**
     * The id to preselect. It stays -1 when no arguments are given; when it matches no loaded
     * language, the first item is selected.
     */
    private int mLanguageId = -1;

    /**
     * Use this instead of the constructor so the id travels in the arguments Bundle, which the
     * platform keeps when it recreates the fragment.
     */
    public static ChooseRecognitionLanguageFragment newInstance(int languageId) {
        ChooseRecognitionLanguageFragment fragment = new ChooseRecognitionLanguageFragment();

        Bundle data = new Bundle();
        data.putInt(LANGUAGE_ID, languageId);
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db = DBManager.get();

        if (getArguments() != null) {
            mLanguageId = getArguments().getInt(LANGUAGE_ID, -1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = UiUtils.getLayoutInflater(getActivity()).inflate(R.layout.fragment_choose_recognition_language, null);
        ButterKnife.inject(this, view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(R.string.title_rerecognize_language);
        // Null listeners only create the buttons. The handlers that decide whether to close the
        // dialog are attached in onShow, once the buttons exist.
        builder.setPositiveButton(R.string.rerecognize, null);
        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Setting the button's own OnClickListener replaces the dialog's built-in handler,
                // which would close the dialog on every tap.
                Button buttonRerecognize = dialog.getButton(Dialog.BUTTON_POSITIVE);
                buttonRerecognize.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // If the list is still loading or is empty, the spinner has no adapter or
                        // no items. Then this is null and the tap is ignored.
                        Language language = (Language) spLanguages.getSelectedItem();
                        if (language == null) return;

                        if (mListener != null) {
                            // Passes the id of the selected Language, not its position in the
                            // spinner.
                            mListener.onSelectLanguage(language.getLanguageId());
                        }

                        // The dialog must be closed explicitly here because the built-in closing
                        // handler was replaced.
                        dismiss();
                    }
                });

                Button buttonCancel = dialog.getButton(Dialog.BUTTON_NEGATIVE);
                buttonCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Cancel's built-in handler was replaced too, so it also has to dismiss
                        // explicitly.
                        dismiss();
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the dialog reloads the list and reselects
        // mLanguageId, dropping any selection made earlier.
        setupUI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The click handler reads the field on each tap, so a listener set while the dialog is showing
     * is still used.
     */
    public void setListener(ChooseRecognitionLanguageFragmentListener listener) {
        mListener = listener;
    }

    private void setupUI() {
        // Captured before the worker starts so the worker never calls getActivity, which returns
        // null once the fragment is detached.
        final Activity activity = getActivity();

        new Thread() {

            public void run() {
                // The database read runs on the worker thread, not the UI thread.
                final List<Language> listLanguages = db.getActiveLanguages();

                // Example: active ids 3, 7 and 9 with mLanguageId 7 give position 1; an id not in
                // the list leaves position 0.
                int position = 0;
                for (int i = 0; i < listLanguages.size(); i++) {
                    Language language = listLanguages.get(i);

                    if (language.getLanguageId() == mLanguageId) {
                        position = i;
                        break;
                    }
                }

                final int pos = position;

                // The adapter and the selection are set on the UI thread, because views may only
                // be touched there.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ArrayAdapter<Language> adapterLanguages = new ArrayAdapter<Language>(activity,
                                android.R.layout.simple_spinner_item, listLanguages);
                        adapterLanguages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spLanguages.setAdapter(adapterLanguages);
                        // The selection comes after setAdapter so the index refers to the new
                        // items. With an empty list nothing is selected, and the positive button
                        // then does nothing.
                        spLanguages.setSelection(pos);
                    }
                });
            };
        }.start();

    }

    /**
     * Implemented by the caller to receive the id of the confirmed language.
     */
    public static interface ChooseRecognitionLanguageFragmentListener {
        public void onSelectLanguage(int languageId);
    }
}
