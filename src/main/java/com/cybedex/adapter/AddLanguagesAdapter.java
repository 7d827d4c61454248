/*
 * A ListView adapter over every language from DBManager, with a check icon on the active ones.
 * Tapping a row flips that language's active flag in the database, then refresh reloads the list
 * and redraws it. The list is empty until refresh is first called.
 */
package com.cybedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybedex.R;
import com.cybedex.model.Language;
import com.cybedex.storage.DBManager;

import java.util.ArrayList;
import java.util.List;

public class AddLanguagesAdapter extends BaseAdapter{

        /**
         * Starts empty, so getCount is 0 before the first refresh.
         */
        private List<Language> languageList = new ArrayList<Language>();
        private Context context;

        private DBManager db;

        public AddLanguagesAdapter(Context context){
            this.context = context;
            db = DBManager.get();
        }


        @Override
        public int getCount() {
            return languageList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are reused, so text, icon and click handler are all set again on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_language, null);
            }

            TextView nameItem = (TextView) convertView.findViewById(R.id.name_lang);
            nameItem.setText(languageList.get(position).getLanguageName());


            ImageView addedIcon = (ImageView) convertView.findViewById(R.id.added_icon);

            // Both branches set visibility, because a recycled row may still show the icon from
            // another language.
            if (languageList.get(position).getActive() == DBManager.LANGUAGE_ACTIVE){
                addedIcon.setVisibility(View.VISIBLE);
            } else {
                addedIcon.setVisibility(View.GONE);
            }


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item at this position from the current list when tapped, then
                    // reloads so the icon reflects the new flag.
                    db.switchLanguageActive(languageList.get(position).getLanguageId());
                    refresh();
                }
            });

            return convertView;
        }


        /**
         * Replaces the list object rather than changing it, so each refresh shows the database
         * state as it is now.
         */
        public void refresh(){
            languageList = db.getLanguages();
            this.notifyDataSetChanged();
        }
}
