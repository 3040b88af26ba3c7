package com.lorvania.android.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that a screen can silence when it goes away. A callback made with a tag is
 * kept in a static registry until it delivers; cancel(tag) drops every pending callback of that
 * tag, and they then deliver nothing. Callbacks made without a tag cannot be cancelled.
 * onSuccess receives every HTTP reply, error replies too (their body is null). Tags are compared
 * with equals; screens use their class name (UserInfoFragment declares it as an Object).
 */
public abstract class CancelableCallback<T> implements Callback<T> {

    private static final Map<Object, List<CancelableCallback<?>>> pending =
            new HashMap<Object, List<CancelableCallback<?>>>();

    private final Object tag;
    private boolean canceled;

    public CancelableCallback() {
        this(null);
    }

    public CancelableCallback(Object tag) {
        this.tag = tag;
        if (tag != null) {
            synchronized (pending) {
                List<CancelableCallback<?>> list = pending.get(tag);
                if (list == null) {
                    list = new ArrayList<CancelableCallback<?>>();
                    pending.put(tag, list);
                }
                list.add(this);
            }
        }
    }

    public static void cancel(Object tag) {
        synchronized (pending) {
            List<CancelableCallback<?>> list = pending.remove(tag);
            if (list != null) {
                for (CancelableCallback<?> callback : list) {
                    callback.canceled = true;
                }
            }
        }
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFailure(Throwable error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (done()) {
            onSuccess(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (done()) {
            onFailure(t);
        }
    }

    /**
     * Takes this callback out of the registry; false when it was cancelled.
     */
    private boolean done() {
        synchronized (pending) {
            if (canceled) {
                return false;
            }
            if (tag != null) {
                List<CancelableCallback<?>> list = pending.get(tag);
                if (list != null) {
                    list.remove(this);
                    if (list.isEmpty()) {
                        pending.remove(tag);
                    }
                }
            }
            return true;
        }
    }
}
