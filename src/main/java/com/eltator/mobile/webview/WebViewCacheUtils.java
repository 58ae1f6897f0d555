/*
 * Serves static web resources from a disk cache keyed by URL, downloading each one on first use.
 * init must run first, because until then getResponse returns null for everything. The web views
 * call getResponse from shouldInterceptRequest, and a null result leaves the WebView to load the
 * resource normally.
 */
package com.eltator.mobile.webview;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The game's static resources, kept under the app's cache dir. */
public class WebViewCacheUtils {
    public static final String BLANK = "about:blank";
    /**
     * Maps file extensions to MIME types. Only these five extensions are cached, matched after
     * lower-casing.
     */
    private static final Map<String, String> STATIC_TYPES = new HashMap<String, String>();
    private static File cacheDir;

    static {
        STATIC_TYPES.put("js", "application/javascript");
        STATIC_TYPES.put("css", "text/css");
        STATIC_TYPES.put("png", "image/png");
        STATIC_TYPES.put("jpg", "image/jpeg");
        STATIC_TYPES.put("mp3", "audio/mpeg");
    }

    public static void init(Context context) {
        cacheDir = new File(context.getCacheDir(), "h5cache");
        cacheDir.mkdirs();
    }

    /** A static resource from the cache, downloaded first when absent; else null. */
    public static WebResourceResponse getResponse(String url) {
        String path = Uri.parse(url).getPath();
        // The text after the last dot is the extension, so /img/x.PNG?v=2 has path /img/x.PNG and
        // gives "png". getPath leaves out the query.
        String type = path == null ? null : STATIC_TYPES.get(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        if (type == null || cacheDir == null) {
            return null;
        }
        try {
            // The file name is a name-based UUID of the full URL, query included. The same URL
            // always maps to the same file, and different queries are cached apart.
            File file = new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes("UTF-8")).toString());
            // Existing files are served as they are and are never refreshed here.
            if (!file.exists()) {
                download(url, file);
            }
            return new WebResourceResponse(type, "UTF-8", new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Writing to a .part file and renaming afterwards means a failed download never leaves a
        // file under the final name, so exists only sees complete downloads.
        File part = new File(file.getPath() + ".part");
        // HTTP error statuses throw from getInputStream, so nothing is cached for them.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        part.renameTo(file);
    }
}
