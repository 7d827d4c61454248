package com.cybedex.net.ibm;

import com.cybedex.MyleConfig;
import com.cybedex.model.RecordInfo;
import com.cybedex.net.TranscriptionServiceListener;
import com.cybedex.net.exception.RecognitionException;
import com.cybedex.storage.DBManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a record's audio to the IBM-style speech recognizer: the WAV file is posted to
 * /v1/recognize with the language's model (narrowband below 16 kHz) and the API key as basic
 * credentials. The JSON answer holds results, one per stretch of speech, whose first alternative
 * is the best transcript.
 */
public class TranscriptionIBMService {

    /**
     * A read may stall up to 60 seconds before the call fails, and that timeout counts as
     * retryable.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Cancels the recognitions in flight; their listeners get a failure that may be retried.
     */
    public void cancel() {
        // This cancels every call made through this client, not only one record's.
        mClient.dispatcher().cancelAll();
    }

    public void sendAudio(int languageId, RecordInfo recordInfo, final TranscriptionServiceListener listener) {
        // e.g. en-US_NarrowbandModel for 8 kHz English (US)
        String model = DBManager.get().getLangISOByID(languageId)
                + (recordInfo.getSampleRate() < 16000 ? "_NarrowbandModel" : "_BroadbandModel");
        // The configured URL must parse, otherwise HttpUrl.parse gives null and newBuilder throws
        // a NullPointerException.
        HttpUrl url = HttpUrl.parse(MyleConfig.getIbmRecognizerUrl() + "/v1/recognize").newBuilder()
                .addQueryParameter("model", model)
                .build();
        // The whole WAV file, header included, is posted, so the recognizer reads the format from
        // the file itself.
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", Credentials.basic("apikey", MyleConfig.getIbmRecognizerApiKey()))
                .post(RequestBody.create(MediaType.parse("audio/wav"), new File(recordInfo.getFilePath())))
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancellations all end here, and all are treated as
                // retryable.
                listener.onFailure(new RecognitionException(e.getMessage(), true));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so that a refused request's text can go
                // into the exception message.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    // The transcripts of the stretches, each ending in a space, make one sentence.
                    StringBuilder transcript = new StringBuilder();
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    for (JsonElement result : json.getAsJsonArray("results")) {
                        // Only the first alternative of each result is used; the rest are dropped.
                        JsonObject best = result.getAsJsonObject().getAsJsonArray("alternatives").get(0).getAsJsonObject();
                        transcript.append(best.get("transcript").getAsString());
                    }
                    ArrayList<String> sentences = new ArrayList<>();
                    // No results or pure silence gives an empty list, not an empty sentence.
                    // Trimming also drops the space that ends the last stretch. An IBM answer
                    // yields at most one sentence.
                    if (transcript.toString().trim().length() > 0) {
                        sentences.add(transcript.toString().trim());
                    }
                    listener.onSuccess(sentences);
                } else {
                    // Busy or failing servers may answer the same audio later; a refused request
                    // (bad audio, model or credentials) will not.
                    listener.onFailure(new RecognitionException("IBM recognizer answered " + response.code() + ": " + body,
                            response.code() >= 500 || response.code() == 429));
                }
            }
        });
    }
}
