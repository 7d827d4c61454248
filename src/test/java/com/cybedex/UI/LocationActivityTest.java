/*
 * Checks the location settings screen and the sending of logged places. The first test picks
 * accuracy modes, then reads the chosen mode back from storage and reads the service's location
 * client state through reflection. The second feeds two places to the location service and checks
 * that a records fetch sends both places to the cloud and stores the newer time as the last one
 * sent.
 */
package com.cybedex.UI;

import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.logIn;
import static com.cybedex.UI.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.widget.RadioGroup;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.service.LocationService;
import com.cybedex.storage.LocalStorage;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Test
	public void optionsOpensItAndTheChosenModeIsStoredAndApplied() throws Exception {
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		click(options, R.id.btn_location);
		LocationActivity activity = next(options, LocationActivity.class);
		RadioGroup group = activity.findViewById(R.id.rg_location_mode);
		// Low accuracy is the mode checked before anything has been chosen.
		assertEquals(R.id.rb_location_low, group.getCheckedRadioButtonId());

		activity.findViewById(R.id.rb_location_high).performClick();
		assertEquals(LocationService.ACCURACY_HIGH, LocalStorage.getLocationServiceMode());
		// Choosing high accuracy is expected to start connecting the location client; choosing
		// none must leave it neither connecting nor connected.
		assertTrue(locationClient().isConnecting());
		activity.findViewById(R.id.rb_location_none).performClick();
		assertEquals(LocationService.ACCURACY_NONE, LocalStorage.getLocationServiceMode());
		assertFalse(locationClient().isConnecting() || locationClient().isConnected());
	}

	@Test
	public void aSyncSendsEveryPlaceLoggedSinceTheLastOne() throws Exception {
		logIn(support);
		long now = System.currentTimeMillis();
		// Two places a minute apart; the later one, now, is the value the last-sent time must
		// reach.
		for (long time : new long[] {now - 60000, now}) {
			Location place = new Location("fused");
			place.setTime(time);
			place.setLatitude(52.37);
			place.setLongitude(4.89);
			LocationService.get().onLocationChanged(place);
		}
		// The places go out as part of a records fetch, and the wait ends once the stored
		// last-sent time equals the later place's time.
		APIServiceHelper.INSTANCE.getRecords(null);
		support.await(() -> LocalStorage.getLastSentMaxLocationTime() == now);
		assertEquals(2, support.cloud.places("demo@example.com").size());
	}

	/**
	 * Reads the service's private mGoogleApiClient field by reflection, so renaming that field
	 * breaks this helper at run time.
	 */
	private static GoogleApiClient locationClient() throws Exception {
		Field field = LocationService.class.getDeclaredField("mGoogleApiClient");
		field.setAccessible(true);
		return (GoogleApiClient) field.get(LocationService.get());
	}
}
