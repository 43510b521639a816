package com.lanvavio.psdmyhoard.tasks;

import a.a.b.b;
import a.a.d.a_2;
import a.a.f_2;

import android.content.Context;
import android.database.Cursor;

import com.lanvavio.arch.db.DbManager;
import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.mvvm.vm.MutableListVM;
import com.lanvavio.arch.tools.CursorIterable;
import com.lanvavio.psdmyhoard.ExpiryService;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.MissingItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.db.StockDefinitionsInContainersQueryBuilder;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ExpiredItemLoader {

    @SuppressWarnings("unchecked")
    public static <T extends ExpiredItem> b observeExpiredItems(Context context, DbManager database, MutableListVM<T> itemSet, a_2 onCompleteCb) {
        return queryExpiringItems(context, database)
                .b((cursor) -> {
                    // Old ExpiredItem rows are deleted before any new one is built, so each run
                    // replaces earlier results.
                    database.deleteAll(ExpiredItem.class);
                    return cursor;
                })
                .a((cursor) -> loadStockItems(context, cursor, database))
                .b((stockItem) -> {
                            StockDefinition stockDefinition = database.loadParent(StockDefinition.class, stockItem);
                            Container container = database.loadParent(Container.class, stockDefinition);
                            return new ExpiredItem(container, stockDefinition, stockItem);
                        }
                )
                .b(expiredItem -> {
                            // itemSet is optional, and each add is committed on its own.
                            if(itemSet != null) {
                                itemSet.add((T) expiredItem);
                                itemSet.commit();
                            }
                            return expiredItem;
                        }
                )
                .b(a.a.i.a_2.b())
                .c(250, TimeUnit.MILLISECONDS)
                .a(a.a.a.b.a_2.a())
                .b(() -> onCompleteCb.a())
                .d();
    }

    public static f_2<StockItem> loadStockItems(Context context, Cursor cursor, DbManager database) {
            return f_2
                .a(CursorIterable.of(database, cursor, StockItem.class))
                .b(() -> {
                    // When nothing is due, the next expiry alarm is scheduled. The cursor is
                    // closed here in both cases, after CursorIterable has read it.
                    if(cursor.getCount() == 0) {
                        ExpiryService.scheduleExpiryAlarm(context, database);
                    }
                    cursor.close();
                });
    }

    public static f_2<Cursor> queryExpiringItems(Context context, DbManager database) {
        return f_2.b(database)
            .b(session -> {
                // Named query with usedByDate set to the current time. The parameter name must
                // match the query's definition.
                Query query = session.getQuery("query_stockitem_expiry");
                query.setParameter("usedByDate", new Date());

                return query.run();
            });
    }

    public static f_2<StockDefinition> loadStockDefinitions(Cursor cursor, DbManager database) {

        return f_2
            .a(CursorIterable.of(database, cursor, StockDefinition.class))
            .b(() -> {
                cursor.close();
            });

    }

    public static f_2<Cursor> queryMissingItems(Context context, DbManager database) {

        return f_2
            .b(new StockDefinitionsInContainersQueryBuilder())
            .b(query -> {
                // MissingItem rows are cleared before the new query runs.
                database.deleteAll(MissingItem.class);

                return query
                    .createQuery(database)
                    .run();
            });
    }

}
