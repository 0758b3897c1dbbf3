/*
 * Runs HTTP requests through Apache HttpClient, building a new client for each call that knows
 * only the "http" scheme and closing it afterwards. The two request methods build a GET or a
 * multipart POST and hand it to execute, which sets the headers and returns the body as UTF-8 text
 * for status 200, or null for any other status or any exception. downLoadFile streams a response
 * into a file and reports progress to the listener: 0–99 while reading, 100 once the file is
 * closed, and -1 followed by onError on any failure.
 */
package com.gardetra.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import org.apache.http.entity.mime.content.ContentBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * HTTP calls to the server: multipart posts, plain gets and file downloads.
 */
public class GardetraHttpClientUtils {

    public interface ZwyDownloadListener {
        /**
         * progress runs from 0 to 100; -1 means the download failed.
         */
        void onProgressChanged(String fileName, int progress);

        /**
         * Called right after onProgressChanged reports -1, with the exception's message, which can
         * be null.
         */
        void onError(String error);
    }

    /**
     * Text parts are declared as UTF-8, so non-ASCII values such as Chinese text are sent as UTF-8
     * bytes.
     */
    private static final ContentType TEXT = ContentType.create("text/plain", StandardCharsets.UTF_8);

    /**
     * Lists become repeated fields; a list under a pic key holds file paths, sent as file parts.
     */
    public static String getMultipartResponseByPost(String url, List<Map<String, Object>> params, Header[] headers) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);
        // All maps are merged into one body; a key that appears in several maps becomes repeated
        // fields.
        for (Map<String, Object> map : params) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof List) {
                    for (Object item : (List<?>) value) {
                        // Any key containing "pic" matches, such as "pics" or "userpic", but only
                        // for list values; a single value under such a key is still sent as text.
                        if (key.contains("pic")) {
                            builder.addPart(key, new FileBody(new File(String.valueOf(item))));
                        } else {
                            builder.addTextBody(key, String.valueOf(item), TEXT);
                        }
                    }
                } else if (value != null) {
                    // Null values are dropped, so the field is left out of the body rather than
                    // sent as "null".
                    builder.addTextBody(key, String.valueOf(value), TEXT);
                }
            }
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(builder.build());
        return execute(post, headers);
    }

    public static String getMultipartResponseByGet(String url, Header[] headers, Map<Integer, ContentBody> files) {
        if (files == null || files.isEmpty()) {
            // Only the call without files is a GET; with files it becomes a POST whose parts are
            // named by the integer keys, so key 0 becomes part "0".
            return execute(new HttpGet(url), headers);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Map.Entry<Integer, ContentBody> entry : files.entrySet()) {
            builder.addPart(String.valueOf(entry.getKey()), entry.getValue());
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(builder.build());
        return execute(post, headers);
    }

    /**
     * The server speaks plain HTTP; only that scheme is registered, which keeps the platform's
     * own org.apache.http.conn.ssl classes out of the way.
     */
    private static CloseableHttpClient createClient() {
        // With only "http" registered, an https URL has no socket factory and the call fails,
        // which gives null from execute or -1 from downLoadFile.
        return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
    }

    private static String execute(HttpRequestBase request, Header[] headers) {
        if (headers != null) {
            request.setHeaders(headers);
        }
        // try-with-resources closes the client and its connection only after the body has been
        // read inside the block.
        try (CloseableHttpClient client = createClient()) {
            HttpResponse response = client.execute(request);
            // Any status other than 200, such as 204 or 404, returns null, the same as a network
            // failure, so callers cannot tell the two apart.
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves url to the file savePath; name is what the listener is told.
     */
    public static boolean downLoadFile(String url, String savePath, String name, ZwyDownloadListener listener) {
        try (CloseableHttpClient client = createClient()) {
            HttpResponse response = client.execute(new HttpGet(url));
            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
                // Thrown so that the catch below reports -1 and passes a message such as "HTTP
                // 404" to onError.
                throw new IllegalStateException("HTTP " + response.getStatusLine().getStatusCode());
            }
            File file = new File(savePath);
            // The mkdirs result is not checked; if the folder still does not exist,
            // FileOutputStream throws and the failure path runs.
            file.getParentFile().mkdirs();
            long total = entity.getContentLength(), done = 0;
            int last = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = entity.getContent();
                 OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Scaling to 99 keeps 100 for after the file is closed: with total 1000, done
                    // 500 gives 49 and done 1000 gives 99. An unknown length (-1) gives 0
                    // throughout. done*99 is computed in long, so large files do not overflow.
                    int progress = total > 0 ? (int) (done * 99 / total) : 0;
                    // Only changes are reported, so a 10 MB file read in 8 KB chunks makes about
                    // 100 calls instead of about 1280.
                    if (progress != last) {
                        listener.onProgressChanged(name, last = progress);
                    }
                }
            }
            // Sent after the streams are closed, so the file is complete when the listener hears
            // 100.
            listener.onProgressChanged(name, 100);
            return true;
        } catch (Exception e) {
            listener.onProgressChanged(name, -1);
            listener.onError(e.getMessage());
            return false;
        }
    }
}
