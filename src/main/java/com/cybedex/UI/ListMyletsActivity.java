/*
 * Lists mylets from the local database and opens the key-phrase list for the one tapped. Each
 * resume attaches mAPIResultReceiver, shows the stored list at once, then asks APIServiceHelper
 * for mylets. onFinish reloads from the database so fetched rows appear. On error, the list
 * already shown from the database stays as it is.
 */
package com.cybedex.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.adapter.MyletsAdapter;
import com.cybedex.model.Mylet;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.DBManager;

public class ListMyletsActivity extends BaseActivity implements MyletsAdapter.MyletsAdapterListener,
APIResultReceiver.Receiver {

    private MyletsAdapter mMyletsAdapter;
    private DBManager mDb;
    private APIResultReceiver mAPIResultReceiver;

    @InjectView(R.id.mylets_recycler_view)
    protected RecyclerView rvMyletsRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_myets);
        ButterKnife.inject(this);

        mDb = DBManager.get();
        mAPIResultReceiver = new APIResultReceiver(new Handler());
        // The adapter is given the row layout. The activity registers as its listener below, so
        // taps reach onSelectItem.
        mMyletsAdapter = new MyletsAdapter(this, R.layout.item_myles);
        rvMyletsRecyclerView.setAdapter(mMyletsAdapter);
        rvMyletsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mMyletsAdapter.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAPIResultReceiver.setReceiver(this);

        // Reading the database before the fetch fills the screen with no spinner, even if the
        // fetch later fails.
        refreshMylets();

        APIServiceHelper.INSTANCE.getMylets(mAPIResultReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAPIResultReceiver.setReceiver(null);
    }

    private void refreshMylets() {
        mMyletsAdapter.setMylets(mDb.getMyletsList());
    }

    @OnClick(R.id.iv_back)
    protected void back() {
        finish();
    }

    @Override
    public void onSelectItem(Mylet mylet) {
        // Sends the mylet's rdns value as MYLET_NAME. ListKeyPhrasesActivity uses it as the
        // database key for phrases and passes it on to AddKeyPhrasesActivity.
        Intent intent = new Intent(this, ListKeyPhrasesActivity.class);
        intent.putExtra(ListKeyPhrasesActivity.MYLET_NAME, mylet.getMyletRdns());
        intent.putExtra(ListKeyPhrasesActivity.MYLET_ICON_URL, mylet.getIconUrl());
        startActivity(intent);
    }

    @Override
    public void onFinish(int requestId) {
        refreshMylets();
    }

    @Override
    public void onError(int requestId, int errorCode, String errorMsg) {

    }
}
