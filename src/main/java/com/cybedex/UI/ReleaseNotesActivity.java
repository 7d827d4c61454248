package com.cybedex.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybedex.storage.LocalStorage;

/**
 * Shows the text passed in the "release_notes" extra, once after an update. LoginActivity has
 * finished itself by the time this opens.
 */
public class ReleaseNotesActivity extends BaseActivity {

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ReleaseNotesActivity.class);
        // The bundle should carry "release_notes"; without it the text is null and the view stays
        // empty.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in code with no layout: a scrolling plain text view.
        TextView tvReleaseNotes = new TextView(this);
        tvReleaseNotes.setText(getIntent().getStringExtra("release_notes"));
        ScrollView svReleaseNotes = new ScrollView(this);
        svReleaseNotes.addView(tvReleaseNotes);
        setContentView(svReleaseNotes);
    }

    @Override
    public void onBackPressed() {
        // A remembered login already started the next screen underneath. Without one nothing is
        // left in the task, so the login form opens again.
        if (TextUtils.isEmpty(LocalStorage.getAuthTicket().getKey())) {
            LoginActivity.start(this, 0, null);
        }
        finish();
    }
}
