/*
 * Binds ScanActivity's views and click handlers. inject looks up four required views in the given
 * source and stores them in the activity's fields. It attaches listeners that forward list item
 * clicks to onItemClick, skip-button clicks to onSkip and back-image clicks to back. reset nulls
 * those same four fields and leaves the listeners attached.
 */
package com.cybedex.UI;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybedex.R;

public class ScanActivity$$ViewInjector implements ButterKnife.Injector<ScanActivity> {
    /**
     * findRequiredView fails when an id is absent, and the description string names the field and
     * method that needed the view.
     */
    public void inject(ButterKnife.Finder finder, final ScanActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lv_devices, "field 'mListDevices' and method 'onItemClick'");
        target.mListDevices = (ListView) view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                target.onItemClick(p0, p1, p2, p3);
            }
        });
        view = finder.findRequiredView(source, R.id.pb_loading_data, "field 'pbLoadingData'");
        target.pbLoadingData = (ProgressBar) view;
        view = finder.findRequiredView(source, R.id.btn_skip, "field 'btnSkip' and method 'onSkip'");
        target.btnSkip = (Button) view;
        // DebouncingOnClickListener filters rapid repeated clicks, so a fast double tap on skip
        // calls onSkip once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSkip();
            }
        });
        view = finder.findRequiredView(source, R.id.iv_back, "field 'btnBack' and method 'back'");
        target.btnBack = (ImageView) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    public void reset(ScanActivity target) {
        target.mListDevices = null;
        target.pbLoadingData = null;
        target.btnSkip = null;
        target.btnBack = null;
    }
}
