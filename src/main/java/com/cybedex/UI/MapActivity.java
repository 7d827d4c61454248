/*
 * Reads the record's place from the launching intent's "location" extra and shows it as text with
 * a back arrow.
 */
package com.cybedex.UI;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybedex.R;

import java.util.Locale;

/**
 * Shows the place of a record, given as the Location extra "location", as its coordinates.
 */
public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Locale.US keeps the decimal point a dot in any locale, and %.6f rounds to six places, so
        // 1.5 and 2.25 show as 1.500000,2.250000.
        Location location = getIntent().getParcelableExtra("location");
        ((TextView) findViewById(R.id.tv_location)).setText(String.format(Locale.US, "%.6f,%.6f",
                location.getLatitude(), location.getLongitude()));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
