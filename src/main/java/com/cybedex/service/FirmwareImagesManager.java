/*
 * A process-wide singleton that fetches the list of firmware images for a firmware and hardware
 * version, and downloads a chosen image. Both requests first pass through checkUserTicket, which
 * hands a ticket with at least five minutes left to a continuation, refreshing and storing it when
 * needed. The list request then goes through the shared CallsManager, while a download is given to
 * a new ImageDownloader kept in mImageDownloader so it can be cancelled. Every failure path ends
 * in a listener call with null values, and server error bodies are passed to
 * MyleApplication.checkAuthorizedUser.
 */
package com.cybedex.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cybedex.MyleApplication;
import com.cybedex.model.AuthTicket;
import com.cybedex.net.CallsManager;
import com.cybedex.net.MyleRestAdapter;
import com.cybedex.net.model.Image;
import com.cybedex.net.response.AuthTicketResponse;
import com.cybedex.net.response.ErrorResponse;
import com.cybedex.net.response.FirmwareImagesResponse;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class FirmwareImagesManager {
    private static final String TAG = FirmwareImagesManager.class.getName();
    private static final Object INIT_LOCK = new Object();
    private static FirmwareImagesManager instance;

    private MyleRestAdapter mMyleRestAdapter;
    private CallsManager mCallsManager;

    private ImageDownloader mImageDownloader;

    /**
     * Lazily creates the one instance under INIT_LOCK; the second null check stops two threads
     * that both saw null from each building one.
     */
    public static FirmwareImagesManager get() {
        if (instance == null) {
            synchronized (INIT_LOCK) {
                if (instance == null) {
                    instance = new FirmwareImagesManager();
                }
            }
        }
        return instance;
    }

    private FirmwareImagesManager() {
        mMyleRestAdapter = MyleRestAdapter.INSTANCE;
        // This single CallsManager carries both the ticket refresh and the list request, and it is
        // the one that cancelDownloadingFirmwareImage cancels.
        mCallsManager = new CallsManager();
    }

    /**
     * The listener receives the server's list, or null after a failed ticket refresh, a non-2xx
     * response or a transport failure; a null listener just drops the result.
     */
    public void getAvailableFirmwareImages(final String fwVersion, final String hwVersion,
                                           final FirmwareImagesManagerListener listener) {
        checkUserTicket(new FirmwareImagesManagerCallback() {
            @Override
            public void done(AuthTicket result) {
                mCallsManager.enqueue(new CallsManager.Callback<FirmwareImagesResponse>() {
                    @NonNull
                    @Override
                    public Call<FirmwareImagesResponse> onCreateCall() {
                        // result is either the stored ticket or the one just refreshed and stored
                        // by checkUserTicket.
                        return mMyleRestAdapter.getFirmwareImages(result, fwVersion, hwVersion);
                    }

                    @Override
                    public void onResponse(@NonNull Call<FirmwareImagesResponse> call,
                                           @NonNull Response<FirmwareImagesResponse> response) {
                        // isSuccessful covers 2xx codes; the body is passed on as it is, even if
                        // it is null.
                        if (response.isSuccessful()) {
                            FirmwareImagesResponse imagesResponse = response.body();
                            if (listener != null) {
                                listener.receiveListFirmwareImages(imagesResponse);
                            }
                        } else {
                            // The listener hears null before the error body is read, so a failure
                            // while reading it cannot hold back the callback.
                            if (listener != null) {
                                listener.receiveListFirmwareImages(null);
                            }
                            try {
                                // The error body is read once as a string and handed to
                                // parseError, which forwards it to
                                // MyleApplication.checkAuthorizedUser.
                                parseError(response.errorBody().string());
                            } catch (IOException e) {
                                LogUtils.mLogE(TAG, e.getMessage(), e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<FirmwareImagesResponse> call, @NonNull Throwable t) {
                        if (listener != null) {
                            listener.receiveListFirmwareImages(null);
                        }
                    }
                });
            }

            @Override
            public void failed() {
                if (listener != null) {
                    listener.receiveListFirmwareImages(null);
                }
            }
        });
    }

    /**
     * Each call makes a new ImageDownloader and replaces the one held for cancelling; the
     * downloader checks the ticket again on its background thread.
     */
    public void downloadFirmwareImage(final Context context, final Image image,
                                      final FirmwareImagesManagerListener listener) {
        checkUserTicket(new FirmwareImagesManagerCallback() {
            @Override
            public void done(AuthTicket result) {
                // context must be able to host a dialog, because ImageDownloader shows a
                // ProgressDialog on it in onPreExecute.
                mImageDownloader = new ImageDownloader(context);
                mImageDownloader.setListener(new ImageDownloader.ImageDownloaderListener() {
                    @Override
                    public void onFinish(String imagePath, String imageMetadata) {
                        if (listener != null) {
                            listener.receiveFirmwareImage(imagePath, imageMetadata);
                        }
                    }
                });
                // The image reaches doInBackground as images[0].
                mImageDownloader.execute(image);
            }

            @Override
            public void failed() {
                if (listener != null) {
                    // Null for both values means failure; a download that fails later also reaches
                    // receiveFirmwareImage with a null path, from onPostExecute.
                    listener.receiveFirmwareImage(null, null);
                }
            }
        });
    }

    /**
     * Cancels the requests on the shared CallsManager and any running download, then drops the
     * downloader so the next download starts with a new one.
     */
    public void cancelDownloadingFirmwareImage() {
        mCallsManager.cancel();
        if (mImageDownloader != null) {
            mImageDownloader.cancel();
            mImageDownloader = null;
        }
    }

    /**
     * Calls callback.done with a ticket valid for at least five more minutes, refreshing and
     * storing it first when needed. A failed refresh calls callback.failed instead.
     */
    private void checkUserTicket(final FirmwareImagesManagerCallback callback) {
        AuthTicket userAuthTicket = LocalStorage.getAuthTicket();

        // getExp is compared with System.currentTimeMillis, so it is read as epoch milliseconds:
        // 1,000,000 ms left keeps the stored ticket, 200,000 ms left refreshes it, and an expired
        // ticket gives a negative value and also refreshes.
        long timeToExpire = userAuthTicket.getExp() - System.currentTimeMillis();
        // Refresh the ticket when less than 5 minutes remain before it expires.
        if (timeToExpire < 300000) {
            mCallsManager.enqueue(new CallsManager.Callback<AuthTicketResponse>() {

                @NotNull
                @Override
                public Call<AuthTicketResponse> onCreateCall() {
                    return mMyleRestAdapter.getUserTicket();
                }

                @Override
                public void onResponse(@NonNull Call<AuthTicketResponse> call, @NonNull Response<AuthTicketResponse> response) {
                    if (response.isSuccessful()) {
                        AuthTicketResponse ticketResponse = response.body();
                        AuthTicket ticket = new AuthTicket(
                                ticketResponse.getId(),
                                ticketResponse.getApp(),
                                ticketResponse.getExp(),
                                ticketResponse.getKey(),
                                ticketResponse.getAlgorithm());
                        // Stored before done runs, so later checks and the background downloader
                        // read the new ticket.
                        LocalStorage.setAuthTicket(ticket);
                        callback.done(ticket);
                    } else {
                        try {
                            parseError(response.errorBody().string());
                        } catch (IOException e) {
                            LogUtils.mLogE(TAG, e.getMessage(), e);
                        }
                        // A refused refresh still calls failed after the error is parsed, so the
                        // caller's listener always hears back.
                        callback.failed();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AuthTicketResponse> call, @NonNull Throwable t) {
                    callback.failed();
                }
            });
        } else {
            callback.done(userAuthTicket);
        }
    }


    /**
     * Only JsonSyntaxException is caught here; any other problem from Gson or checkAuthorizedUser
     * reaches the caller.
     */
    private void parseError(String error) {
        Gson gson = new Gson();
        try {
            final ErrorResponse errorResponse = gson.fromJson(error, ErrorResponse.class);
            MyleApplication.checkAuthorizedUser(errorResponse);
        } catch (JsonSyntaxException e) {
            // A body that is not JSON, e.g. a gateway's page, tells nothing of the user.
            LogUtils.mLogE(TAG, e.getMessage(), e);
        }
    }

    /**
     * A null list, or a null path and metadata, is how both methods signal failure.
     */
    public interface FirmwareImagesManagerListener {
        void receiveListFirmwareImages(ArrayList<Image> imagesResponse);

        void receiveFirmwareImage(String imagePath, String imageMetadata);

    }

    /**
     * Continuation for checkUserTicket: each of its branches ends in either done with a ticket or
     * failed.
     */
    private abstract class FirmwareImagesManagerCallback {
        abstract void done(AuthTicket result);

        abstract void failed();
    }
}
