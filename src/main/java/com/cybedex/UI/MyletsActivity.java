/*
 * Shows the home screen: a paged set of mylets with a dot indicator, and a bottom bar with fixed
 * Thoughts, Settings and Market entries plus one slot for the first stored mylet, beside a label
 * with the connected tap's battery or connection state. onCreate binds views, wires the bar,
 * registers for tap broadcasts and, once fine location is granted, starts location updates and the
 * Bluetooth connection. onResume redraws the mylets from the local database, asks the server for
 * mylets and an account sync, and queues pending actions; onFinish redraws again when the mylet
 * request completes. Listeners come and go in paired callbacks: broadcasts in onCreate/onDestroy,
 * the BLE service in onStart/onStop, API results in onResume/onPause.
 */
package com.cybedex.UI;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welreza.mylesdk.MyleBleService;
import com.welreza.mylesdk.TapConnectionStatus;
import com.welreza.mylesdk.TapManager;
import com.cybedex.R;
import com.cybedex.adapter.MyletsPagerAdapter;
import com.cybedex.model.Mylet;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.processor.ActionProcessor;
import com.cybedex.service.LocationService;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.PreferenceUtils;
import com.cybedex.utils.UiUtils;
import com.cybedex.utils.VolleyWrapper;
import com.cybedex.utils.WorkerScheduleUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class MyletsActivity extends BaseActivity implements APIResultReceiver.Receiver {

	private static final String TAG = MyletsActivity.class.getSimpleName();

	@InjectView(R.id.viewpager)
	protected ViewPager viewPager;
	@InjectView(R.id.indicator)
	protected CirclePageIndicator mCircleIndicator;
	@InjectView(R.id.ll_thoughts)
	protected LinearLayout llThoughts;
	@InjectView(R.id.ll_settings)
	protected LinearLayout llSettings;
	@InjectView(R.id.ll_market)
	protected LinearLayout llMarket;
	@InjectView(R.id.ll_mylet)
	protected LinearLayout llMylet;
	@InjectView(R.id.tv_dev_mode)
	protected TextView tvDevMode;
	@InjectView(R.id.tv_device_status)
	protected TextView tvDeviceStatus;

	private MyletsPagerAdapter mMyletsPagerAdapter;
	private DBManager db;
	/**
	 * This activity is attached as its receiver only between onResume and onPause.
	 */
	private APIResultReceiver mAPIResultReceiver;

	/**
	 * Recreated in each onStart, so onStop removes the very instance that onStart added.
	 */
	private TapManager.MyleBleServiceListener mBLEServiceListener;

	private static final int PERMISSIONS_REQUEST_FINE_LOCATION = 1;

	/**
	 * A flag of 0 leaves the intent's default flags alone; any other value replaces them through
	 * setFlags.
	 */
	public static void start(Context context, int flag) {
		Intent intent = new Intent(context, MyletsActivity.class);
		if (flag != 0) {
			intent.setFlags(flag);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylets);
		ButterKnife.inject(this);

		db = DBManager.get();
		mAPIResultReceiver = new APIResultReceiver(new Handler());

		mMyletsPagerAdapter = new MyletsPagerAdapter(this);
		viewPager.setAdapter(mMyletsPagerAdapter);
		mCircleIndicator.setViewPager(viewPager);

		// The pager has no measured size until its first layout pass, so the size is read in a
		// layout callback; the listener removes itself first so the adapter gets the size once,
		// not on every later layout.
		ViewTreeObserver vto = viewPager.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mMyletsPagerAdapter.setSizeContainer(viewPager.getMeasuredWidth(), viewPager.getMeasuredHeight());
			}
		});

		setItemAtBottomPanel(R.drawable.app_thought, null, "Thoughts", llThoughts, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordsActivity.start(MyletsActivity.this, 0);
			}
		});

		setItemAtBottomPanel(R.drawable.app_settings, null, "Settings", llSettings, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionsActivity.start(MyletsActivity.this);
			}
		});

		setItemAtBottomPanel(R.drawable.app_myle_store, null, "Market", llMarket, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MarketActivity.start(MyletsActivity.this);
			}
		});

		// The mylet slot starts empty with no click action; refreshMylets fills it in onResume.
		setItemAtBottomPanel(R.drawable.app_placeholder, null, "", llMylet, null);

		// Any of these four tap events only triggers a redraw of the device status label, so the
		// receiver never inspects which action arrived.
		IntentFilter filter = new IntentFilter();
		filter.addAction("tap-notification-scan");
		filter.addAction("tap-notification-tap-authed");
		filter.addAction("tap-notification-tap-auth-failed");
		filter.addAction("tap-notification-battery-level");

		LocalBroadcastManager.getInstance(this).registerReceiver(mTapManagerReceiver,filter);

		// Location updates and the tap connection start only once fine location is granted;
		// otherwise they wait for onRequestPermissionsResult, which repeats the same start
		// sequence.
		int permissionCheck = ContextCompat.checkSelfPermission(MyletsActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION);

		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			LocationService.get().startLocationUpdates();

			// From Android O on, the Bluetooth work is handed to a scheduled worker; on older
			// versions the tap manager is started directly with the stored device address and
			// password.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				WorkerScheduleUtils.scheduleBleWorker();
			} else {
				String bluetoothDeviceAddress = PreferenceUtils.getAddressDevice(MyletsActivity.this);
				String password = PreferenceUtils.getPassword(MyletsActivity.this,"1234abcd");
				TapManager.getInstance().start(bluetoothDeviceAddress,password);
			}
		} else {
			// When a rationale should be shown, the permission request is made only after the user
			// taps the explanation dialog's button.
			if (ActivityCompat.shouldShowRequestPermissionRationale(MyletsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				UiUtils.showSimpleDialog(this, getString(R.string.information), getString(R.string.location_permission_explanation), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ActivityCompat.requestPermissions(MyletsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_FINE_LOCATION);
					}
				});
			} else {
				ActivityCompat.requestPermissions(MyletsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_FINE_LOCATION);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-read on every start, so a developer mode change made on another screen shows on
		// return.
		tvDevMode.setVisibility(LocalStorage.isDevMode() ? View.VISIBLE : View.GONE);

		// The status is also refreshed when the BLE service connects, not only on tap broadcasts.
		mBLEServiceListener = new TapManager.MyleBleServiceListener() {
			@Override
			public void onServiceConnected(MyleBleService service) {
				showDeviceStatus();
			}
		};
		TapManager.getInstance().addMyleBleServiceListener(mBLEServiceListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		mAPIResultReceiver.setReceiver(this);
		// Local data is shown first so the screen is filled before the server answers; the
		// getMylets result comes back through onFinish, which calls refreshMylets again.
		refreshMylets();
		APIServiceHelper.INSTANCE.getMylets(mAPIResultReceiver);
		APIServiceHelper.INSTANCE.syncAccount(mAPIResultReceiver);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			WorkerScheduleUtils.scheduleActionProcessorWorker() ;
		} else {
			// Process Pending Action Queues
			ActionProcessor.processPendingActions();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaches this activity from the API receiver; onResume attaches it again before issuing
		// new requests.
		mAPIResultReceiver.setReceiver(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TapManager.getInstance().removeMyleBleServiceListener(mBLEServiceListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTapManagerReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		if (requestCode == PERMISSIONS_REQUEST_FINE_LOCATION) {
			// An empty result array, as when the request is interrupted, is treated like a denial
			// and nothing starts.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				LocationService.get().startLocationUpdates();

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					WorkerScheduleUtils.scheduleBleWorker();
				} else {
					String bluetoothDeviceAddress = PreferenceUtils.getAddressDevice(MyletsActivity.this);
					String password = PreferenceUtils.getPassword(MyletsActivity.this,"1234abcd");
					TapManager.getInstance().start(bluetoothDeviceAddress,password);
				}
			}
		}
	}

	/**
	 * The first stored mylet goes to the bottom bar slot and the rest to the pager. For example,
	 * mylets A, B, C put A in the slot and B, C in the pager; an empty list clears the slot and
	 * its click action and gives the pager an empty list.
	 */
	private void refreshMylets() {
		ArrayList<Mylet> listMylets = db.getMyletsList();
		if (listMylets.size() > 0) {
			final Mylet mylet = listMylets.get(0);
			setItemAtBottomPanel(0, mylet.getIconUrl(), mylet.getTitle(), llMylet, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebViewActivity.start(MyletsActivity.this, mylet);
				}
			});
			// Drops the slot mylet from the list so it is not shown a second time in the pager.
			listMylets.remove(mylet);
		} else {
			setItemAtBottomPanel(0, "", "", llMylet, null);
		}
		mMyletsPagerAdapter.setListMylets(listMylets);
	}

	/**
	 * A resource id of 0 clears the icon, which is how the mylet slot shows no fixed icon; a
	 * non-empty URL then loads an image into the same view. A null listener leaves the item
	 * without a click action.
	 */
	private void setItemAtBottomPanel(int resIcon, String urlIcon, String title, LinearLayout view, View.OnClickListener clickListener) {
		ImageView ivIcon = (ImageView) view.findViewById(R.id.image);
		TextView tvNameMylet = (TextView) view.findViewById(R.id.name_mylet);
		view.setOnClickListener(clickListener);
		ivIcon.setImageResource(resIcon);
		if (!TextUtils.isEmpty(urlIcon)) {
			VolleyWrapper.getImage(urlIcon, ivIcon);
		}
		tvNameMylet.setText(title);
	}

	/**
	 * A battery reading above -1 is shown as a percentage, so 57 becomes "57%"; otherwise the
	 * label is blank when the tap is connected and "N/A" when it is not.
	 */
	private void showDeviceStatus() {
		TapManager tapManager = TapManager.getInstance();
		byte batteryLevel = tapManager.getConnectedTapBatteryLevel();
		if (batteryLevel > -1) {
			tvDeviceStatus.setText(String.format("%d%%", batteryLevel));
		} else {
			BluetoothDevice device = tapManager.getConnectedTap();
			TapConnectionStatus status = tapManager.getTapConnectionStatus(device);
			tvDeviceStatus.setText(status == TapConnectionStatus.Connected ? "" : "N/A");
		}
	}

	/**
	 * Registered in onCreate for the four tap actions and unregistered in onDestroy.
	 */
	private BroadcastReceiver mTapManagerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showDeviceStatus();
		}
	};

	/**
	 * Only the mylet list request triggers a redraw; the account sync and any other id finish
	 * without a UI change.
	 */
	@Override
	public void onFinish(int id) {
		switch (id) {
			case APIServiceHelper.API_METHOD_GET_MYLETS:
				refreshMylets();
				break;
			default:
				break;
		}
	}

	@Override
	public void onError(int id, int statusCode, String errMsg) {

	}
}
