/*
 * Builds form-encoded POST requests and runs each on its own thread. A Request collects pairs into
 * one body through addParams, build returns the same object, and execute sends it. The raw answer
 * or a network error goes to a CallBackAdapter on the main thread. The background thread reads
 * form when it sends, so a Request must not be changed after execute.
 */
package com.eltator.gamesdk.net.http;

import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.net.service.BaseService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Form POSTs on a background thread; the answer comes back on the main thread. */
public class TwHttpUtils {
    private static final TwHttpUtils instance = new TwHttpUtils();

    public static TwHttpUtils getInstance() {
        return instance;
    }

    public Request postBASE_URL() {
        // BASE_URL is read at each call, so a later assignment in BaseService applies to later
        // requests.
        return post(BaseService.BASE_URL);
    }

    public Request post(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;
        private final StringBuilder form = new StringBuilder();

        Request(String url) {
            this.url = url;
        }

        public Request addDo(String action) {
            return addParams("do", action);
        }

        public Request addParams(String key, String value) {
            try {
                // Pairs are joined with & and values are UTF-8 URL-encoded. For example, ("a","x
                // y") then ("b","1") gives a=x+y&b=1. Keys are not encoded, and a null value
                // throws.
                form.append(form.length() == 0 ? "" : "&").append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Java platforms always support UTF-8; this only turns the checked exception into
                // an unchecked one.
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Request build() {
            // Returns the same Request, with nothing copied or frozen.
            return this;
        }

        public void execute(final CallBackAdapter<?> callBack) {
            // Created on the caller's thread but bound to the main looper, so callbacks reach the
            // main thread from any caller.
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    String answer = send();
                    main.post(() -> callBack.onAnswer(answer));
                } catch (IOException | RuntimeException e) {
                    main.post(() -> callBack.onError(-1, "网络错误: " + e));
                }
            }).start();
        }

        private String send() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 10 seconds, and a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // With doOutput set and no method chosen, HttpURLConnection sends a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
            // getInputStream throws IOException for HTTP error statuses such as 500, so those
            // answers go to onError.
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                // \A matches only the start of input, so next returns the whole body as one token.
                return in.useDelimiter("\\A").next();
            }
        }
    }
}
