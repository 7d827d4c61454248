/*
 * Checks the home screen and the mylet web screen. One test opens a mylet screen without a mylet
 * and expects an empty title. The other installs two more mylets and checks how home shows them.
 * It follows home's three navigation buttons, then opens one mylet and replays the web view's URL
 * and extra headers against the cloud to check the page is served.
 */
package com.cybedex.UI;

import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.laidOut;
import static com.cybedex.UI.Screens.logIn;
import static com.cybedex.UI.Screens.next;
import static com.cybedex.UI.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;
import com.cybedex.net.APIServiceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MyletsActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Test
	public void aMyletScreenStartedWithoutAMyletOpensEmpty() {
		WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		assertEquals("", screen.textviewTitle.getText().toString());
	}

	@Test
	public void homeShowsTheUsersMyletsAndOpensOneWithHawkHeaders() throws Exception {
		logIn(support);
		APIServiceHelper.INSTANCE.installMarketMylet("com.example.todo", null);
		APIServiceHelper.INSTANCE.installMarketMylet("com.example.journal", null);
		// The installs are processed before home is built, so home lists Notes, To-do and Journal.
		support.runStartedServices();

		MyletsActivity home = Robolectric.buildActivity(MyletsActivity.class).setup().get();
		// Home counts as ready once Journal appears in the pager after layout.
		support.await(() -> laidOut() && withText(home.viewPager, "Journal") != null);
		// The first mylet takes the bottom panel's slot, the others the pager; icons come from the cloud.
		assertEquals("Notes", ((TextView) home.llMylet.findViewById(R.id.name_mylet)).getText().toString());
		View todo = (View) withText(home.viewPager, "To-do").getParent();
		ImageView icon = (ImageView) todo.findViewById(R.id.image);
		// An icon counts as loaded once its drawable is a bitmap.
		support.await(() -> laidOut() && icon.getDrawable() instanceof BitmapDrawable);
		// No tap is connected in this test, and the status reads N/A.
		assertEquals("N/A", home.tvDeviceStatus.getText().toString());

		click(home.llThoughts);
		assertEquals(RecordsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home.llSettings);
		assertEquals(OptionsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home.llMarket);
		assertEquals(MarketActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		click(todo);
		WebViewActivity mylet = next(home, WebViewActivity.class);
		assertEquals("To-do", mylet.textviewTitle.getText().toString());
		WebView web = mylet.webviewMylet;
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL points at the local cloud's port and carries a v query value after the mylet's
		// path.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + support.cloud.port() + "/mylet-app/com.example.todo?v="));
		// The cloud accepts the page's Hawk header for exactly this URL.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		// Copying the web view's extra headers onto a plain connection shows the cloud accepts
		// them for this URL outside the web view.
		for (Map.Entry<String, String> header : shadowOf(web).getLastAdditionalHttpHeaders().entrySet()) {
			page.setRequestProperty(header.getKey(), header.getValue());
		}
		assertEquals(200, page.getResponseCode());
		try (InputStream in = page.getInputStream()) {
			// The \A delimiter makes the scanner return the whole body as one token.
			assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("<h1>To-do</h1>"));
		}
	}
}
