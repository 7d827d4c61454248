package com.cybedex.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.adapter.MarketMyletsAdapter;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIService;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.DBManager;
import com.cybedex.utils.UiUtils;

import java.net.HttpURLConnection;

/**
 * Shows market mylets. Both the list and any install or uninstall action use the one shared result
 * receiver.
 */
public class MarketActivity extends BaseActivity implements APIResultReceiver.Receiver,
		SwipeRefreshLayout.OnRefreshListener, MarketMyletsAdapter.MarketMyletsAdapterListener {
	/* start */
	public static void start(Context context) {
		Intent intent = new Intent(context, MarketActivity.class);
		context.startActivity(intent);
	}

	/* ui elements */
	@InjectView(R.id.rv_market_mylets)
	protected RecyclerView rvMarketMylets;

	@InjectView(R.id.srl_market_mylets)
	protected SwipeRefreshLayout srlMarketMylets;

	/* data members */
	private DBManager mDb;
	private APIResultReceiver mAPIResultReceiver;
	private MarketMyletsAdapter mMarketMyletsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* content view and butterknife injection */
		setContentView(R.layout.activity_market);
		ButterKnife.inject(this);

		/* instantiating members */
		this.mDb = DBManager.get();
		this.mAPIResultReceiver = new APIResultReceiver(new Handler());

		/* setup the list view and its events */
		rvMarketMylets.setLayoutManager(new LinearLayoutManager(this));
		this.mMarketMyletsAdapter = new MarketMyletsAdapter(this);
		this.mMarketMyletsAdapter.setMarketMyletsAdapterListener(this);
		rvMarketMylets.setAdapter(this.mMarketMyletsAdapter);

		/* setup the swipe layout and its events */
		srlMarketMylets.setColorSchemeResources(R.color.progress_loading);
		srlMarketMylets.setOnRefreshListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		/* set current activity as receiver of the result of the service */
		this.mAPIResultReceiver.setReceiver(this);

		/* call api to get mylets from mylet market */
		APIServiceHelper.INSTANCE.getMarketMylets(this.mAPIResultReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();

		/* clear receiver of the result of the service */
		this.mAPIResultReceiver.setReceiver(null);
	}

	@OnClick(R.id.iv_back)
	protected void back() {
		finish();
	}

	@Override
	public void onRefresh() {
		/* call api again to refresh mylet market mylets */
		APIServiceHelper.INSTANCE.getMarketMylets(this.mAPIResultReceiver);
	}

	@Override
	public void installMylet(String myletRdns) {
		/* show progress dialog */
		UiUtils.showProgressDialog(this, getString(R.string.installing));

		/* calling installing mylet */
		APIServiceHelper.INSTANCE.installMarketMylet(myletRdns, this.mAPIResultReceiver);
	}

	@Override
	public void uninstallMylet(String myletRdns) {
		/* show progress dialog */
		UiUtils.showProgressDialog(this, getString(R.string.uninstalling));

		/* calling uninstalling mylet */
		APIServiceHelper.INSTANCE.uninstallMarketMylet(myletRdns, this.mAPIResultReceiver);
	}

	@Override
	public void onFinish(int requestId) {
		/* 7: get market mylets, 8 and 9: install and uninstall mylet */
		if (requestId == APIServiceHelper.API_METHOD_GET_MARKET_MYLETS) {
			/* retrieve and set market mylets list */
			mMarketMyletsAdapter.setMarketMylets(this.mDb.getMarketMyletsList());
			/* cancel swipe refresh layout */
			srlMarketMylets.setRefreshing(false);
		} else if (requestId == APIServiceHelper.API_METHOD_INSTALL_MARKET_MYLET
				|| requestId == APIServiceHelper.API_METHOD_UNINSTALL_MARKET_MYLET) {
			/* cancel progress dialog for both install and uninstall mylet */
			UiUtils.cancelProgressDialog();

			/* retrieve and set market mylets list */
			mMarketMyletsAdapter.setMarketMylets(this.mDb.getMarketMyletsList());
		}
	}

	@Override
	public void onError(int requestId, int errorCode, String errorMsg) {
		/* cancel progress dialog and swipe refresh layout */
		UiUtils.cancelProgressDialog();
		srlMarketMylets.setRefreshing(false);

		/* generically handling the status and error message of critical error */
		if (errorCode == APIService.TYPE_ERROR_CONNECTION) {
			UiUtils.showMessage(this, getString(R.string.network_error));
		} else if (errorCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
			UiUtils.showMessage(this, errorMsg);
		}
	}
}
