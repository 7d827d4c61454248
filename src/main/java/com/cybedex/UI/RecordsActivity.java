/*
 * Shows the list of saved voice records, with search, swipe-to-delete, a language picker and a
 * record button. The record button toggles through startRecording, which drives a shared
 * PcmAudioRecorder and, on stop, hands the output file and start time to ActionProcessor.
 * setStateBottomPanel and setTimer mirror the isRecording flag in the bottom panel and the
 * elapsed-time label. The adapter refreshes with the current search text on start, on each text
 * change, on the local "event_records-list-updated" broadcast and when an API request finishes.
 * onResume starts the records and account-sync requests, and onPause detaches the result receiver
 * again.
 */
package com.cybedex.UI;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.MyleConfig;
import com.cybedex.R;
import com.cybedex.UI.dialog.SelectLanguageDialog;
import com.cybedex.adapter.RecordsAdapter;
import com.cybedex.audio.PcmAudioRecorder;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.processor.ActionProcessor;
import com.cybedex.service.LocationService;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.DateUtils;
import com.cybedex.utils.LogUtils;
import com.cybedex.utils.UiUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class RecordsActivity extends BaseActivity implements APIResultReceiver.Receiver {

	/**
	 * Request code that onRequestPermissionsResult matches so it reacts only to the microphone
	 * request.
	 */
	private final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    @InjectView(R.id.et_search) protected EditText etSearch;
    @InjectView(R.id.lv_records) protected RecyclerView lvRecords;
    @InjectView(R.id.iv_record) protected ImageView ivRecord;
    @InjectView(R.id.btn_select_language) protected TextView btnSelectLanguage;
    @InjectView(R.id.fl_bottom_panel) protected FrameLayout flBottomPanel;
    @InjectView(R.id.tv_time_recording) protected TextView tvTimeRecording;
    @InjectView(R.id.pb_loading_data) protected ProgressBar pbLoadingData;
    private APIResultReceiver mAPIResultReceiver;
    private RecordsAdapter mAdapter;
    private Timer mTimer;
    private PcmAudioRecorder mRecorder;

    /**
     * A flag of 0 keeps the intent's default flags, and any other value replaces them through
     * setFlags rather than being added to them.
     */
    public static void start(Context context, int flag) {
        Intent starter = new Intent(context, RecordsActivity.class);
        if (flag != 0) {
            starter.setFlags(flag);
        }
        context.startActivity(starter);
    }

    private DBManager db;

    @OnClick(R.id.btn_select_language) public void selectLanguage() {
        SelectLanguageDialog dialog = new SelectLanguageDialog();
        dialog.show(getFragmentManager(), SelectLanguageDialog.TAG);
    }

    @OnClick(R.id.iv_record)
    public void buttonRecording() {
        // When the permission is missing, nothing is recorded now, and recording starts later from
        // onRequestPermissionsResult once the user grants it.
        int permissionStatus = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);

        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            // красивый алерт диалог объясняющий зачем нам этот доступ к микрофону
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                String information = getString(R.string.information);
                String permissionExtText = getString(R.string.record_audio_permission_explanation);
                UiUtils.showSimpleDialog(this, information, permissionExtText, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(RecordsActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
                    }
                });

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
            }
        }
    }

    /**
     * Wall-clock time at which the current recording started, used both to name the output file
     * and as the record time passed to processNewRecord.
     */
    private long mRecordMillis;
    private String outputFile = null;
    /**
     * True between a successful start and the next stop, and flipped only at the end of
     * startRecording.
     */
    private boolean isRecording = false;

	/**
	 * Acts as a toggle. While recording, it stops and resets the recorder and submits the file.
	 * Otherwise it starts only from the INITIALIZING state, and on ERROR it returns early, so the
	 * flag and panel stay idle and the next tap can try again.
	 */
	public void startRecording() {

		if (isRecording) {
			// остановка записи
            mRecorder.stop();
            mRecorder.reset();
            ActionProcessor processor = new ActionProcessor();
			// The active language is read at stop time, so a language picked during the recording
			// is the one stored with it.
			processor.processNewRecord(outputFile, mRecordMillis, LocalStorage.getActiveLanguageId(), null, null, null);

		} else { // начало записи
            if (PcmAudioRecorder.State.INITIALIZING == mRecorder.getState()) {

                LocationService.get().saveLastLocation();
                // запоминаем время когда была начата запись, оно нам понадобится что бы правильно сохранить файл записи
                mRecordMillis = System.currentTimeMillis();

                // The file lives in the records directory under a name built from mRecordMillis,
                // and outputFile keeps this path until the stop branch passes it on.
                outputFile = new File(MyleConfig.getRecordsDir(RecordsActivity.this), MyleConfig.getRecordAudioFileName(mRecordMillis)).getAbsolutePath();
                mRecorder.setOutputFile(outputFile);
                mRecorder.prepare();
                mRecorder.start();

            } else if (PcmAudioRecorder.State.ERROR == mRecorder.getState()) {
                // The failed recorder is released and replaced by a fresh instance from
                // getInstanse before the error message is shown.
                mRecorder.release();
                mRecorder = PcmAudioRecorder.getInstanse();
                mRecorder.setOutputFile(outputFile);
                // выводим сообщение об ошибке для юзера
                UiUtils.showMessage(this, getString(R.string.unexpected_error));
                return;
            }
        }

        // переключаем статус записи
        isRecording = !isRecording;
        // меняем интерфейс
        setStateBottomPanel(isRecording);
	}
	
	@OnClick(R.id.iv_back)
	public void back() {
		// The on-screen back arrow and the hardware back key both leave through goBack.
		goBack();	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records);
		
		// This must follow setContentView, because the injected views are looked up in the layout
		// just set and are used right below.
		ButterKnife.inject(this);

		db = DBManager.get();
        // The Handler is bound to the main looper, since onCreate runs on the UI thread.
        mAPIResultReceiver = new APIResultReceiver(new Handler());

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        lvRecords.setLayoutManager(llm);

        mAdapter = new RecordsAdapter(this);
        lvRecords.setAdapter(mAdapter);

        // свайп влево удаляет запись
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            // Returning false disables drag reordering, so only the left swipe set in the
            // constructor acts on rows.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            // The row's current adapter position chooses the record that the adapter deletes.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // при закрытии записи на свайп - удаляем
                mAdapter.deleteItem(viewHolder.getAdapterPosition());
            }

            // Returning 0 for the header row means onSwiped is only ever called for record rows.
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // не удаляем хедер
                if (viewHolder instanceof RecordsAdapter.HeaderViewHolder)
                    return 0;
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(lvRecords);

        // One recorder is kept for the activity's lifetime, replaced only in the ERROR branch of
        // startRecording and released in onDestroy.
        mRecorder = PcmAudioRecorder.getInstanse();
        
        // The receiver is registered here and unregistered in onDestroy, so broadcasts still
        // refresh the list while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("event_records-list-updated"));
        

        etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit re-filters the list with the whole current text, not just the changed
				// part.
				mAdapter.refreshRecords(etSearch.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});


        // Treats a tap on the search field's right-hand drawable as a clear button.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            private final int DRAWABLE_LEFT = 0;
            private final int DRAWABLE_TOP = 1;
            private final int DRAWABLE_RIGHT = 2;
            private final int DRAWABLE_BOTTOM = 3;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Compares the touch's raw X with the field's right edge minus the icon width.
                    // For example, with right 1080 and an icon 60 wide, lifts at X 1020 or more
                    // clear the search.
                    if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        etSearch.setText("");
                        mAdapter.refreshRecords("");
                        // Returning true consumes the clear tap, while every other touch returns
                        // false and reaches the field as usual.
                        return true;
                    }
                }
                return false;
            }});
	}

    @Override
    protected void onStart() {
        super.onStart();
        mAdapter.refreshRecords(etSearch.getText().toString());
        // The button shows only the first three characters of the selected language name, so
        // "English" becomes "Eng".
        btnSelectLanguage.setText(db.getSelectedLangName().substring(0, 3));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is re-attached on each resume because onPause sets it to null.
        mAPIResultReceiver.setReceiver(this);

        // показываем прогресс, если записи еще не грузили
        if (LocalStorage.getRecordLastUpdateTime() == 0) {
            // The progress bar stays up until onFinish hides it.
            showProgress();
        }

        // Both requests are sent on every resume, not only the first.
        APIServiceHelper.INSTANCE.getRecords(mAPIResultReceiver);
        APIServiceHelper.INSTANCE.syncAccount(mAPIResultReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here keeps results that arrive after pause from touching this activity's
        // views.
        mAPIResultReceiver.setReceiver(null);
    }

    @Override
    public void onUserInteraction() {
        // onUserInteraction runs for each key, touch or trackball event dispatched to the
        // activity.
        super.onUserInteraction();
        // при любом взаимодействии с приложением, происходит и перепроверка выбранного языка
        btnSelectLanguage.setText(db.getSelectedLangName().substring(0, 3));
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The recorder is released even if a recording is still running, and that recording is
		// never passed to ActionProcessor.
		if (mRecorder != null) {
			mRecorder.release();
		}
		
		if (mTimer != null) {
			// The timer is cancelled because its task keeps posting label updates to the UI
			// thread.
			mTimer.cancel();
		}

		mAdapter.destroy();
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

	}

	/**
	 * The message extra is only logged, and any broadcast with this action refreshes the list with
	 * the current search text.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			LogUtils.logD("receiver", "Got message: " + message);
            mAdapter.refreshRecords(etSearch.getText().toString());
		}
	};
	
	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == PERMISSIONS_REQUEST_RECORD_AUDIO) {
			// An empty result, such as a cancelled request, or a denial does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				startRecording();
			}
		}
	}

	private void goBack() {
		Intent intent = new Intent(this, MyletsActivity.class);
		// CLEAR_TOP removes the activities above an existing MyletsActivity in the task, and
		// finish then closes this screen too.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}
	
	/**
	 * Active means recording, which shows the stop icon, the active bar colour and a running
	 * timer, while inactive shows the microphone, the inactive colour and hides the timer.
	 */
	private void setStateBottomPanel(boolean isActive) {
		setTimer(isActive);
		
		if (isActive) {
			ivRecord.setImageResource(R.drawable.icon_stop);
			flBottomPanel.setBackgroundResource(R.color.bottom_active_menu_bar_color);
		} else {
			ivRecord.setImageResource(R.drawable.icon_microphone);
			flBottomPanel.setBackgroundResource(R.color.bottom_inactive_menu_bar_color);
		}
			
	}
	
	/**
	 * Whole seconds elapsed in the current recording, incremented on the Timer thread and read on
	 * the UI thread.
	 */
	private long numberTimerTick = 0;
	
	private void setTimer(boolean isActive) {
		// The start branch creates a new Timer, and the stop branch cancels the existing one,
		// clears it and resets the tick count.
		if (isActive) {
			tvTimeRecording.setVisibility(View.VISIBLE);
			tvTimeRecording.setText("00:00");
			
			final TimerTask timerTask = new TimerTask() {
				
				@Override
				public void run() {
					numberTimerTick++;
					
					// The label is a view, so the tick posts its update to the UI thread instead
					// of setting the text from the Timer thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// This value is in milliseconds. For example, tick
							// 75 becomes 75000 ms before formatting.
							long currentMillis = TimeUnit.SECONDS.toMillis(numberTimerTick);
							// DateUtils.getTimeForRecorder turns the elapsed milliseconds into the
							// label text.
							tvTimeRecording.setText(DateUtils.getTimeForRecorder(currentMillis));
						}
					});
				}
			};

			mTimer = new Timer();
			// The first tick comes after one second and then every second at a fixed rate, so late
			// ticks catch up and the count keeps close to real elapsed seconds.
			mTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
		} else {
			mTimer.cancel();
			mTimer = null;
			numberTimerTick = 0;
			tvTimeRecording.setVisibility(View.GONE);
		}
	}

    private void showProgress() {
        pbLoadingData.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's layout space while the spinner shows.
        lvRecords.setVisibility(View.INVISIBLE);
    }

    private void hideProgress() {
        pbLoadingData.setVisibility(View.INVISIBLE);
        lvRecords.setVisibility(View.VISIBLE);
    }


    /**
     * Errors are ignored here, and the spinner is hidden only by onFinish.
     */
    @Override
    public void onError(int requestId, int errorCode, String errorMessage) {
    }

    @Override
    public void onFinish(int requestId) {
        // This runs for any request id, so the spinner is hidden and the list reloaded after
        // either the records request or the account sync.
        hideProgress();
        mAdapter.refreshRecords(etSearch.getText().toString());
    }
}
