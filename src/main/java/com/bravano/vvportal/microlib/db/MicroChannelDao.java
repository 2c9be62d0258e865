/*
 * Replaces, in a single transaction, the channels stored for one filter type, parameter, company
 * and library. It deletes the old rows, inserts a row for each channel in list order, and hands
 * each channel to ChannelGroupDao along with the same open connection. The instance is a lazily
 * created singleton.
 */
package com.bravano.vvportal.microlib.db;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.microlib.db.relation.ChannelGroupDao;
import com.bravano.vvportal.model.CategoryChannel;

import java.util.List;

/**
 * The quick-category channels of a filter (micro_channel) and, through ChannelGroupDao, each
 * channel's groups; a new list replaces the channels stored for the same filter and library.
 */
public class MicroChannelDao {

    private MicroChannelDao() {
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile MicroChannelDao instance;

    public static MicroChannelDao getInstance() {
        if (instance == null) {
            synchronized (MicroChannelDao.class) {
                if (instance == null) {
                    instance = new MicroChannelDao();
                }
            }
        }
        return instance;
    }

    public void saveChannels(int filterType, String param, List<CategoryChannel> list, int companyId, int libraryId) {
        DbConnection db = DatabaseManager.getInstance().openDatabase();
        // The delete, every insert and the group writes made through this connection commit
        // together. If any step throws, setTransactionSuccessful is skipped, endTransaction rolls
        // everything back, and the old channels remain.
        db.beginTransaction();
        try {
            // With an empty list, only this delete takes effect, and the filter ends up with no
            // channels.
            db.delete("micro_channel", "filter_type =? AND param =? AND company_id =? AND library_id =?",
                    new String[]{String.valueOf(filterType), param, String.valueOf(companyId), String.valueOf(libraryId)});
            // The values are reused for every row. The four key columns are set once, and
            // channel_id and channel_order are overwritten on each pass before the insert.
            ContentValues cv = new ContentValues();
            cv.put("filter_type", filterType);
            cv.put("param", param);
            cv.put("company_id", companyId);
            cv.put("library_id", libraryId);
            for (CategoryChannel channel : list) {
                cv.put("channel_id", channel.id);
                cv.put("channel_order", channel.order);
                db.insert("micro_channel", null, cv);
                // ChannelGroupDao receives the open connection, so it can write inside this
                // transaction rather than opening its own.
                ChannelGroupDao.getInstance().saveChannelGroups(db, channel);
            }
            db.setTransactionSuccessful();
        } finally {
            // The finally block ends the transaction and balances openDatabase, even when an
            // insert throws.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
