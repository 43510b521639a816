package com.lanvavio.psdmyhoard.tasks;

import a.a.f_2;

import android.content.Context;
import android.database.Cursor;

import com.lanvavio.arch.db.DbManager;
import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.tools.CursorIterable;
import com.lanvavio.psdmyhoard.ExpiryService;
import com.lanvavio.psdstoremanagerentities.v3.StockItem;

import java.util.Date;

public class ExpiryQueriesV3 {

    /**
     * Maps cursor rows to the v3 StockItem entity. When the cursor is empty, the next expiry alarm
     * is scheduled, and the cursor is closed either way.
     */
    public static f_2<StockItem> loadStockItems(Context context, Cursor cursor, DbManager database) {

            return f_2
                    .a(CursorIterable.of(database, cursor, StockItem.class))
                    .b(() -> {
                        if(cursor.getCount() == 0) {
                            ExpiryService.scheduleExpiryAlarm(context, database);
                        }
                        cursor.close();
                    });
    }

    public static f_2<Cursor> queryExpiringItems(Context context, DbManager database) {
        return f_2.b(database)
                .b(session -> {
                    // Same named query and usedByDate parameter as the current loader, taking the
                    // current time as the cutoff.
                    Query query = session.getQuery("query_stockitem_expiry");
                    query.setParameter("usedByDate", new Date());

                    return query.run();
                });
    }

}
