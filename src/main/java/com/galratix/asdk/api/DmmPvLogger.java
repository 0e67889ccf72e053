/*
 * Sends one page-view hit per call to a log server, with the app ID from DmmSdk's settings, the
 * current user ID from DmmSdkCore and a guest flag. The URL is built on the caller's thread, so it
 * captures the user at call time. The request itself runs on one background thread, so hits go out
 * one at a time in call order.
 */
package com.galratix.asdk.api;

import android.net.Uri;

import com.galratix.asdk.core.DmmSdkCore;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * アクセスログをログサーバーへ送信します。
 */
public final class DmmPvLogger {

    private static final String LOG_URL = "http://log.galratix.com/pv";

    private static final DmmPvLogger INSTANCE = new DmmPvLogger();

    /**
     * A single worker thread keeps the hits in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private DmmPvLogger() {
    }

    public static DmmPvLogger getInstance() {
        return INSTANCE;
    }

    /**
     * アプリID、ユーザーID、ゲストプレイかどうかをバックグラウンドで送信します。
     *
     * @param isGuestPlay ゲストプレイの場合はtrue
     */
    public void sendLog(final boolean isGuestPlay) {
        String userId = DmmSdkCore.getSettings().getUserId();
        final String url = Uri.parse(LOG_URL).buildUpon()
                .appendQueryParameter("app_id", DmmSdk.getSettings().getAppId())
                .appendQueryParameter("user_id", userId == null ? "" : userId)
                .appendQueryParameter("guest", isGuestPlay ? "1" : "0")
                .build().toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient client = DmmSdk.getDefaultHttpClient();
                // The default client holds a single connection, so the SDK's requests take turns on it.
                try {
                    synchronized (client) {
                        HttpResponse response = client.execute(new HttpGet(url));
                        // Consuming the entity frees the shared connection for the next SDK
                        // request.
                        EntityUtils.consume(response.getEntity());
                    }
                } catch (IOException e) {
                    // Failures are only printed; the hit is not retried.
                    e.printStackTrace();
                }
            }
        });
    }
}
