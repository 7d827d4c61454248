/*
 * Connects the tap's settings to an editable form. onStart subscribes to the TapManager's value
 * callbacks and asks for a read, and each reply fills its view. Save writes back only the fields
 * the user changed. Picking a firmware image goes through ListImagesActivity, and the result
 * starts a flash with a progress dialog that the flasher's callback closes.
 */
package com.cybedex.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybedex.R;
import com.cybedex.utils.PreferenceUtils;
import com.cybedex.utils.UiUtils;
import com.welreza.mylesdk.Constants;
import com.welreza.mylesdk.ImageFlasher;
import com.welreza.mylesdk.TapManager;

import java.util.UUID;

/**
 * Reads and changes the settings of the connected tap, opened from ScanActivity. It shows the
 * tap's battery and versions, writes the settings the user changed, and updates the firmware
 * with an image picked in ListImagesActivity.
 */
public class MyleDeviceParametersActivity extends BaseActivity implements TapManager.CharacteristicValueListener {

    /**
     * Request code that matches the firmware picker's answer in onActivityResult.
     */
    private static final int REQUEST_FIRMWARE_IMAGE = 1;

    private TextView tvBattery;
    private TextView tvHwVersion;
    private TextView tvFwVersion;
    private EditText etAudioLength;
    private EditText etMicLevel;
    private EditText etSilenceLevel;
    private EditText etSilenceLength;
    private EditText etAccelerometerSensitivity;
    private EditText etPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myle_device_parameters);

        tvBattery = (TextView) findViewById(R.id.tv_battery);
        tvHwVersion = (TextView) findViewById(R.id.tv_hw_version);
        tvFwVersion = (TextView) findViewById(R.id.tv_fw_version);
        etAudioLength = (EditText) findViewById(R.id.et_audio_length);
        etMicLevel = (EditText) findViewById(R.id.et_mic_level);
        etSilenceLevel = (EditText) findViewById(R.id.et_silence_level);
        etSilenceLength = (EditText) findViewById(R.id.et_silence_length);
        etAccelerometerSensitivity = (EditText) findViewById(R.id.et_accelerometer_sensitivity);
        etPin = (EditText) findViewById(R.id.et_pin);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.btn_update_firmware).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyleDeviceParametersActivity.this, ListImagesActivity.class);
                // The versions sent are whatever text the two views hold at the moment of the tap,
                // so they only reflect the tap once onFirmwareVersion and onHardwareVersion have
                // filled them.
                intent.putExtra(ListImagesActivity.CONNECTED_TAP_FW_VERSION, tvFwVersion.getText().toString());
                intent.putExtra(ListImagesActivity.CONNECTED_TAP_HW_VERSION, tvHwVersion.getText().toString());
                startActivityForResult(intent, REQUEST_FIRMWARE_IMAGE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is added before readParameters, so the read replies reach this screen.
        // onStop removes it again, so a stopped screen gets no callbacks.
        TapManager tm = TapManager.getInstance();
        tm.addCharacteristicValueListener(this);
        tm.readParameters();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TapManager.getInstance().removeCharacteristicValueListener(this);
    }

    /**
     * Each field keeps in its tag the value last read or written, so only changed ones are
     * written.
     */
    private void save() {
        writeIfChanged(etAudioLength, Constants.MYLE_CHAR_SETTING_AUDIO_LENGTH);
        writeIfChanged(etMicLevel, Constants.MYLE_CHAR_SETTING_MIC_LEVEL);
        writeIfChanged(etSilenceLevel, Constants.MYLE_CHAR_SETTING_SILENCE_LEVEL);
        writeIfChanged(etSilenceLength, Constants.MYLE_CHAR_SETTING_SILENCE_LENGTH);
        writeIfChanged(etAccelerometerSensitivity, Constants.MYLE_CHAR_SETTING_ACCELEROMETER_SENSITIVITY);
        String pin = etPin.getText().toString();
        // An empty PIN is never written, and a PIN equal to the one last read or written is
        // skipped.
        if (!TextUtils.isEmpty(pin) && !pin.equals(etPin.getTag())) {
            // The remembered PIN changes with it, so the tap is connected again with the new one.
            TapManager.getInstance().writePassword(pin);
            PreferenceUtils.setPassword(this, pin);
            etPin.setTag(pin);
        }
        UiUtils.showMessage(this, getString(R.string.parameters_saved));
    }

    private void writeIfChanged(EditText editText, UUID setting) {
        String value = editText.getText().toString();
        if (!TextUtils.isEmpty(value) && !value.equals(editText.getTag())) {
            // The parsed int is narrowed to its low 8 bits. For example, 200 is sent as the byte
            // -56, which show() reads back as 200, and 300 becomes 44.
            TapManager.getInstance().writeSetting(setting, (byte) Integer.parseInt(value));
            // Storing the written text as the tag means pressing save again without edits writes
            // nothing.
            editText.setTag(value);
        }
    }

    private void show(EditText editText, byte value) {
        // Masking with 0xFF reads the byte as unsigned, so -56 shows as 200. The same text goes
        // into the tag, so writeIfChanged treats the field as unchanged.
        String text = String.valueOf(value & 0xFF);
        editText.setText(text);
        editText.setTag(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick starts flashing. A cancelled picker leaves the screen as it is.
        if (requestCode == REQUEST_FIRMWARE_IMAGE && resultCode == RESULT_OK) {
            // The dialog stays up for the whole flash and is closed only in showFlashingResult.
            UiUtils.showProgressDialog(this, getString(R.string.progress_dialog_flashing));
            TapManager.getInstance().flashImage(data.getStringExtra(ListImagesActivity.IMAGE_PATH),
                    data.getStringExtra(ListImagesActivity.IMAGE_METADATA), new ImageFlasher.Callbacks() {
                        @Override
                        public void onComplete() {
                            showFlashingResult(getString(R.string.firmware_updated));
                        }

                        @Override
                        public void onException(ImageFlasher.ImageFlasherException e) {
                            showFlashingResult(getString(R.string.firmware_update_failed, e.getMessage()));
                        }
                    });
        }
    }

    private void showFlashingResult(final String message) {
        // The dialog and message are views, so this work is posted to the UI thread whatever
        // thread the flasher calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiUtils.cancelProgressDialog();
                UiUtils.showMessage(MyleDeviceParametersActivity.this, message);
            }
        });
    }

    @Override
    public void onAccelerometerSensitivity(byte level) {
        show(etAccelerometerSensitivity, level);
    }

    @Override
    public void onPassword(String password) {
        // The PIN is shown as it was read, and the tag is set so save only writes a PIN the user
        // typed.
        etPin.setText(password);
        etPin.setTag(password);
    }

    @Override
    public void onSilenceLevel(byte level) {
        show(etSilenceLevel, level);
    }

    @Override
    public void onSilenceLength(byte length) {
        show(etSilenceLength, length);
    }

    @Override
    public void onMicLevel(byte micLevel) {
        show(etMicLevel, micLevel);
    }

    @Override
    public void onBatteryLevel(byte batteryLevel) {
        // Battery is display-only, so it goes to a TextView with no tag and is never written back.
        tvBattery.setText(getString(R.string.battery_level, batteryLevel));
    }

    @Override
    public void onAudioLength(byte audioLength) {
        show(etAudioLength, audioLength);
    }

    @Override
    public void onFirmwareVersion(String firmwareVersion) {
        // This text is also what the firmware button passes on to the image picker.
        tvFwVersion.setText(firmwareVersion);
    }

    @Override
    public void onHardwareVersion(String hardwareVersion) {
        tvHwVersion.setText(hardwareVersion);
    }
}
