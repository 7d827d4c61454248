/*
 * Gives each test its own CloudServer and clears it afterwards, and keeps the services it starts
 * in mServices for the length of one test. await interleaves running those services with idling
 * the main looper and checks the condition after each pass.
 */
package com.cybedex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cloud.CloudServer;

/**
 * Test rule: a fresh cloud stand-in on 127.0.0.1 for each test, with the app's server settings
 * pointed at it; await() runs the services the app starts (Robolectric only records them) and the
 * main looper until a condition holds.
 */
public class CloudTestSupport extends ExternalResource {
	public CloudServer cloud;
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();

	@Override
	protected void before() throws Throwable {
		cloud = CloudServer.start(0);
		String url = "http://127.0.0.1:" + cloud.port();
		// Both server settings get the same address, so either one the app reads reaches the local
		// server.
		System.setProperty("cybedex.server.url", url);
		System.setProperty("cybedex.server.dev.url", url);
	}

	@Override
	protected void after() {
		cloud.stop();
	}

	public void await(Callable<Boolean> done) throws Exception {
		// Polls for up to 20 seconds, sleeping 20 ms between passes.
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			Thread.sleep(20);
		}
		// One last check after the deadline, so a condition that became true during the final
		// sleep still passes; otherwise it fails with "timed out".
		assertTrue("timed out", done.call());
	}

	@SuppressWarnings("unchecked")
	public void runStartedServices() throws Exception {
		Intent intent;
		// Loops until the queue is empty, so services started by another service's startCommand
		// run in the same pass.
		while ((intent = shadowOf(MyleApplication.instance).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = mServices.get(name);
			// A new controller is built the first time a class is seen or after the service
			// stopped itself; otherwise the existing instance gets the command, as a running
			// service would.
			if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				mServices.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
		}
	}
}
