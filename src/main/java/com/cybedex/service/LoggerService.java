/*
 * Passes log entries to a background thread, which sends each one as text in a local broadcast and
 * appends it to a log file named by DateUtils.getLogDate(). get() lazily creates one shared
 * instance. init must store a Context before the worker handles its first entry, because the
 * broadcast manager is looked up from it. log() starts a new worker whenever there is none or the
 * current one has ended.
 */
package com.cybedex.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cybedex.MyleApplication;
import com.cybedex.MyleConfig;
import com.cybedex.utils.DateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class LoggerService {

	public static final String ACTION_NEW_LOG_MESSAGE = "com.cybedex.new_log_message";

	public static final String LOG_MESSAGE = "log_message";

	/**
	 * Set by init and read on the worker thread in handleLog.
	 */
	private static Context context;

	private static final Object INIT_LOCK = new Object();

	private static LoggerService instance = null;

	private Logger logger;

	public static LoggerService get() {
		if (instance == null) {
			synchronized (INIT_LOCK) {
				if (instance == null) {
					instance = new LoggerService();
				}
			}
		}

		return instance;
	}

	public static void init(Context context) {
		LoggerService.context = context;
	}

	/**
	 * Synchronized so two callers cannot both find a dead or missing worker and each start one.
	 * Entries still waiting in an ended worker's queue are not moved to the new one.
	 */
	public synchronized void log(String tag, String message, Throwable throwable) {
		if (logger == null || !logger.isAlive()) {
			logger = new Logger();
			logger.start();
		}
		logger.log(new ItemLog(tag, message, throwable));
	}

	static class ItemLog {

		private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
				Locale.getDefault());

		private String mTag;
		private String mMessage;
		private Throwable mThrowable;
		/**
		 * The timestamp is taken on the caller's thread when the entry is built, so it records
		 * when log was called, not when the line was written.
		 */
		private String mDate = sdf.format(new Date());

		public ItemLog(String tag, String message, Throwable throwable) {
			mTag = tag;
			mMessage = message;
			mThrowable = throwable;
		}

		@Override
		public String toString() {
			// For tag "A", message "m" and no throwable this gives "date:\nA\nm\n\n". The trailing
			// blank line separates entries in the file.
			return mThrowable != null ?
					String.format("%s:\n%s\n%s\n%s\n\n", mDate, mTag, mMessage, Log.getStackTraceString(mThrowable)) :
					String.format("%s:\n%s\n%s\n\n", mDate, mTag, mMessage);
		}
	}

	static class Logger extends Thread {

		/**
		 * Holds at most 1024 pending entries, and put blocks the caller while the queue is full.
		 */
		private BlockingQueue<ItemLog> logItems = new ArrayBlockingQueue<>(1024);
		private boolean isStop = false;

		public void log(ItemLog logItem) {
			// Once the worker has stopped, entries are dropped without notice.
			if (!isStop) {
				try {
					logItems.put(logItem);
				} catch (InterruptedException e) {
					// Restores the interrupt flag for the caller; the entry is not queued.
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					// take blocks while the queue is empty, so the loop ends only on interrupt.
					ItemLog itemLog = logItems.take();
					handleLog(itemLog);
				}
			} catch (InterruptedException e) {
				// interrupt
			} finally {
				// Makes later log calls on this worker discard their entries. LoggerService.log
				// then sees the thread is dead and replaces it.
				isStop = true;
			}
		}

		private void handleLog(ItemLog log) {
			Intent intent = new Intent(ACTION_NEW_LOG_MESSAGE);
			intent.putExtra(LOG_MESSAGE, log.toString());
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			FileWriter fw = null;
			BufferedWriter bw = null;
			try {
				File mylePath = new File(
						MyleConfig.getLogsDir(MyleApplication.instance),
						DateUtils.getLogDate() + ".log");
				if (!mylePath.exists())
					mylePath.createNewFile();

				// Opened in append mode, so each entry is added to the end of that date's file.
				fw = new FileWriter(mylePath, true);
				bw = new BufferedWriter(fw);

				bw.write(log.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing the BufferedWriter flushes its buffered text into fw before fw itself is
				// closed.
				if (bw != null) {
					try {
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

}
