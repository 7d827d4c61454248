/*
 * Binds RecordDetailsActivity to its layout. inject finds five required views and stores them in
 * the activity's fields: the text editor, the pager, its page indicator, and the date and time
 * labels. It then attaches click listeners to seven buttons that call the matching activity
 * methods. Only the btn_more handler passes the clicked view along, and the activity uses it as
 * the anchor of its popup menu. reset nulls the five stored fields.
 */
package com.cybedex.UI;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybedex.R;
import com.cybedex.UI.views.TextRecordEditText;
import com.viewpagerindicator.CirclePageIndicator;

public class RecordDetailsActivity$$ViewInjector implements ButterKnife.Injector<RecordDetailsActivity>
{
	public void inject(ButterKnife.Finder finder, final RecordDetailsActivity target, Object source)
	{
		View view;
		// Each cast must match the view type declared in the layout, or it fails with
		// ClassCastException. A missing id makes findRequiredView fail with the quoted
		// description.
		view = finder.findRequiredView(source, R.id.et_text_record, "field 'etTextRecord'");
		target.etTextRecord = (TextRecordEditText) view;
		view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
		target.viewPager = (ViewPager) view;
		view = finder.findRequiredView(source, R.id.indicator, "field 'mCircleIndicator'");
		target.mCircleIndicator = (CirclePageIndicator) view;
		view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
		target.tvDate = (TextView) view;
		view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
		target.tvTime = (TextView) view;
		view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
		// The debouncing listener ignores repeat clicks until the current one is handled, so the
		// back action runs once per tap.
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
		view = finder.findRequiredView(source, R.id.btn_play, "method 'playRecord'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.playRecord();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_edit, "method 'editRecord'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.editRecord();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_share, "method 'shareRecord'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.shareRecord();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_delete, "method 'deleteRecord'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.deleteRecord();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_rerecognize_record, "method 'rerecognizeRecord'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						target.rerecognizeRecord();
					}
				});
		view = finder.findRequiredView(source, R.id.btn_more, "method 'openMoreActions'");
		view.setOnClickListener(
				new butterknife.internal.DebouncingOnClickListener()
				{
					@Override
					public void doClick(
							android.view.View p0
					)
					{
						// p0 is the tapped button itself, and openMoreActions anchors its popup
						// menu to it.
						target.openMoreActions(p0);
					}
				});
	}

	/**
	 * Only the five injected fields are cleared; the click listeners stay on their views.
	 */
	public void reset(RecordDetailsActivity target)
	{
		target.etTextRecord = null;
		target.viewPager = null;
		target.mCircleIndicator = null;
		target.tvDate = null;
		target.tvTime = null;
	}
}
