package com.bravano.vvportal.network.request;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;

/**
 * Reads a server resource as a stream (an HLS playlist, its key): the reader gets the open body
 * stream on the subscribing thread, and the stream is closed when it returns.
 */
public final class RequestHelper {

    private RequestHelper() {
    }

    public static Completable requestStream(String url, Consumer<InputStream> reader) {
        // Nothing connects until subscribed, and each subscription opens a new connection.
        return Completable.fromAction(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // An error status makes getInputStream throw, which fails the Completable. disconnect
            // runs either way.
            try (InputStream in = connection.getInputStream()) {
                reader.accept(in);
            } finally {
                connection.disconnect();
            }
        });
    }
}
