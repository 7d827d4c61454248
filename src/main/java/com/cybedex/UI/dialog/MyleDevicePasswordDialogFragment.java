/*
 * Builds an alert dialog with a single masked PIN field. On OK it hands the entered text to the
 * listener given through setListener. The listener is a plain field and is not saved with the
 * fragment's state, so it must be set again after the fragment is recreated.
 */
package com.cybedex.UI.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

import com.cybedex.R;

/**
 * Asks for the PIN of the tap the user picked. The entered PIN goes to the listener set through
 * setListener, if any, when OK is pressed; cancel only closes the dialog.
 */
public class MyleDevicePasswordDialogFragment extends DialogFragment {
    public static final String TAG = MyleDevicePasswordDialogFragment.class.getSimpleName();

    /**
     * Null until setListener is called, and OK checks for null before use.
     */
    private OnDialogLoginListener mListener;

    public static MyleDevicePasswordDialogFragment newInstance() {
        return new MyleDevicePasswordDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText etPin = new EditText(getActivity());
        etPin.setHint("PIN");
        // The password variation masks the typed characters, and the text class allows letters as
        // well as digits.
        etPin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(etPin);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    // The text is passed unchecked, so an empty PIN reaches the listener as "".
                    mListener.onLoginUserData(etPin.getText().toString());
                }
            }
        });
        // A null listener means cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    public void setListener(OnDialogLoginListener listener) {
        mListener = listener;
    }

    public interface OnDialogLoginListener {
        void onLoginUserData(String pin);
    }
}
