/*
 * Lists the firmware images available for the firmware and hardware versions passed in the
 * launching intent, lets the user confirm one, downloads it and returns the file path to the
 * caller. onCreate shows a spinner and asks the shared FirmwareImagesManager for the images, with
 * this activity as listener. receiveListFirmwareImages fills the adapter, and confirming a tap in
 * onSelectItem starts downloadFirmwareImage. receiveFirmwareImage then returns the path and
 * metadata with RESULT_OK. onPause cancels any download in progress.
 */
package com.cybedex.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.adapter.ImagesAdapter;
import com.cybedex.net.model.Image;
import com.cybedex.service.FirmwareImagesManager;

import java.util.ArrayList;

public class ListImagesActivity extends BaseActivity implements ImagesAdapter.ImagesAdapterListener,
        FirmwareImagesManager.FirmwareImagesManagerListener {

    /**
     * Intent extra keys that the caller sets. If either is absent, getStringExtra passes a null
     * version on to the manager.
     */
    public static final String CONNECTED_TAP_FW_VERSION = "CONNECTED_TAP_FW_VERSION";
    public static final String CONNECTED_TAP_HW_VERSION = "CONNECTED_TAP_HW_VERSION";

    /**
     * Keys of the result extras that receiveFirmwareImage returns to the caller.
     */
    public static final String IMAGE_PATH = "image_path";
    public static final String IMAGE_METADATA = "image_metadata";

    @InjectView(R.id.images_recycler_view) protected RecyclerView rvImages;
    @InjectView(R.id.pb_loading_data) protected ProgressBar pbLoadingData;
    @InjectView(R.id.tv_no_items) protected TextView tvNoItems;

    private ImagesAdapter mImagesAdapter;

    private FirmwareImagesManager mFirmwareImagesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_images);
        ButterKnife.inject(this);

        String fwVersion = getIntent().getStringExtra(CONNECTED_TAP_FW_VERSION);
        String hwVersion = getIntent().getStringExtra(CONNECTED_TAP_HW_VERSION);

        mImagesAdapter = new ImagesAdapter(this);
        rvImages.setAdapter(mImagesAdapter);
        rvImages.setLayoutManager(new LinearLayoutManager(this));
        mImagesAdapter.setListener(this);

        // The spinner shows and the empty label stays hidden until receiveListFirmwareImages
        // arrives.
        showProgress(true);
        tvNoItems.setVisibility(View.GONE);
        mFirmwareImagesManager = FirmwareImagesManager.get();
        mFirmwareImagesManager.getAvailableFirmwareImages(fwVersion, hwVersion, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because the cancel runs in onPause, a download started from the dialog is dropped
        // whenever the activity leaves the foreground.
        mFirmwareImagesManager.cancelDownloadingFirmwareImage();
    }

    @OnClick(R.id.iv_back)
    protected void back() {
        finish();
    }

    private void showProgress(boolean isProgress) {
        if (isProgress) {
            rvImages.setVisibility(View.GONE);
            pbLoadingData.setVisibility(View.VISIBLE);
        } else {
            rvImages.setVisibility(View.VISIBLE);
            pbLoadingData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectItem(final Image image) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The activity is captured in a final local so the anonymous listener can pass it to the
        // manager as both context and listener.
        final ListImagesActivity activity = this;
        builder.setMessage(String.format(getString(R.string.alert_flash), image.getVersion()))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mFirmwareImagesManager.downloadFirmwareImage(activity, image, activity);
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void receiveListFirmwareImages(ArrayList<Image> listFirmwareImages) {
        showProgress(false);
        // A null list is handled like an empty one: the adapter is cleared and the no-items label
        // is shown.
        if (listFirmwareImages != null) {
            mImagesAdapter.setListImages(listFirmwareImages);
            tvNoItems.setVisibility(listFirmwareImages.isEmpty()? View.VISIBLE : View.GONE);
        } else {
            mImagesAdapter.setListImages(null);
            tvNoItems.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void receiveFirmwareImage(String imagePath, String imageMetadata) {
        // A null path leaves the activity open with no message, so the user can pick another
        // image.
        if (imagePath != null) {
            Intent intent = new Intent();
            intent.putExtra(IMAGE_PATH, imagePath);
            intent.putExtra(IMAGE_METADATA, imageMetadata);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
