/*
 * Lists the active languages in a plain list view and marks the currently selected one with an
 * icon. Tapping a row stores that language's id as the active language and closes the owning
 * dialog through the callback. refresh pulls the languages from DBManager and redraws the list.
 */
package com.cybedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybedex.R;
import com.cybedex.UI.dialog.SelectLanguageDialog;
import com.cybedex.model.Language;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;

import java.util.ArrayList;
import java.util.List;

public class SelectLanguagesAdapter extends BaseAdapter {

    private List<Language> languageList = new ArrayList<Language>();
    private Context context;
    private DBManager db;
    private SelectLanguageDialog.DismissDialogCallback callback;

    public SelectLanguagesAdapter(Context context, SelectLanguageDialog.DismissDialogCallback callback) {
        this.context = context;
        this.callback = callback;
        db = DBManager.get();
    }

    @Override
    public int getCount() {
        return languageList.size();
    }

    @Override
    public Object getItem(int position) { return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_language,null);

        }
        TextView name = (TextView)convertView.findViewById(R.id.name_lang);
        name.setText(languageList.get(position).getLanguageName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, a tap changes nothing. The language is saved only when the
                // dialog can also be dismissed.
                if (callback != null) {
                    LocalStorage.saveActiveLanguageId(languageList.get(position).getLanguageId());
                    callback.dismiss();
                }
            }
        });

        ImageView added = ButterKnife.findById(convertView, R.id.added_icon);

        // The selected language is matched by name, not id. It is read from the database once for
        // each row drawn.
        String currentLang = db.getSelectedLangName();

        if (languageList.get(position).getLanguageName().equals(currentLang))
            added.setVisibility(View.VISIBLE);
        else
            added.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Appends the active languages to languageList and then redraws the list.
     */
    public void refresh() {
        for (Language language : db.getActiveLanguages()) {
            languageList.add(language);
        }
        notifyDataSetChanged();
    }
}
