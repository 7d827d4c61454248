/*
 * Connects the options layout to OptionsActivity. inject looks up each required view by id in
 * source and stores the trace-log and dev-account buttons in the activity's fields, since the
 * activity changes their visibility later. It then attaches a click listener to each of the twelve
 * views that forwards to the matching activity method. inject needs the inflated layout, so it
 * must run after the content view is set. reset clears only the two stored fields and leaves the
 * listeners on the views.
 */
package com.cybedex.UI;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.cybedex.R;

public class OptionsActivity$$ViewInjector implements ButterKnife.Injector<OptionsActivity>
{
	/**
	 * source is the object searched for views; the activity passes itself. findRequiredView fails
	 * with the quoted description when an id is missing, so every id below must exist in the
	 * activity_options layout.
	 */
	public void inject(ButterKnife.Finder finder, final OptionsActivity target, Object source)
	{
		// A single local is reused for each lookup, because a view is needed only long enough to
		// store it or attach its listener.
		View view;
		view = finder.findRequiredView(source, R.id.btn_trace_log, "field 'btnTraceLog' and method 'openTraceLog'");
		target.btnTraceLog = (Button) view;
		// ButterKnife's DebouncingOnClickListener ignores further clicks until the current one has
		// been handled, so a quick double tap opens one screen instead of two.
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.openTraceLog();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_login_dev_account, "field 'btnLoginDevAccount' and method 'loginDevAccount'");
		target.btnLoginDevAccount = (Button) view;
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.loginDevAccount();
					}
				});
		// From here on the views only get click handlers and no field keeps them, so reset has
		// nothing to clear for them.
		view = finder.findRequiredView(source, R.id.add_lang_button, "method 'openAddLanguage'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.openAddLanguage();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_connect_to_tap, "method 'connectToTap'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.connectToTap();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_mylet_key_phrases, "method 'openMyletKeyPhrases'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.openMyletKeyPhrases();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_location, "method 'openLocation'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.openLocation();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_account, "method 'openAccount'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.openAccount();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_about, "method 'openAbout'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.openAbout();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_notification_settings, "method 'openNotficationSettings'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.openNotficationSettings();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_send_feedback, "method 'sendFeedback'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.sendFeedback();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_logout, "method 'logout'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.logout();
					}
				});
		view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.back();
					}
				});
	}

	/**
	 * Drops the activity's references to the two stored buttons; the click listeners set in inject
	 * stay attached to the views.
	 */
	public void reset(OptionsActivity target)
	{
		target.btnTraceLog = null;
		target.btnLoginDevAccount = null;
	}
}
