/*
 * Records PCM from an AudioRecord into memory and writes it out as a WAV file on stop. Calls must
 * follow the State order: construction leaves INITIALIZING, then setOutputFile, then prepare gives
 * READY, start gives RECORDING, and stop gives STOPPED; reset rebuilds the AudioRecord to return
 * to INITIALIZING. A call made in the wrong state logs and sets ERROR. While recording, a periodic
 * position notification every mPeriodInFrames frames reads one buffer and appends it to an
 * in-memory stream. stop then writes a WaveHeader followed by every collected byte to filePath.
 */
package com.cybedex.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.cybedex.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PcmAudioRecorder{
	
	/**
	 * Used by getInstanse and also written into the WAV header by stop.
	 */
	public static final int RECORDING_RATE_AUDIO = 8000;

	/**
	 * INITIALIZING : recorder is initializing; READY : recorder has been
	 * initialized, recorder not yet started RECORDING : recording ERROR :
	 * reconstruction needed STOPPED: reset needed
	 */
	public enum State {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	};

	private int mNumOfChannels = 1;
	private short mBitsPersample;

	private int mChannelConfig;
	private int mAudioFormat;
	private int mAudioSource;

	/**
	 * Milliseconds between position notifications; at 8000 Hz this gives 8000 * 120 / 1000 = 960
	 * frames per period.
	 */
	private static final int TIMER_INTERVAL = 120;

	private AudioRecord audioRecorder = null;

	private ByteArrayOutputStream pcmOutput;
	private BufferedOutputStream mOutputStream;

	// Recorder state; see State
	private State state;

	// Output file path
	private String filePath = null;

	/**
	 * Kept with the source, channel, format and buffer size so that reset can build an identical
	 * AudioRecord.
	 */
	private int mSampleRate;

	// Number of frames written to the output on each notification
	private int mPeriodInFrames;
	// buffer, containing the data to be written out
	private byte[] buffer;

	private int mBufferSize;

	/**
	 * Returns the state of the recorder in a State
	 * typed object. Useful, as no exceptions are thrown.
	 * 
	 * @return recorder state
	 */
	public State getState() {
		return state;
	}

	/**
	 * Each call returns a new recorder (microphone, 8000 Hz, mono, 16-bit PCM); none is shared.
	 */
	public static PcmAudioRecorder getInstanse() {
		return new PcmAudioRecorder(MediaRecorder.AudioSource.MIC, RECORDING_RATE_AUDIO,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
	}

	/**
	 * 
	 * Method used for recording.
	 */
	private AudioRecord.OnRecordPositionUpdateListener updateListener = new AudioRecord.OnRecordPositionUpdateListener() {
		public void onPeriodicNotification(AudioRecord recorder) {

			// After stop the state is STOPPED, and any notification still arriving is only logged.
			if (State.STOPPED == state) {
				LogUtils.logD(PcmAudioRecorder.this.getClass().getName(), "recorder stopped");
			} else {
				// Each notification pulls one period of audio into buffer and appends it to the
				// in-memory output.
				audioRecorder.read(buffer, 0, buffer.length); // read the PCM
				// audio data into
				// the buffer
				try {
					mOutputStream.write(buffer); // write the PCM audio data in
					// the buffer to the output
					// stream
				} catch (IOException e) {
					// Writes after stop or release has closed the stream fail with this message
					// and are ignored; any other I/O failure is logged.
					if (!e.getMessage().contains(
							"BufferedOutputStream is closed")) {
						LogUtils.mLogE(PcmAudioRecorder.class.getName(),
								"Error occured in updateListener, recording is aborted");
						e.printStackTrace();
					}
				}
			}
		}

		public void onMarkerReached(AudioRecord recorder) {
		}
	};

	public PcmAudioRecorder(int audioSource, int sampleRate,
			int channelConfig, int audioFormat) {
		try {
			mAudioSource = audioSource;
			mSampleRate = sampleRate;
			mChannelConfig = channelConfig;
			mAudioFormat = audioFormat;
			// Any channel config other than CHANNEL_IN_MONO counts as two channels, and any format
			// other than 16-bit PCM counts as 8 bits.
			mNumOfChannels = (channelConfig == AudioFormat.CHANNEL_IN_MONO) ? 1
					: 2;
			mBitsPersample = (short) ((AudioFormat.ENCODING_PCM_16BIT == mAudioFormat) ? 16
					: 8);
			// Number of frames per timer interval

			mPeriodInFrames = sampleRate * TIMER_INTERVAL / 1000;

			// Two periods of audio: 2 * 960 frames * 1 channel * 16 / 8 = 3840 bytes at the
			// default settings.
			mBufferSize = 2 * mPeriodInFrames * mNumOfChannels * mBitsPersample
					/ 8;
			// If the platform minimum is larger, the buffer takes that size and the period becomes
			// half of it in frames, so it still holds two periods.
			if (mBufferSize < AudioRecord.getMinBufferSize(sampleRate,
					channelConfig, audioFormat)) {
				// Check to make sure buffer size is not smaller than the smallest
				// allowed one
				mBufferSize = AudioRecord.getMinBufferSize(sampleRate,
						channelConfig, audioFormat);
				// Set frame period accordingly
				mPeriodInFrames = mBufferSize / (2 * mBitsPersample * mNumOfChannels / 8 );
				Log.w(PcmAudioRecorder.class.getName(),
						"Increasing buffer size to "
								+ Integer.toString(mBufferSize));
			}

			audioRecorder = new AudioRecord(audioSource, sampleRate,
					channelConfig, audioFormat, mBufferSize);
			// Thrown into the catch below, which leaves the recorder in ERROR.
			if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED)
				throw new Exception("AudioRecord initialization failed");
			audioRecorder.setRecordPositionUpdateListener(updateListener);
			audioRecorder.setPositionNotificationPeriod(mPeriodInFrames);
			filePath = null;
			state = State.INITIALIZING;
		} catch (Exception e) {
			if (e.getMessage() != null) {
				LogUtils.mLogE(PcmAudioRecorder.class.getName(),
						e.getMessage());
			} else {
				LogUtils.mLogE(PcmAudioRecorder.class.getName(),
						"Unknown error occured while initializing recording");
			}
			state = State.ERROR;
		}
	}

	/**
	 * Sets output file path, call directly after construction/reset.
	 * 
	 * @param output
	 *            file path
	 * 
	 */
	public void setOutputFile(String output) {
		try {
			// Ignored in any state other than INITIALIZING, so the path can only be set right
			// after construction or reset.
			if (state == State.INITIALIZING) {
				filePath = output;
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				LogUtils.mLogE(PcmAudioRecorder.class.getName(),
						e.getMessage());
			} else {
				LogUtils.mLogE(PcmAudioRecorder.class.getName(),
						"Unknown error occured while setting output path");
			}
			state = State.ERROR;
		}
	}
	
	public void prepare() {
		try {
			if (state == State.INITIALIZING) {
				if ((audioRecorder.getState() == AudioRecord.STATE_INITIALIZED) & (filePath != null)) {
					pcmOutput = new ByteArrayOutputStream();
					mOutputStream = new BufferedOutputStream(
							pcmOutput);

					// One period, half of mBufferSize: 960 * 16 / 8 * 1 = 1920 bytes at the
					// default settings.
					buffer = new byte[mPeriodInFrames * mBitsPersample / 8
							* mNumOfChannels];
					state = State.READY;
				} else {
					LogUtils.mLogE(PcmAudioRecorder.class.getName(),
							"prepare() method called on uninitialized recorder");
					state = State.ERROR;
				}
			} else {
				LogUtils.mLogE(PcmAudioRecorder.class.getName(),
						"prepare() method called on illegal state");
				// Calling prepare twice or after start frees the recorder and leaves ERROR; reset
				// cannot recover from that state.
				release();
				state = State.ERROR;
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				LogUtils.mLogE(PcmAudioRecorder.class.getName(),
						e.getMessage());
			} else {
				LogUtils.mLogE(PcmAudioRecorder.class.getName(),
						"Unknown error occured in prepare()");
			}
			state = State.ERROR;
		}
	}

	/**
	 * While recording, stop writes the WAV file first; when READY, the unused stream is closed and
	 * any file at filePath is deleted. The state itself is not changed here.
	 */
	public void release() {
		if (state == State.RECORDING) {
			stop();
		} else if (state == State.READY) {
			try {
				mOutputStream.close(); 
			} catch (IOException e) {
				LogUtils.mLogE(PcmAudioRecorder.class.getName(),
						"I/O exception occured while closing output file");
			}
			(new File(filePath)).delete();
		}
		if (audioRecorder != null) 
			audioRecorder.release();
	}

	/**
	 * Does nothing in ERROR; otherwise it frees the old AudioRecord and builds a new one with the
	 * stored settings, so setOutputFile and prepare must be called again.
	 */
	public void reset() {
		try {
			if (state != State.ERROR) {
				release();
				audioRecorder = new AudioRecord(mAudioSource, mSampleRate,
						mChannelConfig, mAudioFormat, mBufferSize);
				if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED)
					throw new Exception("AudioRecord initialization failed");
				audioRecorder.setRecordPositionUpdateListener(updateListener);
				audioRecorder.setPositionNotificationPeriod(mPeriodInFrames);
				state = State.INITIALIZING;
			}
		} catch (Exception e) {
			LogUtils.mLogE(PcmAudioRecorder.class.getName(),
					e.getMessage());
			state = State.ERROR;
		}
	}


	public void start() {
		if (state == State.READY) {
			audioRecorder.startRecording();
			// This first read is not appended to the output; the next notification overwrites
			// buffer.
			audioRecorder.read(buffer, 0, buffer.length);
			state = State.RECORDING;
		} else {
			LogUtils.mLogE(PcmAudioRecorder.class.getName(),
					"start() called on illegal state");
			state = State.ERROR;
		}
	}


	public void stop() {
		if (state == State.RECORDING) {
			audioRecorder.stop();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filePath);
                // Closing flushes the BufferedOutputStream into pcmOutput, so size() below counts
                // all the audio; it also makes later notification writes fail as closed.
                mOutputStream.close();
                // WAV header: PCM, mono, 8000 Hz, 16 bit
                WaveHeader wh = new WaveHeader((short) 1,
                    (short) 1, RECORDING_RATE_AUDIO, (short) 16,
                    pcmOutput.size());
                wh.write(fos);
                fos.write(pcmOutput.toByteArray());
            } catch (IOException e) {
                LogUtils.mLogE(PcmAudioRecorder.class.getName(),
                        "I/O exception occured while closing output file");
			    state = State.ERROR;
            } finally {
                if(fos != null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        LogUtils.mLogE(PcmAudioRecorder.class.getName(), "Can not close FileOutputStream");
                    }
                }
            }

			state = State.STOPPED;
		} else {
			LogUtils.mLogE(PcmAudioRecorder.class.getName(),
					"stop() called on illegal state");
			state = State.ERROR;
		}
	}

}
