/*
 * Appends timestamped log entries to a daily file through a background thread. log builds an
 * ItemLog on the caller's thread, which fixes its timestamp, and queues it on the current Logger
 * thread, starting a new one if none exists or the last has ended. The Logger thread takes items
 * one at a time and appends each to a file named by the current date, opening and closing the file
 * for each item. init must supply the Context before the first item is written, because the logs
 * directory is resolved from it.
 */
package com.welreza.mylesdk.log;

import android.content.Context;
import android.util.Log;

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

    private static Context context;

    private static LoggerService instance;
    private Logger logger;

    private static final Object INIT_LOCK = new Object();

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static LoggerService get() {
        if(instance == null) {
            synchronized (INIT_LOCK) {
                if (instance == null) {
                    instance = new LoggerService();
                }
            }
        }
        return instance;
    }

    public static void init(Context _context) {
        context = _context;
    }

    /**
     * Synchronized so the check-and-restart of the thread and the enqueue happen for one caller at
     * a time; a Logger that has ended is replaced, since its loop no longer drains its queue.
     */
    public synchronized void log(String tag, String message, Throwable throwable) {
        if (logger == null || !logger.isAlive()) {
            logger = new Logger();
            logger.start();
        }
        logger.log(new ItemLog(tag, message, throwable));
    }

    static class ItemLog {

        /**
         * The formatter is shared by every item. It is used at construction time, which log
         * serializes, on the calling thread, which may be any thread.
         */
        private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

        private String mTag;
        private String mMessage;
        private Throwable mThrowable;

        /**
         * Field initializers run before the constructor body, so this records when the item was
         * created, not when it is written.
         */
        private String mDate = sdf.format(new Date());

        public ItemLog(String tag, String message, Throwable throwable) {
            super();
            mTag = tag;
            mMessage = message;
            mThrowable = throwable;
        }

        @Override
        public String toString() {
            // The entry is the date, tag and message on separate lines, plus the stack trace when
            // a throwable is present, followed by a blank line.
            return mThrowable != null
                    ? String.format("%s:\n%s\n%s\n%s\n\n", mDate, mTag, mMessage, Log.getStackTraceString(mThrowable))
                    : String.format("%s:\n%s\n%s\n\n", mDate, mTag, mMessage);
        }
    }

    static class Logger extends Thread {
        private BlockingQueue<ItemLog> logItems;

        private boolean isStop;

        public Logger() {
            super();
            // Bounded at 1024 items: once that many are waiting, put blocks the caller until the
            // thread takes one.
            logItems = new ArrayBlockingQueue<>(1024);
            isStop = false;
        }

        public void log(ItemLog logItem) {
            // After run has ended, items are dropped rather than queued with nothing to consume
            // them; an interrupt during put also drops the item.
            if (!isStop) {
                try {
                    logItems.put(logItem);
                } catch (InterruptedException e) {
                    // Restore the interrupted status
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // take blocks until an item arrives; only an interrupt leaves the loop.
                    ItemLog logItem = logItems.take();
                    handleLog(logItem);
                }
            }
            catch(InterruptedException e) {
                // interrupted: stop logging
            } finally {
                isStop = true;
            }
        }

        private void handleLog(ItemLog logItem) {
            FileWriter fw = null;
            BufferedWriter bw = null;
            try {
                // The name uses the write date, so an item created just before midnight but
                // written after it goes into the next day's file.
                File fileLog = new File(getLogsDir(), "ble_" + getLogDate() + ".log");
                if (!fileLog.exists()) {
                    fileLog.createNewFile();
                }
                // Append mode keeps earlier entries, and closing the buffered writer in finally
                // flushes the text.
                fw = new FileWriter(fileLog, true);
                bw = new BufferedWriter(fw);
                bw.write(logItem.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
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

        private String getLogDate() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return sdf.format(new Date());
        }

        private File getLogsDir() {
            // Requires init to have set context.
            File file = new File(context.getFilesDir(), "logs");
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        }
    }
}
