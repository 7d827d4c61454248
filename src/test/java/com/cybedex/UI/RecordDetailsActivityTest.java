package com.cybedex.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;
import com.cybedex.adapter.MyletsPagerBottomPanelAdapter;
import com.cybedex.model.Mylet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailsActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Test
	public void showsARecordWithItsMylets_queuesItsChanges_andShowsItsPlace() throws Exception {
		support.cloud.setPaid("demo@example.com", "basic");
		CloudRecords.login(support);
		CloudRecords.upload("a note about the trip", time(9), 52.52, 13.405);
		CloudRecords.upload("nowhere in particular", time(8), 0, 0);
		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		RecyclerView list = records.findViewById(R.id.lv_records);
		support.await(() -> list.getAdapter().getItemCount() == 3);

		RecordDetailsActivity details = open(records, list, 1);
		assertEquals("a note about the trip", text(details, R.id.et_text_record));
		assertEquals("Tuesday, March 5, 2024", text(details, R.id.tv_date));
		assertEquals("9:00 AM", text(details, R.id.tv_time));
		MyletsPagerBottomPanelAdapter mylets = (MyletsPagerBottomPanelAdapter) ((ViewPager) details.findViewById(R.id.viewpager)).getAdapter();
		support.await(() -> mylets.getListMylets().size() == 1);
		Mylet notes = mylets.getListMylets().get(0);
		assertEquals("com.example.notes", notes.getMyletRdns());
		assertTrue(notes.isActive());

		details.findViewById(R.id.btn_more).performClick();
		PopupWindow popup = shadowOf(details.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView();
		shadowOf(menu).performItemClick(0);
		Intent map = shadowOf(details).getNextStartedActivity();
		MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, map).setup().get();
		assertEquals("52.520000,13.405000", text(mapActivity, R.id.tv_location));

		RecordDetailsActivity nowhere = open(records, list, 2);
		nowhere.findViewById(R.id.btn_more).performClick();
		assertTrue(shadowOf(details.getApplication()).getLatestPopupWindow() == popup);
	}

	private static RecordDetailsActivity open(RecordsActivity records, RecyclerView list, int position) {
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
		list.getAdapter().bindViewHolder(holder, position);
		holder.itemView.findViewById(R.id.ll_content).performClick();
		return Robolectric.buildActivity(RecordDetailsActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static long time(int hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2024, Calendar.MARCH, 5, hour, 0);
		return calendar.getTimeInMillis();
	}
}
