/*
 * Shows the current log file and lets the user share logs by email. On create, a background task
 * reads the log file named by DateUtils.getLogDate() into the text view and scrolls to its end.
 * Meanwhile a local broadcast receiver appends each new log message until onDestroy unregisters
 * it. The share button runs a second task that zips recent log files plus the database into
 * logs.zip, then offers the archive through a chooser by content URI. Each task shows an
 * indeterminate progress dialog from onPreExecute until onPostExecute.
 */
package com.cybedex.UI;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.MyleConfig;
import com.cybedex.R;
import com.cybedex.storage.DBManager;
import com.cybedex.utils.DateUtils;
import com.cybedex.utils.UiUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TraceLogActivity extends BaseActivity {
    private static final String TAG = TraceLogActivity.class.getSimpleName();

    @InjectView(R.id.sv_log)
    protected ScrollView svLog;
    @InjectView(R.id.tv_log)
    protected TextView tvLog;
    @InjectView(R.id.header_name)
    protected TextView tvHeaderName;

    /**
     * Appends the message as it arrives. Text appended before the initial read finishes is
     * replaced when onPostExecute calls setText.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tvLog.append(intent.getStringExtra("log_message"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_log);
        ButterKnife.inject(this);

        tvHeaderName.setText(getString(R.string.trace_view));

        // register broadcast receiver
        IntentFilter intentFilter = new IntentFilter("com.cybedex.new_log_message");
        // Registration must be undone in onDestroy, since the receiver holds the activity's text
        // view.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);

        // Lets the TextView scroll its own content. The enclosing ScrollView handles the jump to
        // the end after loading.
        tvLog.setMovementMethod(new ScrollingMovementMethod());
        // The activity is the context, which gives the progress dialog a window to attach to.
        new TaskTraceLog(this).execute();
    }

    @OnClick(R.id.btn_share)
    protected void shareTraceLog() {
        new TaskArchiveTraceLog(this).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregister broadcast receiver. Stop listen for new log messages.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Reads the whole log file on a background thread and returns its text, or an empty string if
     * the file cannot be opened or read.
     */
    private class TaskTraceLog extends AsyncTask<Void, Void, String> {
        private Context mContext;
        private ProgressDialog mProgressDialog;

        public TaskTraceLog(final Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            FileInputStream fisFileLog = null;
            byte[] buffer;
            String fileLogContent = "";
            File fileLog = new File(MyleConfig.getLogsDir(mContext), DateUtils.getLogDate() + ".log");

            try {
                fisFileLog = new FileInputStream(fileLog);
                // Sized to the file's length at this moment. Lines written after this point reach
                // the view through the broadcast receiver instead.
                buffer = new byte[(int) fileLog.length()];
                fisFileLog.read(buffer); // read log file into buffer
                // Bytes are decoded with the platform's default charset.
                fileLogContent = new String(buffer); // convert buffer to string
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fisFileLog != null) {
                    try {
                        fisFileLog.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return fileLogContent;
        }

        @Override
        protected void onPostExecute(String fileLogContent) {
            // Runs on the main thread, so the views can be touched here. An activity destroyed
            // meanwhile, e.g. on a rotation, took its dialog along, and its successor loads again.
            if (isDestroyed()) return;
            mProgressDialog.dismiss();

            // set log message data. Update text in log record view
            tvLog.setText(fileLogContent);

            // scroll to last log message
            svLog.post(new Runnable() {
                @Override
                public void run() {
                    svLog.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Zips recent logs and the database into logs.zip in the app's files dir and returns that
     * file. Returns null if writing or closing fails.
     */
    private class TaskArchiveTraceLog extends AsyncTask<Void, Void, File> {
        private Context mContext;
        private ProgressDialog mProgressDialog;
        /**
         * Serves as both the read chunk size and the buffered stream's buffer size.
         */
        private final int SIZE_BUFFER = 2048;

        public TaskArchiveTraceLog(final Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @Override
        protected File doInBackground(Void... params) {
            FileInputStream fisFileLog;
            BufferedInputStream buffInputStream;
            File fileLog;
            File zipFile = null;
            ZipOutputStream zos = null;

            String[] arrFileNamesLogs = MyleConfig.getLogsDir(mContext).list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File file = new File(dir.getAbsolutePath(), filename);
                    long fileModifiedTime = file.lastModified();
                    // only log files modified within the last four days
                    long timeToArchiveLogs = 1000L * 60L * 60L * 24L * 4L;
                    // A file must end in .log, not be a directory, and have been modified within
                    // four days. For example, a file changed 3 days ago has mtime plus 4 days one
                    // day ahead of now, so it is kept. One changed 5 days ago falls a day short
                    // and is left out.
                    return (fileModifiedTime + timeToArchiveLogs >= System.currentTimeMillis() && filename
                            .toLowerCase().endsWith(".log") && !file.isDirectory());
                }
            });

            try {
                // FileOutputStream truncates, so each share overwrites the previous archive.
                zipFile = new File(mContext.getFilesDir(), "logs.zip");
                FileOutputStream fos = new FileOutputStream(zipFile);
                zos = new ZipOutputStream(new BufferedOutputStream(fos));

                // add data folder to archive
                ZipEntry entryFolderLogs = new ZipEntry("logs/");
                zos.putNextEntry(entryFolderLogs);

                // create byte buffer
                byte buffer[] = new byte[SIZE_BUFFER];

                // add each log file to archive
                for (String strFileName : arrFileNamesLogs) {
                    fileLog = new File(MyleConfig.getLogsDir(mContext), strFileName);
                    fisFileLog = new FileInputStream(fileLog);
                    buffInputStream = new BufferedInputStream(fisFileLog, SIZE_BUFFER);
                    ZipEntry zEntry = new ZipEntry(entryFolderLogs.getName() + strFileName);
                    zos.putNextEntry(zEntry);

                    int count;
                    // count is the number of bytes actually read. The final partial chunk is
                    // therefore written at its exact length, and -1 ends the copy.
                    while ((count = buffInputStream.read(buffer, 0, SIZE_BUFFER)) != -1) {
                        zos.write(buffer, 0, count);
                    }
                    buffInputStream.close();
                }

                // add database to archive
                // add root folder to archive
                ZipEntry entryFolderRoot = new ZipEntry("/");
                zos.putNextEntry(entryFolderRoot);
                // The database file is copied whole, under a root entry, alongside the logs.
                fileLog = DBManager.get().getDatabasePath();
                fisFileLog = new FileInputStream(fileLog);
                buffInputStream = new BufferedInputStream(fisFileLog, SIZE_BUFFER);
                ZipEntry zEntry = new ZipEntry(entryFolderRoot.getName() + fileLog.getName());
                zos.putNextEntry(zEntry);
                int count;
                while ((count = buffInputStream.read(buffer, 0, SIZE_BUFFER)) != -1) {
                    zos.write(buffer, 0, count);
                }
                buffInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Any IO failure drops the archive, so onPostExecute reports that it was not
                // created.
                zipFile = null;
            }

            // flush and close the zip file
            try {
                // Closing writes the zip's central directory and flushes the buffered stream.
                // Without it, logs.zip would be unreadable.
                if (zos != null) {
                    zos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed close also discards the archive, even if every entry was written.
                zipFile = null;
            }
            return zipFile;
        }

        @Override
        protected void onPostExecute(File zipFile) {
            // An activity destroyed meanwhile, e.g. on a rotation, took its dialog along.
            if (!isDestroyed()) mProgressDialog.dismiss();
            if (zipFile != null) {
                // getUriForFile needs a FileProvider registered under this authority whose paths
                // cover the files dir. The receiving app reads the archive through this URI.
                Uri zipFileUri = FileProvider.getUriForFile(mContext, "com.cybedex.fileprovider", zipFile);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("application/zip");
                // Prefills recipients, subject and body, and attaches the archive as EXTRA_STREAM.
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs.one@myapp.example", "logs.two@myapp.example"});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MYLE Android App 1.7.1 Logs");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi there,\r\n\r\nHere are my logs...");
                sendIntent.putExtra(Intent.EXTRA_STREAM, zipFileUri);

                try {
                    // The chooser lists the apps that handle ACTION_SEND for the application/zip
                    // type.
                    startActivity(Intent.createChooser(sendIntent, "Send email"));
                } catch (ActivityNotFoundException ex) {
                    // Thrown when no app at all can take the intent.
                    UiUtils.showMessage(TraceLogActivity.this, "There are no email clients installed.");
                }
            } else {
                UiUtils.showMessage(TraceLogActivity.this, "Zip archive with log files was not created.");
            }
        }
    }
}
