package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.promo.dao.CouponDao;
import com.bravano.vvportal.promo.dao.DistributorDao;
import com.bravano.vvportal.promo.entity.CouponInfo;
import com.bravano.vvportal.promo.entity.DistributorInfo;

/**
 * The distributor and coupon that scanned codes handed over, per app id and manager URL. One
 * database per process.
 */
@Database(entities = {DistributorInfo.class, CouponInfo.class}, version = 1, exportSchema = false)
public abstract class PromoDatabase extends RoomDatabase {
    // Volatile so the unlocked null check in getInstance() sees a fully built database.
    private static volatile PromoDatabase instance;

    public static PromoDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PromoDatabase.class) {
                if (instance == null) {
                    // The fixed name promo.db makes every caller share one file. Main-thread
                    // queries are allowed for every DAO on this database, not just the QR handler.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    PromoDatabase.class, "promo.db")
                            // the QR handler saves and reads its one row where it parses a scanned code
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract DistributorDao distributorDao();

    public abstract CouponDao couponDao();
}
