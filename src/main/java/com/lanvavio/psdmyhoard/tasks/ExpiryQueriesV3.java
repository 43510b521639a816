/*
 * Gives the same expiry query and cursor-to-item stream as ExpiredItemLoader, but maps rows to the
 * v3 StockItem entity. queryExpiringItems runs the named expiry query with the current time when
 * subscribed. loadStockItems emits one item per row and, on completion, schedules the next expiry
 * alarm if there were no rows, then closes the cursor.
 */
package com.lanvavio.psdmyhoard.tasks;

import io.reactivex.Observable;

import android.content.Context;
import android.database.Cursor;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.tools.CursorIterable;
import com.lanvavio.psdmyhoard.ExpiryService;
import com.lanvavio.psdstoremanagerentities.v3.StockItem;

import java.util.Date;

public class ExpiryQueriesV3 {

    public static Observable<StockItem> loadStockItems(Context context, Cursor cursor, PersistenceManager database) {

            return Observable
                    .fromIterable(CursorIterable.of(database, cursor, StockItem.class))
                    .doOnComplete(() -> {
                        // No rows means nothing has expired, so the next alarm is scheduled before
                        // the cursor is closed.
                        if(cursor.getCount() == 0) {
                            ExpiryService.scheduleExpiryAlarm(context, database);
                        }
                        cursor.close();
                    });
    }

    public static Observable<Cursor> queryExpiringItems(Context context, PersistenceManager database) {
        return Observable.just(database)
                .map(session -> {
                    Query query = session.getQuery("query_stockitem_expiry");
                    // The current time is read at subscription, because it sits inside map.
                    query.setParameter("usedByDate", new Date());

                    return query.run();
                });
    }

}
