/*
 * Keeps the links between web URL items and a series in rel_web_url_series, grouped by series and
 * app id. saveWebUrlSeries replaces the group's whole set of rows in one call.
 * clearSecondaryStatus deletes every row with one particular secondary status value, across all
 * series and apps.
 */
package com.bravano.vvportal.database.dao2;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.WebItem;

import java.util.List;

public class WebUrlSeriesDao {
    private static volatile WebUrlSeriesDao instance;

        private WebUrlSeriesDao() {

        }

        public static WebUrlSeriesDao getInstance() {
            if (instance == null) {
                synchronized (WebUrlSeriesDao.class) {
                    if (instance == null) {
                        instance = new WebUrlSeriesDao();
                    }
                }
            }
            return instance;
        }

        /**
         * The flag argument is stored as app_id and listType as series_secondary_status. Values
         * are cleared first because one ContentValues is reused for each item.
         */
        private void fillWebUrlValues(ContentValues values, WebItem webItem, int flag, int listType) {
            values.clear();
            values.put("web_url_id", webItem.webUrlId);
            values.put("series_id", webItem.seriesId);
            values.put("service_id", webItem.serviceId);
            values.put("service_type", webItem.serviceType);
            values.put("web_order", webItem.webOrder);
            values.put("app_id", flag);
            values.put("series_secondary_status", listType);
        }

        public void saveWebUrlSeries(DbConnection conn, int seriesId, List<WebItem> webItemList, int appId, int secondaryStatus) {
            // Every existing row for this series and app id is deleted first, so the list replaces
            // the old set. An empty list leaves the pair with no rows.
            conn.delete("rel_web_url_series",
                    "series_id =? AND app_id =?",
                    new String[]{String.valueOf(seriesId), String.valueOf(appId)}
            );

            ContentValues values = new ContentValues();
            for (WebItem webItem : webItemList) {
                fillWebUrlValues(values, webItem, appId, secondaryStatus);
                // Each new row carries the same appId used in the delete, so the next save for
                // this pair removes these rows again.
                conn.insert("rel_web_url_series", "series_id", values);
            }
        }

        /**
         * Only the series_secondary_status value of 16 is used to pick rows. Matching rows are
         * removed for every series and app id.
         */
        public void clearSecondaryStatus(DbConnection conn) {
            conn.delete(
                    "rel_web_url_series",
                    "series_secondary_status =?",
                    new String[]{String.valueOf(16)}
            );
        }
}
