/*
 * Starts the local PortalStubServer and turns off request SSL and HTTPS, so requests go over plain
 * HTTP to the stub. It then calls ApiRequests.getKeyword and keeps either the raw body or the
 * error text in a one-slot array. After polling for an answer it parses the body as JSON and
 * expects status 1 and a "keyword" array of three entries, the first being "whale". The finally
 * block stops the server even when an assertion or the wait fails.
 */
package com.bravano.vvportal.response2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.stub.PortalStubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    @Test
    public void searchKeywordsComeFromTheServer() throws Exception {
        PortalStubServer server = PortalStubServer.start();
        try {
            AppSettings.disableRequestSsl();
            BaseApplication.instance.useHttps = false;
            // A one-element array lets the anonymous callback write a result that the enclosing
            // method reads.
            String[] body = new String[1];
            ApiRequests.getKeyword("keywords", 1, new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    body[0] = response;
                }

                @Override
                public void onError(Throwable error) {
                    // Keeping the error's text makes a failed request end at the JSON parse with
                    // that text, rather than leaving the slot null.
                    body[0] = String.valueOf(error);
                }
            });
            // Polls up to 200 × 25 ms, draining the main looper where the callback is delivered.
            // If nothing arrives, body[0] stays null and the JSONObject constructor throws.
            for (int i = 0; i < 200 && body[0] == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            JSONObject json = new JSONObject(body[0]);
            assertEquals(1, json.getInt("status"));
            JSONArray keywords = json.getJSONArray("keyword");
            assertEquals(3, keywords.length());
            assertEquals("whale", keywords.getJSONObject(0).getString("keyword_text"));
        } finally {
            server.stop();
        }
    }
}
