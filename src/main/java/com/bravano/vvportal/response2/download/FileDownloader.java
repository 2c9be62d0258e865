package com.bravano.vvportal.response2.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Single;

/**
 * Downloads one file (a course card's picture or page) to a path, on the thread that subscribes.
 */
public final class FileDownloader {

    private FileDownloader() {
    }

    /** "OK" once the whole file is at the path (its folder made as needed); an error for a failed request or write. */
    public static Single<String> download(String url, String path) {
        return Single.fromCallable(() -> {
            // getParentFile() is null for a bare file name, which fails the Single. A folder that
            // mkdirs cannot make shows up as the FileOutputStream error.
            new File(path).getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The input is opened before the file. A failing request, such as an HTTP error
            // status, throws here and leaves nothing written at the path.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            } finally {
                // This runs after try-with-resources has closed both streams.
                connection.disconnect();
            }
            return "OK";
        });
    }
}
