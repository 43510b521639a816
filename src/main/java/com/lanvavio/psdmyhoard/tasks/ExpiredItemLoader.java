/*
 * Provides RxJava pipelines that find stock items whose used-by date has passed and that read the
 * related cursors. observeExpiredItems runs queryExpiringItems, clears stored ExpiredItem entries,
 * streams rows through loadStockItems, wraps each item with its parent definition and container in
 * an ExpiredItem, and appends it to the list view model. loadStockItems closes its cursor when
 * iteration completes and schedules the next expiry alarm when the query found nothing.
 * loadStockDefinitions and queryMissingItems give the same cursor-to-entity pattern for
 * definitions and for missing-item checks.
 */
package com.lanvavio.psdmyhoard.tasks;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.Observable;

import android.content.Context;
import android.database.Cursor;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.mvvm.vm.ListViewModel;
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
    public static <T extends ExpiredItem> Disposable observeExpiredItems(Context context, PersistenceManager database, ListViewModel<T> itemSet, Action onCompleteCb) {
        return queryExpiringItems(context, database)
                .map((cursor) -> {
                    // Runs once per cursor, so old ExpiredItem entries are removed before any item
                    // from the new query is processed.
                    database.deleteAll(ExpiredItem.class);
                    return cursor;
                })
                .flatMap((cursor) -> loadStockItems(context, cursor, database))
                .map((stockItem) -> {
                            // Walks up from the item to its definition and then to that
                            // definition's container.
                            StockDefinition stockDefinition = database.loadParent(StockDefinition.class, stockItem);
                            Container container = database.loadParent(Container.class, stockDefinition);
                            return new ExpiredItem(container, stockDefinition, stockItem);
                        }
                )
                .map(expiredItem -> {
                            // A null list is allowed, in which case the items are only built and
                            // passed on; each add is committed at once so the list fills item by
                            // item.
                            if(itemSet != null) {
                                itemSet.add((T) expiredItem);
                                itemSet.commit();
                            }
                            return expiredItem;
                        }
                )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .delay(250, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> onCompleteCb.run())
                .subscribe();
    }

    public static Observable<StockItem> loadStockItems(Context context, Cursor cursor, PersistenceManager database) {
            return Observable
                .fromIterable(CursorIterable.of(database, cursor, StockItem.class))
                .doOnComplete(() -> {
                    // An empty result means no expired items, so the next expiry alarm is
                    // scheduled instead.
                    if(cursor.getCount() == 0) {
                        ExpiryService.scheduleExpiryAlarm(context, database);
                    }
                    cursor.close();
                });
    }

    public static Observable<Cursor> queryExpiringItems(Context context, PersistenceManager database) {
        return Observable.just(database)
            .map(session -> {
                // Built inside map, so the current time is read when the stream is subscribed, not
                // when the method is called.
                Query query = session.getQuery("query_stockitem_expiry");
                query.setParameter("usedByDate", new Date());

                return query.run();
            });
    }

    public static Observable<StockDefinition> loadStockDefinitions(Cursor cursor, PersistenceManager database) {

        return Observable
            .fromIterable(CursorIterable.of(database, cursor, StockDefinition.class))
            .doOnComplete(() -> {
                cursor.close();
            });

    }

    /**
     * Removes stored MissingItem entries before running the query; the caller owns the returned
     * cursor, which loadStockDefinitions closes on completion.
     */
    public static Observable<Cursor> queryMissingItems(Context context, PersistenceManager database) {

        return Observable
            .just(new StockDefinitionsInContainersQueryBuilder())
            .map(query -> {
                database.deleteAll(MissingItem.class);

                return query
                    .createQuery(database)
                    .run();
            });
    }

}
