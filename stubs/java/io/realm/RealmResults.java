/*
 * Stand-in for Realm's results (see Realm): a list that a query fills, again after each commit
 * while it has change listeners, on the looper that made it.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final Handler handler;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private volatile List<E> items = new ArrayList<>();
    private volatile boolean loaded;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        Looper looper = Looper.myLooper();
        this.handler = looper == null ? null : new Handler(looper);
    }

    void load(List<E> found) {
        items = found;
        loaded = true;
    }

    /** Runs the query again on the results' looper and tells the listeners. */
    void reload() {
        if (handler == null) {
            load(query.run());
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                load(query.run());
                for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
                    listener.onChange(RealmResults.this);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
