package com.cybedex.UI;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybedex.R;
import com.cybedex.utils.UiUtils;

import java.util.Locale;

/**
 * Shows the place of a record, given as the Location extra "location": its coordinates, and a
 * button that hands them to a map app as a geo: link.
 */
public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Location location = getIntent().getParcelableExtra("location");
        final String coordinates = String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
        ((TextView) findViewById(R.id.tv_location)).setText(coordinates);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_open_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates + "?q=" + coordinates)));
                } catch (ActivityNotFoundException e) {
                    UiUtils.showMessage(MapActivity.this, "There are no map apps installed.");
                }
            }
        });
    }
}
