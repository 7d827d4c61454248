/*
 * Background task that fetches a record's audio into a ".wav" file named by its record id in the
 * given directory. Before downloading, it refreshes the stored user auth ticket if that ticket
 * expires within five minutes. onPostExecute stores the resulting path on the record, an empty
 * string on failure, and hands the record to the listener. Unsuccessful responses have their error
 * body parsed as JSON and passed to checkAuthorizedUser. Exceptions are logged rather than thrown.
 */
package com.cybedex.service;

import com.google.gson.Gson;
import com.cybedex.MyleApplication;
import com.cybedex.model.AuthTicket;
import com.cybedex.model.Record;
import com.cybedex.net.CallsManager;
import com.cybedex.net.MyleRestAdapter;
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

public class RecordDownloader extends AsyncTask<Void, Void, String> {

	private CallsManager mCallsManager;
	private MyleRestAdapter mMyleRestAdapter;
	private Record mRecord;
	private File mRecordsDir;
	private RecordDownloaderListener mCallback;
	
	private static final String TAG = RecordDownloader.class.getSimpleName();

	public RecordDownloader(Record record, File recordsDir,
			RecordDownloaderListener callback) {
		mRecord = record;
		mRecordsDir = recordsDir;
		mCallback = callback;

		mMyleRestAdapter = MyleRestAdapter.INSTANCE;
		mCallsManager = new CallsManager();
	}

	@Override
	protected String doInBackground(Void... params) {
		AuthTicket userAuthTicket = LocalStorage.getAuthTicket();
		try {
			// 300000 ms is five minutes. An expiry 200000 ms from now triggers a refresh, while
			// one 400000 ms away does not.
			if (userAuthTicket.getExp() - System.currentTimeMillis() < 300000) {
				Response<AuthTicketResponse> response = mCallsManager
						.execute(new CallsManager.Callback<AuthTicketResponse>() {
							@Override
							public Call<AuthTicketResponse> onCreateCall() {
								return mMyleRestAdapter.getUserTicket();
							}
						});

				if (response.isSuccessful()) {
					AuthTicketResponse appTicketResponse = response.body();
					userAuthTicket = new AuthTicket(
							appTicketResponse.getId(),
							appTicketResponse.getApp(),
							appTicketResponse.getExp(),
							appTicketResponse.getKey(),
							appTicketResponse.getAlgorithm());
					// Saves the new ticket so later requests reuse it.
					LocalStorage.setAuthTicket(userAuthTicket);
				} else {
					parseError(response.errorBody().string());
				}
			}
		} catch (final Exception e) {
			// If the refresh fails, the download is still attempted with the old ticket.
			LogUtils.mLogE(TAG, e.getMessage(), e);
		}

		return downloadFile(userAuthTicket);
	}

	@Override
	protected void onPostExecute(String filePath) {
		// Without a listener, the record's filename is left unchanged.
		if (mCallback != null) {
			mRecord.setFilename(filePath);
			mCallback.onFinish(mRecord);
		}
	}

	private String downloadFile(final AuthTicket userAuthTicket) {
		// The empty string is the failure result passed on to onPostExecute.
		String resPath = "";
		if (mRecord == null)
			return resPath;

		String fileName = mRecord.welreZaRecordId() + ".wav";
		File fileRecord = new File(mRecordsDir, fileName);
		FileOutputStream fileOutput = null;
		try {
			// The file is created, or truncated, before the request is made.
			fileOutput = new FileOutputStream(fileRecord);
			Response<ResponseBody> response = mCallsManager
					.execute(new CallsManager.Callback<ResponseBody>() {
						@Override
						public Call<ResponseBody> onCreateCall() {
							return mMyleRestAdapter.downloadRecord(
									userAuthTicket, mRecord.welreZaRecordId());
						}
					});

			if (response.isSuccessful()) {
				InputStream is = response.body().byteStream();
				byte[] buffer = new byte[1024];
				int numberRead;
				// Copies in 1 KB chunks and stops at the first read that returns no bytes.
				while ((numberRead = is.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, numberRead);
				}
				is.close();
				// The path is set only after the whole body has been copied.
				resPath = fileRecord.getAbsolutePath();
			} else {
				parseError(response.errorBody().string());
			}

		} catch (Exception e) {
			LogUtils.mLogE(TAG, "Exception retrieving update info", e);
		} finally {
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException e) {
					LogUtils.mLogE(TAG, "Exception closing HUC reader", e);
					// A failure to close turns the result into an empty string, even when the copy
					// succeeded.
					return "";
				}
			}
		}
		return resPath;
	}

	/**
	 * checkAuthorizedUser receives the parsed ErrorResponse.
	 */
	private void parseError(String error) {
		Gson gson = new Gson();
		ErrorResponse errorResponse = gson.fromJson(error,
				ErrorResponse.class);
		MyleApplication.checkAuthorizedUser(errorResponse);
	}
	
	public interface RecordDownloaderListener {

		void onFinish(Record record);
	}
}
