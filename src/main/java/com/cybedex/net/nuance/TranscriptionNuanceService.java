package com.cybedex.net.nuance;

import com.cybedex.MyleConfig;
import com.cybedex.model.RecordInfo;
import com.cybedex.net.TranscriptionServiceListener;
import com.cybedex.net.exception.RecognitionException;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * Sends a record's audio to the Nuance-style HTTP dictation recognizer: the PCM samples of the
 * WAV file, their format in the content type, the language in Accept-Language and the app's
 * credentials in the query. The answer is plain text, one candidate sentence a line, best first.
 */
public class TranscriptionNuanceService {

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
        // The whole data chunk is held in memory: 10 s of 16 kHz 16-bit mono is 320,000 bytes.
        byte[] samples;
        try {
            BufferedSource source = Okio.buffer(Okio.source(new File(recordInfo.getFilePath())));
            try {
                // If the file is shorter than its header claims, skip or readByteArray throws
                // EOFException, which is reported below as not retryable.
                source.skip(recordInfo.getDataOffset());
                samples = source.readByteArray(recordInfo.getDataSize());
            } finally {
                source.close();
            }
        } catch (IOException e) {
            // A local read failure won't heal by resending, so it is not retryable.
            listener.onFailure(new RecognitionException(e.getMessage(), false));
            return;
        }

        HttpUrl url = HttpUrl.parse(MyleConfig.getNuanceRecognizerUrl() + "/NMDPAsrCmdServlet/dictation").newBuilder()
                .addQueryParameter("appId", MyleConfig.getNuanceAppId())
                .addQueryParameter("appKey", MyleConfig.getNuanceAppKey())
                .addQueryParameter("id", LocalStorage.getGuid())
                .build();
        // e.g. audio/x-wav;codec=pcm;bit=16;rate=8000. Locale.US keeps the digits ASCII whatever
        // the phone's locale is.
        MediaType contentType = MediaType.parse(String.format(Locale.US, "audio/x-wav;codec=pcm;bit=%d;rate=%d",
                recordInfo.getBitDepth(), recordInfo.getSampleRate()));
        Request request = new Request.Builder()
                .url(url)
                .header("Accept", "text/plain")
                // e.g. en_US for the language stored as en-US
                .header("Accept-Language", DBManager.get().getLangISOByID(languageId).replace('-', '_'))
                .header("Accept-Topic", "Dictation")
                .post(RequestBody.create(contentType, samples))
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(new RecognitionException(e.getMessage(), true));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so that a refused request's text can go
                // into the exception message.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    ArrayList<String> sentences = new ArrayList<>();
                    // Lines split on \n only, and trim removes the \r of CRLF answers. Blank lines
                    // are skipped, so an empty answer gives an empty list.
                    for (String line : body.split("\n")) {
                        if (!line.trim().isEmpty()) {
                            sentences.add(line.trim());
                        }
                    }
                    listener.onSuccess(sentences);
                } else {
                    // Busy or failing servers may answer the same audio later; a refused request
                    // (bad audio, language or credentials) will not.
                    listener.onFailure(new RecognitionException("Nuance recognizer answered " + response.code() + ": " + body,
                            response.code() >= 500 || response.code() == 429));
                }
            }
        });
    }
}
