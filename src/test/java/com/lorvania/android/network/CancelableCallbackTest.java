package com.lorvania.android.network;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

public class CancelableCallbackTest {

    private final List<String> delivered = new ArrayList<String>();

    private CancelableCallback<ResponseBody> callback(Object tag, final String name) {
        return new CancelableCallback<ResponseBody>(tag) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                delivered.add(name);
            }

            @Override
            public void onFailure(Throwable error) {
                delivered.add(name + " failed");
            }
        };
    }

    @Test
    public void cancelByTagSilencesOnlyThatTagsPendingCallbacks() {
        CancelableCallback<ResponseBody> first = callback("Screen", "first");
        CancelableCallback<ResponseBody> second = callback("Screen", "second");
        CancelableCallback<ResponseBody> other = callback("Other", "other");

        CancelableCallback.cancel("Screen");
        CancelableCallback<ResponseBody> later = callback("Screen", "later");
        Response<ResponseBody> ok = Response.success(ResponseBody.create(MediaType.parse("text/plain"), "{}"));
        first.onResponse(null, ok);
        second.onFailure(null, new RuntimeException());
        other.onResponse(null, ok);
        later.onResponse(null, ok);

        assertEquals("[other, later]", delivered.toString());
    }
}
