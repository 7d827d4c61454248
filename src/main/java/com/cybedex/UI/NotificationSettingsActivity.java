/*
 * Lists four notification types, each with a check mark showing whether that notification is
 * enabled in LocalStorage. Tapping a row flips the matching stored flag and redraws the list, so
 * the check mark follows storage; the back icon closes the screen. Row position is the only key
 * linking a label, its stored flag and its click handling.
 */
package com.cybedex.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.storage.LocalStorage;

public class NotificationSettingsActivity extends BaseActivity {

	@InjectView(R.id.lv_notification_settings)
	protected ListView lvNotificationSettings;

	private NotificationSettingsAdapter mNotificationSettingsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_settings);
		ButterKnife.inject(this);

		mNotificationSettingsAdapter = new NotificationSettingsAdapter(this);
		lvNotificationSettings.setAdapter(mNotificationSettingsAdapter);
		lvNotificationSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item id equals the row position, so cases 0 to 3 must stay in the same order
				// as mNameSettings and as the switch in getView.
				int selectedItem = (int) mNotificationSettingsAdapter.getItemId(position);
				switch (selectedItem) {
					case 0:
						LocalStorage.saveNotificationBatteryLevel(!LocalStorage.isNotificationBatteryLevel());
						break;
					case 1:
						LocalStorage.saveNotificationUnrecognizedRecord(!LocalStorage.isNotificationUnrecognizedRecord());
						break;
					case 2:
						LocalStorage.saveNotificationUnassociatedRecord(!LocalStorage.isNotificationUnassociatedRecord());
						break;
					case 3:
						LocalStorage.saveNotificationMyletStatus(!LocalStorage.isNotificationMyletStatus());
						break;
					default:
						break;
				}

				// getView reads the flags fresh from storage, so redrawing makes the tapped row's
				// check mark follow the new value.
				mNotificationSettingsAdapter.notifyDataSetChanged();
			}
		});
	}

	@OnClick(R.id.iv_back)
	protected void back() {
		finish();
	}

	static class NotificationSettingsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Order matters: index n is the label for the flag handled by case n in both the click
		 * handler and getView.
		 */
		private final String[] mNameSettings = {
				"Battery is low",
				"A record hasn\'t been recognized",
				"A record hasn\'t been associated with a mylet",
				"A mylet has either returned success or failure"
		};

		public NotificationSettingsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mNameSettings.length;
		}

		@Override
		public String getItem(int position) {
			return mNameSettings[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated and its holder stored as the tag only when convertView is null;
		 * otherwise the holder is taken back from the tag. Both label and check visibility are set
		 * on every call because a recycled row still shows its previous position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_notification_settings, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvNotificationSetting.setText(mNameSettings[position]);
			boolean isCheckedItem = false;
			switch (position) {
				case 0:
					isCheckedItem = LocalStorage.isNotificationBatteryLevel();
					break;
				case 1:
					isCheckedItem = LocalStorage.isNotificationUnrecognizedRecord();
					break;
				case 2:
					isCheckedItem = LocalStorage.isNotificationUnassociatedRecord();
					break;
				case 3:
					isCheckedItem = LocalStorage.isNotificationMyletStatus();
					break;
				default:
					break;
			}
			// INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
			// when a setting is toggled.
			holder.ivCheckMark.setVisibility(isCheckedItem ? View.VISIBLE : View.INVISIBLE);

			return convertView;
		}

		/**
		 * Caches the row's label and check mark so getView skips view lookups on recycled rows.
		 */
		public class ViewHolder {
			@InjectView(R.id.tv_notification_setting)
			public TextView tvNotificationSetting;
			@InjectView(R.id.iv_check_mark)
			public ImageView ivCheckMark;

			public ViewHolder(View view) {
				ButterKnife.inject(this, view);
			}
		}
	}
}
