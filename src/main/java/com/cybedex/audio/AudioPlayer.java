/*
 * Plays a Record's audio through one shared MediaPlayer, and downloads the file first when the
 * record has no filename or its file is missing. The player is a lazily created singleton, and
 * init must be called before play because play uses the static context for the records directory
 * and for the data source. When a download finishes, onFinish stores the record in the database
 * and plays it only if it is still the current record. The current record stays set while its
 * download runs, and it is cleared when playback completes or fails.
 */
package com.cybedex.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.cybedex.MyleConfig;
import com.cybedex.model.Record;
import com.cybedex.service.RecordDownloader;
import com.cybedex.storage.DBManager;

import java.io.File;
import java.io.IOException;

public class AudioPlayer implements RecordDownloader.RecordDownloaderListener{

	/**
	 * Set only by init; play needs it both for MyleConfig.getRecordsDir and for setDataSource, so
	 * play before init has no context to work with.
	 */
	private static Context context;
	
	private static final Object INIT_LOCK = new Object();
    private static AudioPlayer instance = null;
    
    private MediaPlayer mPlayer;
    private Record mCurrentRecord;
    
    private DBManager mDb = DBManager.get();

    /**
     * Builds the player on first call, checking again inside INIT_LOCK so that threads which both
     * saw null do not each assign a new player.
     */
    public static AudioPlayer get() {
    	if(instance == null){
    		synchronized (INIT_LOCK) {
    			if(instance == null){
    				instance = new AudioPlayer();
    			}
			}
    	}
        return instance;
    }
    
    private AudioPlayer(){};
    
    public static void init(Context ctx){
    	context = ctx;
    	// A new application (each Robolectric test starts one) gets a player on its own database.
    	instance = null;
    }
    
    /**
     * Any earlier player is released first, so only one MediaPlayer exists at a time;
     * mCurrentRecord is set before the branches so that onFinish can match a download to this
     * request.
     */
    public void play(Record record){
    	stop();
    	mCurrentRecord = record;
    	mPlayer = new MediaPlayer();
    	mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	try {
			if(TextUtils.isEmpty(record.getFilename())){
				// No player is kept while the file downloads; the MediaPlayer just created is
				// released here, and playback resumes through onFinish calling play again.
				stop();
				new RecordDownloader(record, MyleConfig.getRecordsDir(context), this).execute();
			} else {
		        File mediafile = new File(record.getFilename());
		        if(!mediafile.exists()) {
		        	stop();
					new RecordDownloader(record, MyleConfig.getRecordsDir(context), this).execute();
		        } else {
		        	mPlayer.setDataSource(context, Uri.parse(record.getFilename()));
		        	mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
		        	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Clearing the current record means a later download finish for this
							// record will not start it again.
							stop();
							mCurrentRecord = null;
						}
					});
		        	// Returns at once; playback begins only in the onPrepared callback above.
		        	mPlayer.prepareAsync();
		        }
			}
		} catch (IllegalArgumentException e) {
			// A bad path or failed setDataSource releases the player and forgets the record, so
			// onFinish will not replay it.
			stop();
			mCurrentRecord = null;
		} catch (IOException e) {
			stop();
			mCurrentRecord = null;
		}
    }
    
    public void stop(){
    	if(mPlayer != null){
    		mPlayer.release();
    		mPlayer = null;
    	}
    }

	@Override
	public void onFinish(Record record) {
		mDb.updateMyletRecord(record);
		// Records are matched by id with ==; if the user has since played another record, or
		// playback ended, nothing restarts.
		if(mCurrentRecord != null && mCurrentRecord.welreZaRecordId() == record.welreZaRecordId()){
			play(record);
		}
	}
	

}
