/*
 * Lists languages through an AddLanguagesAdapter that onCreate creates, attaches to the list view
 * and refreshes once. Other screens open the activity with start(context).
 */
package com.cybedex.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.adapter.AddLanguagesAdapter;

public class AddLanguageActivity extends BaseActivity {

    @InjectView(R.id.listview_lang)
    protected ListView listview_lang;

    private AddLanguagesAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, AddLanguageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_language);
        // The slide animation applies on entry only; back just calls finish and sets no exit
        // animation of its own.
        overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);

        ButterKnife.inject(this);

        adapter = new AddLanguagesAdapter(this);
        listview_lang.setAdapter(adapter);

        adapter.refresh();
    }

    @OnClick(R.id.iv_back)
    protected void back() {
        finish();
    }

}
