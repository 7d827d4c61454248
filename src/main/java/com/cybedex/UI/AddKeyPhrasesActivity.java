/*
 * Takes a key phrase and a language from the user. It passes them, with the MYLET_RDNS intent
 * extra, to ActionProcessor.addKeyPhrase and then closes. Languages load from DBManager on a
 * background thread each time the activity starts. The spinner is then filled on the UI thread
 * with the active language preselected. mSelectedLanguage is set both by that load and by spinner
 * selection.
 */
package com.cybedex.UI;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.model.Language;
import com.cybedex.processor.ActionProcessor;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.DeviceInfo;
import com.cybedex.utils.UiUtils;

import java.util.List;
import java.util.Locale;

public class AddKeyPhrasesActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    @InjectView(R.id.et_key_phrase)
    protected EditText etKeyPhrase;
    @InjectView(R.id.sp_languages)
    protected Spinner spLanguages;

    private ActionProcessor mActionProcessor;
    private Language mSelectedLanguage;

    private String mMyletRdns;
    private DBManager mDb;

    public static final String MYLET_RDNS = "mylet_rdns";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_key_phrases);
        ButterKnife.inject(this);

        // getStringExtra returns null when the extra is missing, and that null is passed on to
        // addKeyPhrase as is.
        mMyletRdns = getIntent().getStringExtra(MYLET_RDNS);
        mDb = DBManager.get();
        mActionProcessor = new ActionProcessor();

        spLanguages.setOnItemSelectedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        setLanguage();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick(R.id.btn_add_key_phrase)
    protected void addKeyPhrase() {
        final String keyPhrase = etKeyPhrase.getText().toString();
        // Nothing is added before a language is selected, e.g. while the list is still loading.
        if (mSelectedLanguage == null) return;
        if (TextUtils.isEmpty(keyPhrase)) {
            UiUtils.showMessage(this, getString(R.string.error_empty_key_phrase));
        } else if (!keyPhrase.equals(keyPhrase.toLowerCase())) {
            UiUtils.showSimpleDialog(this, getString(R.string.alert_key_phrase_upper_case), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Locale locale = DeviceInfo.getInputLocale(AddKeyPhrasesActivity.this);
                    String phrase;
                    // When the input locale's string is "zz", the default toLowerCase is used.
                    // Otherwise the keyboard's locale drives lowercasing, which changes results
                    // for letters such as the Turkish dotted I.
                    if (locale.toString().equals("zz")) {
                        phrase = keyPhrase.toLowerCase();
                    } else {
                        phrase = keyPhrase.toLowerCase(locale);
                    }
                    mActionProcessor.addKeyPhrase(phrase, mMyletRdns, mSelectedLanguage.getLanguageId());
                    finish();
                }
            });
        } else {
            // A phrase that is already lowercase is added at once and the screen closes. The empty
            // case only shows a message and stays open.
            mActionProcessor.addKeyPhrase(keyPhrase, mMyletRdns, mSelectedLanguage.getLanguageId());
            finish();
        }
    }

    @OnClick(R.id.iv_back)
    protected void back() {
        finish();
    }

    /**
     * The database read runs off the UI thread, and the work returns with runOnUiThread because
     * views may only be touched there. If no language matches the active id, position 0 is shown
     * and mSelectedLanguage is left for onItemSelected to fill.
     */
    private void setLanguage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Language> listLanguages = mDb.getLanguages();
                // Get current selected language
                int activeLanguageId = LocalStorage.getActiveLanguageId();

                int positionSelectedLanguage = 0;
                for (int i = 0; i < listLanguages.size(); i++) {
                    Language item = listLanguages.get(i);
                    if (item.getLanguageId() == activeLanguageId) {
                        positionSelectedLanguage = i;
                        mSelectedLanguage = item;
                        break;
                    }
                }

                final int positionLanguage = positionSelectedLanguage;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Bind data to a spinner
                        ArrayAdapter<Language> spinnerLanguageArrayAdapter = new ArrayAdapter<Language>(AddKeyPhrasesActivity.this, android.R.layout.simple_spinner_item, listLanguages);
                        spinnerLanguageArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spLanguages.setAdapter(spinnerLanguageArrayAdapter);
                        // The preselected position is reported back through onItemSelected, which
                        // keeps mSelectedLanguage in line with the item shown.
                        spLanguages.setSelection(positionLanguage);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // When no adapter is set yet, the event is skipped. Otherwise the item at position becomes
        // mSelectedLanguage.
        Adapter adapter = spLanguages.getAdapter();
        if (adapter != null) {
            mSelectedLanguage = (Language) ((ArrayAdapter) spLanguages.getAdapter()).getItem(position);
        }
    }

    /**
     * The previous mSelectedLanguage is kept when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
