/*
 * Shows the current user's messages from the server and marks one read when its row is tapped.
 * `loadMessages` sends the request under this page's tag. A successful response moves to the app's
 * `dbExecutor`, where `parseMessages` decrypts it, parses it, saves it and gets the list back.
 * Every path then ends in `showResult`, which runs on the UI thread and fills both the adapter and
 * the `messages` list that `readMessage` indexes. A null result at any step shows the network
 * error line instead of the list.
 */
package com.bravano.vvportal.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.recyclerview.adapter.MessageAdapter;
import com.bravano.vvportal.response2.ApiCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's messages from the server, newest as the server orders them; a tap marks one read.
 */
public class MessageFragment extends PersonalPage {

    /**
     * The current time is appended so that pages created at different milliseconds get different
     * tags, and `cancelRequests` in `onDestroy` stops only this page's requests.
     */
    private final String pageTag = "MessageFragment" + System.currentTimeMillis();
    /**
     * Holds the entries in the same order as the adapter's rows, so a tapped row's position is
     * also an index here.
     */
    private final List<BookEntry> messages = new ArrayList<>();
    private MessageAdapter adapter;

    public static MessageFragment newInstance(boolean refresh) {
        Bundle args = new Bundle();
        args.putBoolean("refresh", refresh);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        pft.setTitle(R.string.sts_15042);
        // The click lambda ignores the message it is handed and uses only the position, which
        // `readMessage` looks up in `messages`.
        adapter = new MessageAdapter(getContext(), (message, position) -> readMessage(position), null);
        rv.setAdapter(adapter);
        // The load starts on every view creation, so a recreated view fetches the list again.
        loadMessages();
        return v;
    }

    private void loadMessages() {
        try {
            ApiRequests.getMessage(pageTag, 0, 0L, new ApiCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    // Decryption, parsing and saving run on the database executor rather than
                    // inside the network callback.
                    BaseApplication.instance.dbExecutor.execute(() -> parseMessages(response, headers));
                }

                @Override
                public void onError(Throwable error) {
                    showResult(null);
                }
            });
        } catch (Exception e) {
            AppLogger.logError(e);
            showResult(null);
        }
    }

    private void parseMessages(String response, Map<String, String> headers) {
        // Both connections are opened before the `try`. Every path, a thrown exception included,
        // reaches the two closes in `finally`, so each open is matched by one close.
        DbConnection conn = DatabaseManager.getInstance().openDatabase();
        CourseDbConnection courseConn = CourseDbHolder.getInstance().openDatabase();
        try {
            String body = ResponseParser.decryptResponse(headers, response);
            int userId = BaseApplication.instance.getCurrentUser().id;
            // Whatever list `parseAndSaveRecords` returns is shown; a null return shows the error
            // line, the same as a failure.
            showResult(ResponseParser.parseAndSaveRecords(conn, courseConn, body, true, userId, 0));
        } catch (Exception e) {
            AppLogger.logError(e);
            showResult(null);
        } finally {
            CourseDbHolder.getInstance().closeDatabase();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** A null list is a failed load: the network error line shows instead. */
    private void showResult(List<BookEntry> list) {
        // A detached fragment has no activity, so a late result is dropped here.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            // `adapter` is checked again because the runnable runs later on the UI thread.
            if (adapter == null) return;
            // Cleared before either branch, so `messages` never keeps entries from an earlier
            // load. After a failure the list view is hidden behind the error line.
            messages.clear();
            if (list == null) {
                showEmpty(getString(R.string.network_err));
                return;
            }
            messages.addAll(list);
            // an empty list shows the adapter's empty row
            adapter.setMessages(new ArrayList<>(list));
            showEmpty(null);
        });
    }

    /**
     * Sends the read request and does not wait for a reply; a failure is only logged, and the row
     * is not changed here.
     */
    private void readMessage(int position) {
        try {
            ApiRequests.readMessage(messages.get(position).id);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling before `super.onDestroy()` stops pending callbacks for this tag once the page
        // is gone.
        BaseApplication.instance.cancelRequests(pageTag);
        super.onDestroy();
    }
}
