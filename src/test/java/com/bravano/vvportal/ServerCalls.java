package com.bravano.vvportal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.bravano.vvportal.response2.ApiCallback;

import java.util.Map;

/** Sends one of the app's requests and waits (idling the main looper) for the body and headers its callback receives. */
public final class ServerCalls {

    public interface Request {
        void send(ApiCallback callback) throws Exception;
    }

    private ServerCalls() {
    }

    public static Pair<String, Map<String, String>> call(Request request) throws Exception {
        Object[] done = new Object[1];
        request.send(new ApiCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> headers) {
                done[0] = new Pair<>(response, headers);
            }

            @Override
            public void onError(Throwable error) {
                done[0] = error;
            }
        });
        for (int i = 0; i < 800 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        if (!(done[0] instanceof Pair)) throw new AssertionError("no answer: " + done[0]);
        @SuppressWarnings("unchecked") Pair<String, Map<String, String>> answer = (Pair<String, Map<String, String>>) done[0];
        return answer;
    }
}
