package com.bravano.vvportal.response2.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads one file (a course card's picture or page) to a path, on the IO scheduler.
 */
public final class FileDownloader {

    private FileDownloader() {
    }

    /** "OK" once the whole file is at the path; an error for a failed request or write. */
    public static Single<String> download(String url, String path) {
        return Single.fromCallable(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                File target = new File(path);
                File partial = new File(path + ".part");
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                }
                if (!partial.renameTo(target)) {
                    throw new IOException("cannot move " + partial + " to " + target);
                }
                return "OK";
            } finally {
                connection.disconnect();
            }
        }).subscribeOn(Schedulers.io());
    }
}
