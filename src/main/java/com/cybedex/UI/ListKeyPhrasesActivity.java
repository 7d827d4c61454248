/*
 * Shows the key phrases stored locally for one mylet, chosen by the name passed in the launching
 * intent. Each resume shows a spinner and asks APIServiceHelper to fetch key phrases through
 * mAPIResultReceiver. On finish or on error, it hides the spinner and reloads the list from
 * DBManager for that name. While resumed, a local "event_key_phrases_updated" broadcast triggers
 * the same reload. Swiping a row either way passes its position to the adapter's removeItem.
 */
package com.cybedex.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.adapter.KeyPhrasesAdapter;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.DBManager;
import com.cybedex.utils.VolleyWrapper;

public class ListKeyPhrasesActivity extends BaseActivity implements APIResultReceiver.Receiver {
    private String mMyletName;
    private String mMyletIconUrl;

    @InjectView(R.id.iv_icon_mylet)
    protected ImageView ivIconMylet;

    @InjectView(R.id.key_phrases_recycler_view)
    protected RecyclerView rvKeyPhrases;

    private KeyPhrasesAdapter mKeyPhrasesAdapter;
    private DBManager mDb;
    private APIResultReceiver mAPIResultReceiver;

    @InjectView(R.id.pb_loading_data)
    protected ProgressBar pbLoadingData;

    public static final String MYLET_NAME = "mylet_name";
    public static final String MYLET_ICON_URL = "mylet_icon_url";

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while paused are
     * missed; the fetch on the next resume reloads the list instead.
     */
    private BroadcastReceiver mKeyPhrasesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshKeyPhrases();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_key_phrases);

        ButterKnife.inject(this);

        // Either extra may be absent, which leaves null. onStart skips the icon for a null or
        // empty URL, and the name is passed unchanged to the database query and to
        // AddKeyPhrasesActivity.
        mMyletName = getIntent().getStringExtra(MYLET_NAME);
        mMyletIconUrl = getIntent().getStringExtra(MYLET_ICON_URL);

        mDb = DBManager.get();
        mAPIResultReceiver = new APIResultReceiver(new Handler());

        rvKeyPhrases.setLayoutManager(new LinearLayoutManager(this));
        mKeyPhrasesAdapter = new KeyPhrasesAdapter(this);
        rvKeyPhrases.setAdapter(mKeyPhrasesAdapter);

        // Drag flags of 0 turn off reordering, and onMove also refuses. The swipe flags allow both
        // directions, and either direction removes the row.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The swiped row's current adapter position picks the item the adapter removes.
                mKeyPhrasesAdapter.removeItem(viewHolder.getAdapterPosition());
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(rvKeyPhrases);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every start, not once in onCreate, so the icon request is sent again each
        // time the activity becomes visible.
        if (!TextUtils.isEmpty(mMyletIconUrl)) {
            VolleyWrapper.getImage(mMyletIconUrl, ivIconMylet);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mKeyPhrasesReceiver,
                new IntentFilter("event_key_phrases_updated"));

        // The receiver is attached before the request is sent. onPause passes null here, and every
        // resume sends a new request.
        mAPIResultReceiver.setReceiver(this);

        // The spinner replaces the list until onFinish or onError calls hideProgress. Both also
        // reload from the database, so stored phrases appear even when the fetch fails.
        showProgress();
        APIServiceHelper.INSTANCE.getKeyPhrases(mAPIResultReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mAPIResultReceiver.setReceiver(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mKeyPhrasesReceiver);
    }

    @OnClick(R.id.iv_back)
    protected void back() {
        finish();
    }

    @OnClick(R.id.btn_add_key_phrase)
    protected void addKeyPhrase() {
        Intent intent = new Intent(this, AddKeyPhrasesActivity.class);
        // The key here is the literal "mylet_rdns", not MYLET_NAME, and the value is the name this
        // activity received.
        intent.putExtra("mylet_rdns", mMyletName);
        startActivity(intent);
    }

    private void refreshKeyPhrases() {
        // Replaces the adapter's data with the database rows for mMyletName. Called from the
        // broadcast, onFinish and onError.
        mKeyPhrasesAdapter.setKeyPhrases(mDb.getKeyPhrases(mMyletName));
    }

    private void showProgress() {
        rvKeyPhrases.setVisibility(View.GONE);
        pbLoadingData.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        rvKeyPhrases.setVisibility(View.VISIBLE);
        pbLoadingData.setVisibility(View.GONE);
    }

    @Override
    public void onFinish(int requestId) {
        hideProgress();
        refreshKeyPhrases();
    }

    @Override
    public void onError(int requestId, int errorCode, String errorMsg) {
        hideProgress();
        refreshKeyPhrases();
    }
}
