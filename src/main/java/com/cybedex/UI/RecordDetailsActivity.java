/*
 * Shows one stored record. onCreate loads it by local id or remote id and finishes at once when
 * neither finds one, which skips onResume, so later code can rely on mRecord. onResume reloads the
 * text, rebuilds the mylet panel from this record's associations, and requests the mylet list;
 * that request's completion and any local association broadcast trigger another rebuild. Buttons
 * play, edit, share, delete, or re-recognize the record. Re-recognition downloads the audio when
 * no local file exists, then deletes this record and submits the file as a new one.
 */
package com.cybedex.UI;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.MyleConfig;
import com.cybedex.R;
import com.cybedex.UI.dialog.ChooseRecognitionLanguageFragment;
import com.cybedex.UI.views.TextRecordEditText;
import com.cybedex.adapter.MyletsPagerBottomPanelAdapter;
import com.cybedex.audio.AudioPlayer;
import com.cybedex.model.Association;
import com.cybedex.model.Mylet;
import com.cybedex.model.Record;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.processor.ActionProcessor;
import com.cybedex.service.RecordDownloader;
import com.cybedex.storage.DBManager;
import com.cybedex.utils.DateUtils;
import com.cybedex.utils.UiUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordDetailsActivity extends BaseActivity implements TextRecordEditText.TextRecordEditTextListener, APIResultReceiver.Receiver,
        MyletsPagerBottomPanelAdapter.MyletsPagerBottomPanelAdapterListener, ChooseRecognitionLanguageFragment.ChooseRecognitionLanguageFragmentListener,
        RecordDownloader.RecordDownloaderListener{

    @InjectView(R.id.et_text_record)
    protected TextRecordEditText etTextRecord;
    @InjectView(R.id.viewpager)
    protected ViewPager viewPager;
    @InjectView(R.id.indicator)
    protected CirclePageIndicator mCircleIndicator;
    @InjectView(R.id.tv_date)
    protected TextView tvDate;
    @InjectView(R.id.tv_time)
    protected TextView tvTime;

    /**
     * Keys for the intent extras; a missing extra reads as 0, which onCreate treats as not given.
     */
    public static final String RECORD_ID = "record_id";
    public static final String MYLE_RECORD_ID = "myle_record_id";
    private DBManager mDB;
    private Record mRecord;
    private AudioPlayer mAudioPlayer;
    private MyletsPagerBottomPanelAdapter mMyletsPagerBottomPanelAdapter;
    private ActionProcessor mActionProcessor;
    private APIResultReceiver mAPIResultReceiver;
    /**
     * Stays -1 until onSelectLanguage stores the chosen id; sendRecordForRecognition passes it to
     * processNewRecord.
     */
    private int mLanguageId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_details);
        ButterKnife.inject(this);

        // The local id is checked first, so if both extras are present, RECORD_ID wins.
        long recordId = getIntent().getLongExtra(RECORD_ID, 0);
        long myleRecordId = getIntent().getLongExtra(MYLE_RECORD_ID, 0);
        mDB = DBManager.get();
        mAudioPlayer = AudioPlayer.get();
        mActionProcessor = new ActionProcessor();
        // new Handler() binds to the looper of the thread running onCreate, which is the main
        // thread.
        mAPIResultReceiver = new APIResultReceiver(new Handler());
        if (recordId > 0) {
            mRecord = mDB.getRecordById(recordId);
        } else if (myleRecordId > 0) {
            mRecord = mDB.getRecordByMyleId(myleRecordId);
        }
        if (mRecord == null) {
            finish();

        } else {
            etTextRecord.setBackPressedListener(this);

            mMyletsPagerBottomPanelAdapter = new MyletsPagerBottomPanelAdapter(this);
            mMyletsPagerBottomPanelAdapter.setListener(this);
            viewPager.setAdapter(mMyletsPagerBottomPanelAdapter);
            mCircleIndicator.setViewPager(viewPager);
            tvDate.setText(DateUtils.getFullDateForRecord(mRecord.getTime()));
            tvTime.setText(DateUtils.getShortTimeForRecord(mRecord.getTime()));

            // The pager's measured size is 0 until the first layout pass, so the size is handed to
            // the adapter only once layout has run.
            ViewTreeObserver viewTreeObserver = viewPager.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the adapter gets the size once and not
                    // on every later layout.
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mMyletsPagerBottomPanelAdapter.setSizeContainer(viewPager.getMeasuredWidth(), viewPager.getMeasuredHeight());
                }
            });
        }
    }

    /**
     * Any local broadcast matching the filter registered in onResume rebuilds the panel from the
     * database.
     */
    private BroadcastReceiver mAssociationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMylets();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so updates are handled only while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAssociationsReceiver, new IntentFilter("event_association_updated"));
        // The activity is the callback target only between onResume and onPause; onPause sets it
        // back to null.
        mAPIResultReceiver.setReceiver(this);
        refreshMylets();
        APIServiceHelper.INSTANCE.getMylets(mAPIResultReceiver);
        // Every resume leaves edit mode and reloads the editor from mRecord's text.
        stopEdit();
        etTextRecord.setText(mRecord.getText());
    }

    @Override
    protected void onPause() {
        super.onPause();

        mAPIResultReceiver.setReceiver(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAssociationsReceiver);
    }

    @Override
    public void onBackPressed() {
        // The system back key does the same as the on-screen back arrow: reopen the records list.
        goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops playback when the screen is destroyed, so audio started by playRecord does not
        // keep playing.
        mAudioPlayer.stop();
    }

    @OnClick(R.id.iv_back)
    protected void back() {
        goBack();
    }

    @OnClick(R.id.btn_play)
    protected void playRecord(){
        mAudioPlayer.play(mRecord);
    }

    @OnClick(R.id.btn_edit)
    protected void editRecord(){
        startEdit();
    }

    @OnClick(R.id.btn_share)
    protected void shareRecord(){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mRecord.getText());
        // The chooser title is empty; only the record's text is shared, as plain text.
        startActivity(Intent.createChooser(sharingIntent, ""));
    }

    @OnClick(R.id.btn_delete)
    protected void deleteRecord(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.alert_delete_record);
        alertDialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mActionProcessor.deleteRecord(mRecord.getRecordId(), true);
                // The screen closes right after the delete is requested, without waiting for any
                // result.
                finish();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @OnClick(R.id.btn_rerecognize_record)
    protected void rerecognizeRecord(){
        // Passes the record's current language to the dialog; the user's choice comes back through
        // onSelectLanguage.
        ChooseRecognitionLanguageFragment chooseLanguageFragment = ChooseRecognitionLanguageFragment.newInstance(mRecord.getLanguage());
        chooseLanguageFragment.setListener(this);
        chooseLanguageFragment.show(getFragmentManager(), ChooseRecognitionLanguageFragment.TAG);
    }

    @OnClick(R.id.btn_more)
    protected void openMoreActions(View view){
        showPopupMenu(view);
    }

    /**
     * Making the editor non-focusable keeps taps from reopening editing. The keyboard is hidden
     * only when some view has focus, because hiding needs that view's window token.
     */
    private void stopEdit() {
        etTextRecord.clearFocus();
        etTextRecord.setFocusable(false);
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * setFocusableInTouchMode undoes the setFocusable(false) in stopEdit. The cursor goes to the
     * end of the text, so for a 12-character text the selection is 12.
     */
    private void startEdit() {
        etTextRecord.setFocusableInTouchMode(true);
        etTextRecord.requestFocus();
        etTextRecord.setSelection(etTextRecord.getText().length());
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etTextRecord, 0);
        }
    }

    private void showPopupMenu(View view) {
        final double latitude = mRecord.getLatitude();
        final double longitude = mRecord.getLongitude();

        // The menu appears only when the record has a location, and 0.0/0.0 counts as none. For
        // example, lat 0.0 with lon 12.5 shows it, while exactly 0.0/0.0 shows nothing.
        if (latitude != 0.0 || longitude != 0.0){
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.record_actions);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    boolean handled = false;

                    if (item.getItemId() == R.id.show_map) {
                        Intent intent = new Intent(RecordDetailsActivity.this, MapActivity.class);
                        // The Location only carries the two coordinates, and the provider name is
                        // empty. Location is Parcelable, so it can go into an intent extra.
                        Location location = new Location("");
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);
                        intent.putExtra("location", location);
                        startActivity(intent);
                        handled = true;
                    }

                    // Returns false for any item other than show_map, so the tap is reported as
                    // not handled.
                    return handled;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * CLEAR_TOP brings an existing RecordsActivity forward and removes the activities above it;
     * finish then closes this screen as well.
     */
    private void goBack(){
        Intent intent = new Intent(this, RecordsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Called by the editor through the listener set in onCreate. It saves the current editor text
     * to the record, then leaves edit mode.
     */
    @Override
    public void onImeBack(EditText editText){
        mActionProcessor.updateRecord(mRecord.getRecordId(), etTextRecord.getText().toString());
        stopEdit();
    }

    /**
     * Marks each mylet active when any of this record's associations has the same rdns, comparing
     * every mylet with every association. For example, with mylets A, B and C and a single
     * association for B, only B is active.
     */
    private void refreshMylets(){
        ArrayList<Mylet> allMylets = new ArrayList<>();
        List<Association> associations = mDB.getAssociationsByRecordId(mRecord.getRecordId());
        ArrayList<Mylet> mylets = mDB.getMyletsList();
        for (Mylet mylet : mylets){
            boolean isFound = false;
            for (Association association : associations){
                if (association.getMyletRdns().equals(mylet.getMyletRdns())){
                    isFound = true;
                    break;
                }
            }
            mylet.setIsActive(isFound);
            allMylets.add(mylet);
        }
        mMyletsPagerBottomPanelAdapter.setListMylets(allMylets);
    }

    @Override
    public void onSelectMylet(final Mylet mylet) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The dialog text depends on the mylet's current state: active mylets get the remove
        // prompt, inactive ones the add prompt.
        alertDialog.setMessage(mylet.isActive() ? R.string.alert_confirm_remove_associate : R.string.alert_confirm_add_associate);
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mylet.isActive()){
                    mActionProcessor.removeAssociationAction(mRecord.getRecordId(), mylet.getMyletRdns());
                } else {
                    mActionProcessor.addAssociationAction(mRecord.getRecordId(), mylet.getMyletRdns());
                }
                // Flips the local flag and redraws at once, without waiting for the database. The
                // next refreshMylets rebuilds the flags from stored associations.
                mylet.setIsActive(!mylet.isActive());
                mMyletsPagerBottomPanelAdapter.notifyDataSetChanged();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    @Override
    public void onFinish(int requestId) {
        refreshMylets();
    }

    @Override
    public void onError(int requestId, int errorCode, String errorMsg) {

    }

    @Override
    public void onSelectLanguage(int languageId) {
        mLanguageId = languageId;

        if (TextUtils.isEmpty(mRecord.getFilename())) {
            UiUtils.showProgressDialog(this, getString(R.string.progress_dialog_preparing));
            new RecordDownloader(mRecord, MyleConfig.getRecordsDir(this), this).execute();
        } else {
            File mediafile = new File(mRecord.getFilename());
            if (!mediafile.exists()) {
                UiUtils.showProgressDialog(this, getString(R.string.progress_dialog_preparing));
                new RecordDownloader(mRecord, MyleConfig.getRecordsDir(this), this).execute();
            } else {
                sendRecordForRecognition(mRecord);
            }
        }
    }

    @Override
    public void onFinish(Record record) {
        UiUtils.cancelProgressDialog();
        sendRecordForRecognition(record);
    }

    private void sendRecordForRecognition(Record record){
        // The current record is deleted, and its file is submitted as a new record with its
        // original time and device fields plus mLanguageId. The records list then opens in a fresh
        // task, and this screen closes.
        ActionProcessor actionProcessor = new ActionProcessor();
        actionProcessor.deleteRecord(record.getRecordId(), false);
        actionProcessor.processNewRecord(record.getFilename(), record.getTime(), mLanguageId, record.getTapMac(), record.getHwVersion(), record.getFwVersion());
        RecordsActivity.start(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }
}
