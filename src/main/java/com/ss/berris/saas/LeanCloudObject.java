/*
 * Adapts a LeanCloud LCObject to the ISObject interface by forwarding each call to one wrapped
 * object. An instance either wraps an existing LCObject or starts empty, in which case setName
 * must run first to create the object, because every other method dereferences the field. Reads
 * normalise missing values: a null string becomes "" and a null date becomes the current time.
 * save uploads in the background and reports either the resulting id or the error message through
 * the callback.
 */
package com.ss.berris.saas;

import cn.leancloud.LCObject;

import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISucceedCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Date;

public class LeanCloudObject implements ISObject {

    /**
     * Null after the no-argument constructor until setName runs.
     */
    private LCObject object;

    public LeanCloudObject() {
    }

    public LeanCloudObject(LCObject object) {
        this.object = object;
    }

    @Override
    public void setName(String className) {
        // Replaces any object already wrapped, so fields put before this call are dropped.
        object = new LCObject(className);
    }

    @Override
    public String getObjectId() {
        return object.getObjectId();
    }

    @Override
    public void setObjectId(String objectId) {
        object.setObjectId(objectId);
    }

    @Override
    public void put(String key, Object value) {
        object.put(key, value);
    }

    @Override
    public void save(final ISucceedCallback callback) {
        object.saveInBackground().subscribe(new Observer<LCObject>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LCObject lcObject) {
                String id = lcObject.getObjectId();

                // An empty id is reported as null, so callers test only for null.
                if (id.isEmpty()) {
                    id = null;
                }

                callback.onSucceed(id);
            }

            @Override
            public void onError(Throwable e) {
                // Only the message reaches the callback, and it may be null.
                callback.onFail(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void increment(String key) {
        object.increment(key);
    }

    @Override
    public String getString(String key) {
        String value = object.getString(key);
        // A missing or null field reads as "", so callers cannot tell it apart from a stored empty
        // string.
        return value == null ? "" : value;
    }

    @Override
    public int getInt(String key) {
        return object.getInt(key);
    }

    @Override
    public long getLong(String key) {
        return object.getLong(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return object.getBoolean(key);
    }

    @Override
    public Date getDate(String key) {
        Date date = object.getDate(key);
        // A missing date reads as the moment of this call, not as null.
        return date == null ? new Date() : date;
    }

    @Override
    public ISObject getObject(String key) {
        // The nested object is wrapped without a null check.
        return new LeanCloudObject(object.getLCObject(key));
    }


}
