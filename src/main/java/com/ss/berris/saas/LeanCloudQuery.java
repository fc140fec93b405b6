/*
 * Adapts a LeanCloud LCQuery to the ISQuery interface. Condition, ordering and limit methods
 * change the wrapped query in place and return this, so calls chain and build up one query. and
 * and or instead return a new wrapper built only from the argument queries, whose query fields
 * they read directly, so every argument must be a LeanCloudQuery. find runs the query in the
 * background, wraps each result as a LeanCloudObject and hands the list or the error message to
 * the callback.
 */
package com.ss.berris.saas;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.ss.common.Logger;

import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISQuery;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LeanCloudQuery implements ISQuery {

    /**
     * Public so and/or can read it from other instances, and null after the no-argument
     * constructor until setName runs.
     */
    public LCQuery<LCObject> query;

    public LeanCloudQuery(LCQuery<LCObject> query) {
        this.query = query;
    }

    public LeanCloudQuery() {
    }

    @Override
    public void setName(String className) {
        query = LCQuery.getQuery(className);
    }

    @Override
    public ISQuery notEqualTo(String key, Object value) {
        query.whereNotEqualTo(key, value);
        return this;
    }

    @Override
    public ISQuery equalTo(String key, Object value) {
        query.whereEqualTo(key, value);
        return this;
    }

    @Override
    public ISQuery like(String key, String regex) {
        // The pattern goes to whereMatches unchanged, so it is matched as a regular expression,
        // not as a wildcard pattern.
        query.whereMatches(key, regex);
        return this;
    }

    @Override
    public ISQuery lessThan(String key, Object value) {
        query.whereLessThan(key, value);
        return this;
    }

    @Override
    public ISQuery greaterThan(String key, Object value) {
        query.whereGreaterThan(key, value);
        return this;
    }

    @Override
    public ISQuery orderByDescending(String key) {
        query.orderByDescending(key);
        return this;
    }

    @Override
    public ISQuery limit(int count) {
        query.limit(count);
        return this;
    }

    @Override
    public ISQuery and(ISQuery... others) {
        // The receiver's own conditions are not included: a.and(b, c) yields b AND c and leaves a
        // unchanged.
        List<LCQuery<LCObject>> queries = new ArrayList<>();
        for (ISQuery other : others) {
            // A non-LeanCloudQuery argument throws ClassCastException here.
            queries.add(((LeanCloudQuery) other).query);
        }
        LCQuery<LCObject> and = LCQuery.and(queries);
        return new LeanCloudQuery(and);
    }

    @Override
    public ISQuery or(ISQuery... others) {
        List<LCQuery<LCObject>> queries = new ArrayList<>();
        for (ISQuery other : others) {
            queries.add(((LeanCloudQuery) other).query);
        }
        // The result is a new wrapper, so further conditions added to it do not change the
        // argument queries' wrappers.
        LCQuery<LCObject> or = LCQuery.or(queries);
        return new LeanCloudQuery(or);
    }

    @Override
    public void find(final IFoundCallback callback) {
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<LCObject> lcObjects) {
                List<ISObject> list = new ArrayList<>();
                // A null result is passed on as an empty list, so callback.found always receives a
                // non-null list.
                if (lcObjects != null) {
                    for (LCObject object : lcObjects) {
                        list.add(new LeanCloudObject(object));
                    }
                }

                callback.found(list);
            }

            @Override
            public void onError(Throwable e) {
                log("failed because: " + e.getMessage());
                // The failure is logged before the message, possibly null, goes to the callback.
                callback.onFailed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void log(String msg) {
        // The tag is the runtime simple class name, so subclasses log under their own names.
        Logger.d(getClass().getSimpleName(), msg);
    }
}
