/*
 * Stand-in for the two speech recognisers the app calls (net/ibm/TranscriptionIBMService and
 * net/nuance/TranscriptionNuanceService): one HTTP server on 127.0.0.1 with both services'
 * endpoints, handing the audio to Debian's pocketsphinx (English only, as its model is) after sox
 * has made it 16 kHz mono 16-bit.
 *   POST /v1/recognize?model=en-US_NarrowbandModel  (basic credentials, a WAV body)
 *        -> {"results":[{"alternatives":[{"transcript":"words "}],"final":true}],"result_index":0}
 *   POST /NMDPAsrCmdServlet/dictation?appId=..&appKey=..&id=..  (Content-Type
 *        audio/x-wav;codec=pcm;bit=16;rate=8000, Accept-Language en_US, raw PCM body)
 *        -> text/plain, the words on one line
 */
package recognizer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecognizerServer {

    private HttpServer mServer;

    /**
     * Starts serving on 127.0.0.1 at port (0 takes a free one) and returns the port.
     */
    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/v1/recognize", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                recognizeIbm(exchange);
            }
        });
        mServer.createContext("/NMDPAsrCmdServlet/dictation", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                recognizeNuance(exchange);
            }
        });
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = new RecognizerServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Recogniser stand-in on http://127.0.0.1:" + port);
    }

    /**
     * What pocketsphinx hears in a WAV file: its words on one line, empty when none.
     */
    public static String words(File wav) throws IOException {
        File wav16k = File.createTempFile("recognizer", ".wav");
        try {
            // no dither, so the same audio is always heard the same
            run("sox", "-D", wav.getPath(), "-r", "16000", "-c", "1", "-b", "16", wav16k.getPath());
            return run("pocketsphinx_continuous", "-infile", wav16k.getPath(), "-logfn", "/dev/null")
                    .trim().replaceAll("\\s+", " ");
        } finally {
            wav16k.delete();
        }
    }

    private void recognizeIbm(HttpExchange exchange) throws IOException {
        String model = query(exchange).get("model");
        // Only the presence of an Authorization header is checked, so any credentials pass here,
        // unlike the IBM service, which answers 401 to wrong ones.
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            answer(exchange, 401, "application/json", error(401, "Unauthorized"));
        } else if (model == null || !model.startsWith("en-")) {
            answer(exchange, 404, "application/json", error(404, "Model " + model + " not found"));
        } else {
            File wav = save(exchange, ".wav");
            try {
                String words = words(wav);
                JsonArray results = new JsonArray();
                if (!words.isEmpty()) {
                    // Each alternative in this stub holds only the transcript, while the IBM
                    // service also gives a confidence for final results.
                    JsonObject alternative = new JsonObject();
                    alternative.addProperty("transcript", words + " ");
                    JsonArray alternatives = new JsonArray();
                    alternatives.add(alternative);
                    JsonObject result = new JsonObject();
                    result.add("alternatives", alternatives);
                    result.addProperty("final", true);
                    results.add(result);
                }
                JsonObject json = new JsonObject();
                json.add("results", results);
                json.addProperty("result_index", 0);
                answer(exchange, 200, "application/json", json.toString());
            } finally {
                wav.delete();
            }
        }
    }

    private void recognizeNuance(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String language = exchange.getRequestHeaders().getFirst("Accept-Language");
        Matcher format = Pattern.compile("codec=pcm;bit=(\\d+);rate=(\\d+)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        // The appId and appKey are only checked for presence, so any values pass here, whereas the
        // Nuance service rejects keys it does not know.
        if (query.get("appId") == null || query.get("appKey") == null) {
            answer(exchange, 401, "text/plain", "Unauthorized");
        } else if (language == null || !language.startsWith("en")) {
            answer(exchange, 400, "text/plain", "Unsupported language " + language);
        } else if (!format.find()) {
            answer(exchange, 400, "text/plain", "Unsupported audio format");
        } else {
            File raw = save(exchange, ".raw");
            File wav = new File(raw.getPath() + ".wav");
            try {
                run("sox", "-t", "raw", "-r", format.group(2), "-e", "signed-integer", "-b", format.group(1), "-c", "1",
                        raw.getPath(), wav.getPath());
                String words = words(wav);
                answer(exchange, 200, "text/plain", words + "\n");
            } finally {
                raw.delete();
                wav.delete();
            }
        }
    }

    private static String error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("error", message);
        return json.toString();
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static File save(HttpExchange exchange, String suffix) throws IOException {
        File file = File.createTempFile("recognizer", suffix);
        InputStream in = exchange.getRequestBody();
        Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        in.close();
        return file;
    }

    private static void answer(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Runs a command and returns what it printed; fails when it exits with an error.
     */
    private static String run(String... command) throws IOException {
        List<String> args = Arrays.asList(command);
        Process process = new ProcessBuilder(args).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        try {
            if (process.waitFor() != 0) {
                throw new IOException(args + " exited with " + process.exitValue());
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
