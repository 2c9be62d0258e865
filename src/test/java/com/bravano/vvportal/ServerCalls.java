package com.bravano.vvportal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.prefs.AppSettings;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;
import com.bravano.vvportal.stub.PortalStubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.Consumer;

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

    /** Signs the account in as the login page does: the stand-in's answer, stored on the database thread. */
    public static void signIn(String account, String password) throws Exception {
        Pair<String, Map<String, String>> login = call(cb -> ApiRequests.login("t", account, password, "", cb));
        BaseApplication.instance.dbExecutor.submit(() -> {
            try {
                return ResponseParser.requestLogin(DatabaseManager.getInstance().openDatabase(), login.first, login.second);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }).get();
    }

    /** A fresh bus and the stand-in server started, reached over plain http, for the app of organisation 7. */
    public static PortalStubServer start() throws Exception {
        FreshBuses.reset();
        PortalStubServer server = PortalStubServer.start();
        AppSettings.disableRequestSsl();
        BaseApplication.instance.useHttps = false;
        BaseApplication.instance.appInfo.setClientInfo(7, "org7", "vvportal", "Coins");
        return server;
    }

    /** The stand-in server started ({@link #start}) and the account signed in on it. */
    public static PortalStubServer startSignedIn(String account, String password) throws Exception {
        PortalStubServer server = start();
        signIn(account, password);
        return server;
    }

    /** The stand-in started on its port with a copy of the seed file that the edit changed. */
    public static PortalStubServer startWithSeed(Consumer<JsonObject> edit) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(seed);
        Path file = Files.write(Files.createTempFile("seed", ".json"), seed.toString().getBytes(StandardCharsets.UTF_8));
        String host = System.getProperty("portal.api.host", "127.0.0.1:0");
        return PortalStubServer.start(file, Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
    }
}
