/*
 * An EditText that tells a listener when the Back key is released. onKeyPreIme receives the key
 * before the input method handles it, so the screen hears about Back while the keyboard is open.
 */
package com.cybedex.UI.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TextRecordEditText extends EditText {
    public interface TextRecordEditTextListener {

        public void onImeBack(EditText editText);

    }

    private TextRecordEditTextListener mOnImeBack;

    public TextRecordEditText(Context context) {
        super(context);
    }

    public TextRecordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextRecordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release triggers the callback, so one press notifies once instead of twice for
        // down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mOnImeBack != null) {
                mOnImeBack.onImeBack(this);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Replaces any earlier listener. Null turns the callback off.
     */
    public void setBackPressedListener(TextRecordEditTextListener listener) {
        mOnImeBack = listener;
    }

}
