package com.cybedex.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.cybedex.R;
import com.cybedex.service.LocationService;
import com.cybedex.storage.LocalStorage;

/**
 * Lets the user choose the location mode, opened from Options. The chosen mode is stored and
 * applied at once through LocationService.startLocationUpdates(mode).
 */
public class LocationActivity extends BaseActivity {

    /**
     * The radio buttons of the three modes; each mode's button sits at the same index in both
     * arrays.
     */
    private static final int[] MODES = {LocationService.ACCURACY_NONE, LocationService.ACCURACY_LOW, LocationService.ACCURACY_HIGH};
    private static final int[] BUTTON_IDS = {R.id.rb_location_none, R.id.rb_location_low, R.id.rb_location_high};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RadioGroup rgLocationMode = (RadioGroup) findViewById(R.id.rg_location_mode);
        // If the stored mode matches none of the three, no button is checked.
        int mode = LocalStorage.getLocationServiceMode();
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == mode) {
                rgLocationMode.check(BUTTON_IDS[i]);
            }
        }
        // Set after the stored mode is shown, so only the user's choice restarts the updates.
        rgLocationMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group is cleared. That matches no button, so nothing
                // restarts.
                for (int i = 0; i < BUTTON_IDS.length; i++) {
                    if (BUTTON_IDS[i] == checkedId) {
                        LocationService.get().startLocationUpdates(MODES[i]);
                    }
                }
            }
        });
    }
}
