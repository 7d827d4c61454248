package com.cybedex.processor;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleConfig;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.DBManager;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.nio.file.Files;

import recognizer.RecognizerServer;

/**
 * Test rule: the recogniser stand-in on 127.0.0.1 with the app's recogniser settings pointed at it;
 * speech spoken by espeak-ng; a logged-in demo user of the cloud stand-in.
 */
public class SpeechTestSupport extends ExternalResource {
	public RecognizerServer recognizer = new RecognizerServer();

	@Override
	protected void before() throws Throwable {
		// the database outlives a test (DBManager keeps it open), the cloud stand-in does not
		DBManager.get().clearDatabase();
		// Port 0 lets the server pick a free port; start returns the port it got.
		String url = "http://127.0.0.1:" + recognizer.start(0);
		// Both recogniser providers are pointed at the same local server.
		System.setProperty("cybedex.recognizer.ibm.url", url);
		System.setProperty("cybedex.recognizer.nuance.url", url);
	}

	@Override
	protected void after() {
		recognizer.stop();
	}

	/** espeak-ng speaks the text; sox makes it a mono 16-bit WAV file of the rate, or raw samples. */
	public static File speak(String text, int rate, boolean raw) throws Exception {
		File spoken = File.createTempFile("spoken", ".wav");
		File out = File.createTempFile("speech", raw ? ".raw" : ".wav");
		// -s sets speed in words per minute; -w writes a WAV file.
		run("espeak-ng", "-v", "en-us+m3", "-s", "100", "-w", spoken.getPath(), text);
		// sox picks the output format from the extension, which gives either a .raw or a .wav
		// file.
		run("sox", spoken.getPath(), "-r", String.valueOf(rate), "-c", "1", "-b", "16", "-e", "signed-integer", out.getPath());
		spoken.delete();
		out.deleteOnExit();
		return out;
	}

	/** A WAV file of the speech in the app's records folder, as a new record has. */
	public static String recordFile(String text, int rate) throws Exception {
		// The nanoTime name keeps several records made in one test from colliding.
		File file = new File(MyleConfig.getRecordsDir(com.cybedex.MyleApplication.instance), System.nanoTime() + ".wav");
		Files.copy(speak(text, rate, false).toPath(), file.toPath());
		return file.getPath();
	}

	private static void run(String... command) throws Exception {
		// A non-zero exit fails the test with the command line as its message; inheritIO shows the
		// tools' output.
		assertEquals(String.join(" ", command), 0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}

	public static void login(final CloudTestSupport cloud) throws Exception {
		final boolean[] done = {false};
		APIResultReceiver receiver = new APIResultReceiver(new Handler(Looper.getMainLooper()));
		receiver.setReceiver(new APIResultReceiver.Receiver() {
			@Override public void onFinish(int requestId) { done[0] = true; }
			// Any login error fails the test from the callback.
			@Override public void onError(int requestId, int errorCode, String errorMsg) { throw new AssertionError(errorMsg); }
		});
		APIServiceHelper.INSTANCE.login("demo@example.com", "demo1234", false, receiver);
		cloud.await(() -> done[0]);
	}
}
