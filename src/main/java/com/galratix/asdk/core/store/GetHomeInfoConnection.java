/*
 * Fetches the store's home info with a Volley GET whose query string comes from the given
 * parameters, and parses the reply with Gson into the caller's entity class. Results go three
 * ways: a parsed object to listener.onResponse, an unparseable or empty body to
 * listener.onErrorResponse as a DmmApiError, and network or HTTP errors to the Volley error
 * listener. Each call builds and starts its own request queue, which stops itself once the request
 * finishes.
 */
package com.galratix.asdk.core.store;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * ストアのホーム情報を取得します。
 */
public class GetHomeInfoConnection<T> {

    private static final String HOME_INFO_URL = "http://store.galratix.com/api/home";

    /**
     * Used only to create the request queue.
     */
    private final Context context;
    /**
     * Read when connection runs, not at construction, so entries added to the map before that call
     * are sent.
     */
    private final HashMap<String, String> params;
    private final Class<T> entityClass;
    private final DmmListener<T> listener;
    private final Response.ErrorListener errorListener;

    public GetHomeInfoConnection(final Context context, final HashMap<String, String> params, final Class<T> entityClass,
            final DmmListener<T> listener, final Response.ErrorListener errorListener) {
        this.context = context;
        this.params = params;
        this.entityClass = entityClass;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * パラメータをクエリにしてGETします。読めたレスポンスはlistener.onResponseへ、読めないものは
     * listener.onErrorResponseへ、通信エラーはerrorListenerへ渡します。
     */
    public void connection() {
        Uri.Builder builder = Uri.parse(HOME_INFO_URL).buildUpon();
        // The builder percent-encodes keys and values; order follows HashMap iteration, so the
        // parameter order in the query is not fixed.
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        StringRequest request = new StringRequest(Request.Method.GET, builder.build().toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        T entity;
                        try {
                            // Example: a body shaped like GetHomeInfoEntity parses into it; keys
                            // with no matching field are ignored rather than failing.
                            entity = new Gson().fromJson(body, entityClass);
                        } catch (JsonParseException e) {
                            listener.onErrorResponse(new DmmApiError("Unreadable home info: " + e.getMessage()));
                            return;
                        }
                        // Gson returns null for an empty body, which would otherwise reach
                        // onResponse as a null entity.
                        if (entity == null) {
                            listener.onErrorResponse(new DmmApiError("Empty home info."));
                            return;
                        }
                        listener.onResponse(entity);
                    }
                }, errorListener);
        // The queue serves this one request and is stopped once it has finished.
        final RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> finished) {
                queue.stop();
            }
        });
        // Volley.newRequestQueue has already started the queue, so adding the request sends it;
        // callbacks arrive on the main thread by Volley's default delivery.
        queue.add(request);
    }
}
