// Stand-in for xUtils' HttpUtils (com.lidroid.xutils, not served by any registry): the members the app calls.
// Real HTTP on java.net.HttpURLConnection (so the JVM proxy settings apply), run on a background thread,
// callbacks delivered on the Android main thread. GET answers are kept for a minute in sHttpCache, which
// callers clear when they need a fresh answer.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    /** GET url -> {time of the answer (Long), text}; kept CACHE_EXPIRY ms. */
    public static final Map<String, Object[]> sHttpCache = new ConcurrentHashMap<String, Object[]>();
    private static final long CACHE_EXPIRY = 60 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String responseTextCharset;

    public HttpUtils() {
        this("UTF-8");
    }

    public HttpUtils(String responseTextCharset) {
        this.responseTextCharset = responseTextCharset;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Returns nothing, so a request can't be cancelled once it is sent, unlike xUtils, whose send
     * returns an HttpHandler for that.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        callBack.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = request(method, url, params);
                    MAIN.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>((T) text));
                        }
                    });
                } catch (final HttpException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        boolean get = method == HttpRequest.HttpMethod.GET;
        try {
            String fullUrl = params == null ? url : params.appendQuery(url);
            Object[] cached = get ? sHttpCache.get(fullUrl) : null;
            if (cached != null && System.currentTimeMillis() - (Long) cached[0] < CACHE_EXPIRY) {
                return (String) cached[1];
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            if (!get && params != null) {
                byte[] body = params.formBody();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + params.getCharset());
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                conn.disconnect();
                throw new HttpException(code, code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            String text = new String(bytes.toByteArray(), responseTextCharset);
            if (get) {
                sHttpCache.put(fullUrl, new Object[]{System.currentTimeMillis(), text});
            }
            return text;
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }
}
