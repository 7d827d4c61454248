/*
 * An AsyncTask that downloads one firmware image into app storage while showing a cancelable
 * progress dialog. onPreExecute shows the dialog; doInBackground refreshes the ticket
 * synchronously when it is close to expiry, then downloadFile streams the response into a file
 * named after the image metadata and publishes percent progress. onPostExecute closes the dialog
 * and gives the listener the file path, or null on failure, with the metadata. isFinished lets the
 * dismiss listener tell a user's dismissal, which cancels the task, from the dismissal at
 * completion.
 */
package com.cybedex.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.google.gson.Gson;
import com.cybedex.MyleApplication;
import com.cybedex.model.AuthTicket;
import com.cybedex.net.CallsManager;
import com.cybedex.net.MyleRestAdapter;
import com.cybedex.net.model.Image;
import com.cybedex.net.response.AuthTicketResponse;
import com.cybedex.net.response.ErrorResponse;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.LogUtils;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ImageDownloader extends AsyncTask<Image, Integer, String> {
    private static final String TAG = ImageDownloader.class.getName();
    private Context mContext;
    private MyleRestAdapter mMyleRestAdapter;
    private CallsManager mCallsManager;
    private ProgressDialog mProgressDialog;

    private ImageDownloaderListener mListener;
    private Image mImage;
    /**
     * Set in onPostExecute before dismiss, so the dismiss listener does not cancel a task that has
     * already finished.
     */
    private boolean isFinished = false;

    public interface ImageDownloaderListener {
        void onFinish(String imagePath, String imageMetadata);
    }

    public ImageDownloader(Context context) {
        mContext = context;
        mCallsManager = new CallsManager();
        mMyleRestAdapter = MyleRestAdapter.INSTANCE;
    }

    public void setListener(final ImageDownloaderListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        // The dialog is cancelable, so if the user dismisses it before the end, the task is
        // cancelled with interruption.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (!isFinished) {
                    cancel(true);
                }
            }
        });
    }

    @Override
    protected String doInBackground(final Image... images) {
        // Only the first image is used; any further arguments are ignored.
        mImage = images[0];
        AuthTicket userAuthTicket = LocalStorage.getAuthTicket();
        try {
            // Same five-minute rule as FirmwareImagesManager, but the refresh call is synchronous
            // because it runs on the background thread.
            long timeToExpire = userAuthTicket.getExp() - System.currentTimeMillis();
            // Refresh the ticket when less than 5 minutes remain before it expires.
            if (timeToExpire < 300000) {
                Response<AuthTicketResponse> execute = mCallsManager.execute(new CallsManager.Callback<AuthTicketResponse>() {
                    @Override
                    public Call<AuthTicketResponse> onCreateCall() {
                        return mMyleRestAdapter.getUserTicket();
                    }
                });

                if (execute.isSuccessful()) {
                    AuthTicketResponse ticketResponse = execute.body();
                    userAuthTicket = new AuthTicket(
                            ticketResponse.getId(),
                            ticketResponse.getApp(),
                            ticketResponse.getExp(),
                            ticketResponse.getKey(),
                            ticketResponse.getAlgorithm());
                    LocalStorage.setAuthTicket(userAuthTicket);
                } else {
                    // When the refresh is refused, the stored ticket is kept and the download
                    // below is still tried with it.
                    parseError(execute.errorBody().string());
                }
            }
        } catch (final Exception e) {
            // Any failure in the refresh, including an error body that is not JSON, is only
            // logged; the download still runs.
            LogUtils.mLogE(TAG, e.getMessage(), e);
        }
        return downloadFile(userAuthTicket);
    }

    @Override
    protected void onPostExecute(String filePath) {
        // Must come before dismiss, which fires the dismiss listener synchronously or later and
        // reads this flag.
        isFinished = true;
        mProgressDialog.dismiss();
        if (mListener != null) {
            mListener.onFinish(filePath, mImage.getMetadata());
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the percentage computed in downloadFile, shown on a dialog whose max is
        // 100.
        mProgressDialog.setProgress(values[0]);
    }

    /**
     * Lets callers cancel with interruption without passing the flag.
     */
    public void cancel() {
        this.cancel(true);
    }

    /**
     * Uses a dot-named folder in app-specific external storage when it is mounted, and otherwise a
     * folder in internal files; mkdir creates only the last level.
     */
    private File getRootDirImages() {
        String state = Environment.getExternalStorageState();
        File rootDir;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            rootDir = new File(mContext.getExternalFilesDir(null), ".myle_images");
        } else {
            rootDir = new File(mContext.getFilesDir(), "myle_images");
        }
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }
        return rootDir;
    }

    private String downloadFile(AuthTicket userAuthTicket) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {

            Response<ResponseBody> response = mCallsManager.execute(new CallsManager.Callback<ResponseBody>() {
                @Override
                public Call<ResponseBody> onCreateCall() {
                    return mMyleRestAdapter.getFirmwareImage(userAuthTicket, mImage.getId());
                }
            });

            if (response.isSuccessful()) {
                File rootDir = getRootDirImages();
                // The file is named after the image's metadata string, the same value later given
                // to the listener.
                File outputFile = new File(rootDir, mImage.getMetadata());
                // A name whose canonical path leaves rootDir, for example metadata "../x", is
                // rejected and the caller gets null with no file written.
                if (!isInsideDir(rootDir, outputFile)) {
                    return null;
                }
                fos = new FileOutputStream(outputFile);
                // With total 2048 and two reads of 1024 bytes, progress is published as 50 and
                // then 100; the long product processing * 100 cannot overflow int range.
                long total = response.body().contentLength();
                is = response.body().byteStream();
                byte[] data = new byte[1024];
                int count;
                long processing = 0;
                while ((count = is.read(data)) > 0) {
                    fos.write(data, 0, count);
                    processing += count;
                    publishProgress((int) ((processing * 100) / total));
                }
                return outputFile.getAbsolutePath();
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator stops a sibling such as ".myle_images2" from matching the prefix
        // ".myle_images".
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Unlike FirmwareImagesManager's version, a JSON syntax error is not caught here and instead
     * reaches the catch in doInBackground.
     */
    private void parseError(String error) {
        Gson gson = new Gson();
        final ErrorResponse errorResponse = gson.fromJson(error, ErrorResponse.class);
        MyleApplication.checkAuthorizedUser(errorResponse);
    }

    private abstract class ImageDownloaderCallback {
        abstract void done(AuthTicket result);
    }
}
