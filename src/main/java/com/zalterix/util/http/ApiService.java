/*
 * Sends API requests over HttpURLConnection and reports each outcome to its listener by posting to
 * Utils.handler. exec reads the base server URL and the user id on the caller's thread, then
 * queues call on the executor. call retries open on IOException, keeps the status code, body and
 * first value of each header, and decides between failure and success from both the HTTP code and
 * the ApiResponse status in the body. Both the fail path and the success path post the listener
 * callback, so onFinish and onFail are never called on the executor thread.
 */
package com.zalterix.util.http;

import com.zalterix.account.AccountService;
import com.zalterix.app.NVContext;
import com.zalterix.config.ConfigService;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.UriUtils;
import com.zalterix.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Talks to the API server over HTTP on a background thread, one request after another, in the order asked;
// listeners hear back on the main thread.
public class ApiService {
    /**
     * Header that carries the user id; open sets it only when the id is non-null, and leaves it
     * off otherwise.
     */
    public static final String SESSION_HEADER = "X-Session-Uid";

    final NVContext context;
    /**
     * With one worker thread, queued calls run one at a time in submission order, including all of
     * their retries.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ApiService(NVContext context) {
        this.context = context;
    }

    /**
     * The server choice and the user id are read here, at submit time, so a request already in the
     * queue keeps the values it was given. For example, chatServer true with path "/x" targets
     * getChatServer() + "/x".
     */
    public <T> void exec(final ApiRequest request, final ApiResponseListener<T> listener) {
        ConfigService config = context.getService("config");
        AccountService account = context.getService("account");
        final String url = (request.chatServer ? config.getChatServer() : config.getApiServer()) + request.path;
        final String uid = account.getUserId();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                call(url, uid, request, listener);
            }
        });
    }

    <T> void call(String url, String uid, final ApiRequest request, final ApiResponseListener<T> listener) {
        // If every attempt throws, code stays 0 and body stays null, but the error path below
        // returns before either value is used.
        int code = 0;
        String body = null;
        final List<NameValuePair> headers = new ArrayList<>();
        IOException error = null;
        // The loop allows up to retry + 1 attempts: retry 0 gives one attempt, and retry 2 gives
        // three.
        for (int attempt = 0; attempt <= request.retry; attempt++) {
            HttpURLConnection conn = null;
            try {
                conn = open(url, uid, request);
                code = conn.getResponseCode();
                // For codes of 400 and above, the error stream holds the server's body. It can be
                // null, which leaves body null.
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                body = in == null ? null : read(in);
                for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                    if (h.getKey() != null && !h.getValue().isEmpty()) {
                        // Only the first value of each header is kept. The null key, which is the
                        // status line, is skipped.
                        headers.add(new NameValuePair(h.getKey(), h.getValue().get(0)));
                    }
                }
                // Clears the exception from an earlier attempt so that a retry that succeeds is
                // not reported as a failure.
                error = null;
                break;
            } catch (IOException e) {
                error = e;
            } finally {
                if (conn != null) {
                    // Runs after each attempt, whether it succeeded or failed, so no attempt
                    // leaves its connection open.
                    conn.disconnect();
                }
            }
        }
        if (error != null) {
            // All attempts threw, so the code is -1 and the message comes from the last exception.
            fail(listener, request, -1, headers, error.getMessage(), null, error);
            return;
        }
        // The body is parsed twice: here into the ApiResponse envelope to read the status, and
        // below into the listener's own type.
        ApiResponse status = JacksonUtils.readAs(body, ApiResponse.class);
        if (code != 200 || status == null || status.statusCode != 0) {
            // The envelope's non-zero statusCode takes priority over the HTTP code. HTTP 200 with
            // statusCode 105 reports 105 and status.message. HTTP 404 whose body parses to no
            // envelope reports 404 and the raw body. HTTP 500 with statusCode 0 reports 500.
            fail(listener, request, status != null && status.statusCode != 0 ? status.statusCode : code,
                    headers, status == null ? body : status.message, status, null);
            return;
        }
        final T response = JacksonUtils.readAs(body, listener.responseType);
        Utils.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onFinish(request, response);
                } catch (Exception e) {
                    // An exception thrown by onFinish becomes an onFail in the same posted run,
                    // with code -1 and no response.
                    listener.onFail(request, -1, headers, e.getMessage(), null, e);
                }
            }
        });
    }

    void fail(final ApiResponseListener<?> listener, final ApiRequest request, final int code, final List<NameValuePair> headers,
              final String errMsg, final ApiResponse response, final Throwable e) {
        Utils.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(request, code, headers, errMsg, response, e);
            }
        });
    }

    /**
     * Builds the query in map order. Strings, numbers and booleans become their plain text, and
     * any other value becomes JSON. Keys and values are encoded, so "a b&c=/" becomes
     * "a+b%26c%3D%2F".
     */
    HttpURLConnection open(String url, String uid, ApiRequest request) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> p : request.params.entrySet()) {
            Object v = p.getValue();
            String text = v instanceof String || v instanceof Number || v instanceof Boolean ? String.valueOf(v) : JacksonUtils.writeAsString(v);
            query.append(query.length() == 0 ? "" : "&").append(UriUtils.encodeURIComponent(p.getKey()))
                    .append('=').append(UriUtils.encodeURIComponent(text));
        }
        String target = request.post || query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        // The same value, in milliseconds, limits both the connect and the read.
        conn.setConnectTimeout(request.timeout);
        conn.setReadTimeout(request.timeout);
        if (uid != null) {
            conn.setRequestProperty(SESSION_HEADER, uid);
        }
        if (request.post) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Raw data, when present, is sent as octet-stream and the params are then not sent at
            // all. Otherwise the params map is sent as a UTF-8 JSON body.
            conn.setRequestProperty("Content-Type", request.data != null ? "application/octet-stream" : "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.data != null ? request.data : JacksonUtils.writeAsString(request.params).getBytes(StandardCharsets.UTF_8));
            }
        }
        return conn;
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1, closes the stream, and decodes the
     * whole body as UTF-8.
     */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
