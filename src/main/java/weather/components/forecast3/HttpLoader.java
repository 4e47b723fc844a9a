/*
 * Base class for HTTP GET loads that hand the response body to a subclass's decode(). load() opens
 * the connection with timeouts, a cache max-stale header, gzip acceptance and the caller's
 * headers, then records the status code and the last-modified time in fields. On success it wraps
 * the body stream, unzipping gzip when needed, and calls decode(). Whenever decode() does not
 * return true (bad status, exception or a false result), reset() runs so subclasses can drop
 * partial state. Callers read the results from the fields after load() returns.
 */
package weather.components.forecast3;

import android.net.http.HttpResponseCache;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public abstract class HttpLoader {
    /**
     * Static counter shared by all loaders; it numbers the requests in progress messages.
     */
    private static int requestCounter = 0;

    /**
     * Last HTTP status, which stays 0 until a response arrives and is set to 400 when an exception
     * follows a success status.
     */
    int responseCode = 0;
    long lastModified = 0;

    private static boolean isSuccess(final int statusCode) {
        // 304 counts as success alongside the 2xx range, so it is read through the body stream
        // instead of the error stream.
        return (statusCode >= 200 && statusCode <= 299) || statusCode == 304;
    }

    protected void reset() {
    }

    public final void load(final String url) {
        // Uses no extra headers and allows stale responses up to 30 days old.
        load(url, new HashMap<>(), TimeUnit.DAYS.toMillis(30));
    }

    public final void load(final String url,
                           final Map<String, String> headers,
                           final long ttlMillis) {
        ++requestCounter;
        String.format(Locale.ENGLISH, "#%03d: Loading %s", requestCounter, url);
        InputStream stream = null;
        boolean ok = false;
        try {

            // The system property weather.api.host (for example "http://127.0.0.1:8080") takes the
            // place of the scheme and host of every API URL, to point the app at another server.
            String host = System.getProperty("weather.api.host");
            HttpURLConnection connection = (HttpURLConnection) new URL(host != null ? url.replaceFirst("^https://[^/]+", host) : url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // max-stale lets an installed response cache serve an expired entry up to ttlMillis
            // old; the 30-day default becomes 2,592,000 seconds.
            connection.addRequestProperty("Cache-Control", "max-stale=" + TimeUnit.MILLISECONDS.toSeconds(ttlMillis));
            connection.addRequestProperty("Accept-Encoding", "gzip");
            for (String key : headers.keySet()) {
                connection.addRequestProperty(key, headers.get(key));
            }
            connection.connect();

            this.responseCode = connection.getResponseCode();
            this.lastModified = connection.getLastModified();
            // Falls back to the Date header when there is no Last-Modified value (reported as 0).
            if (this.lastModified == 0) {
                this.lastModified = connection.getDate();
            }
            // The finally block still runs on this return, so reset() is called and the error
            // body, when there is one, is closed to free the connection.
            if (!isSuccess(responseCode)) {
                stream = connection.getErrorStream();
                return;
            }

            stream = connection.getInputStream();
            String encoding = connection.getHeaderField("Content-Encoding");
            FilterInputStream input;
            // The header check ignores case and matches any value that contains gzip.
            if (!TextUtils.isEmpty(encoding) && encoding.toLowerCase(Locale.ENGLISH).contains("gzip")) {
                String.format(Locale.ENGLISH, "#%03d: gzipped", ++requestCounter);
                input = new GZIPInputStream(new BufferedInputStream(stream));
            } else {
                input = new BufferedInputStream(stream);
            }
            ok = decode(input);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            // An exception after a success status, such as a decode error or broken gzip data,
            // becomes 400 so callers see a failure, while an error status from the server is kept
            // as it is.
            if (this.responseCode == 0 || isSuccess(responseCode)) {
                this.responseCode = 400;
            }
        } finally {
            if (!ok) {
                reset();
            }

            // Counters are only reported when a response cache is installed.
            if (HttpResponseCache.getInstalled() != null) {
                HttpResponseCache cache = HttpResponseCache.getInstalled();
                String.format(Locale.ENGLISH,
                        "#%03d: Req/Net/Cache: %d / %d / %d",
                        requestCounter,
                        cache.getRequestCount(),
                        cache.getNetworkCount(),
                        cache.getHitCount());
            }

            String.format(Locale.ENGLISH,
                    ok ? "#%03d: Completed" : "#%03d: Failed",
                    requestCounter);
            // Only the raw body or error stream is closed here; the buffered or gzip wrapper
            // around it is dropped without being closed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true once it has taken a usable result from the stream; a false result or an
     * exception makes load() call reset().
     */
    public abstract boolean decode(final InputStream inputStream) throws IOException;
}
