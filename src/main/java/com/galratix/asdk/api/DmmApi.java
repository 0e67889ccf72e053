/*
 * Fetches the signed-in user's profile with an OAuth-signed GET and turns the JSON reply into a
 * DmmPeopleResponse. One shared DmmApi is created lazily from the consumer held by DmmSdkCore and
 * kept until clearRequestApi drops it. Callers get a ProfileRequest from it and call execute.
 * execute signs the request, sends it on the SDK's default HttpClient while holding that client's
 * monitor, and parses the body only when the status is 200.
 */
package com.galratix.asdk.api;

import com.galratix.asdk.core.DmmSdkCore;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * プラットフォームへの署名付きリクエストを提供します。
 */
public final class DmmApi {

    private static final String PROFILE_URL = "http://api.galratix.com/social/rest/people/@me/@self";

    /**
     * Lazily created shared instance, guarded by the class monitor through the two synchronized
     * static methods.
     */
    private static DmmApi REQUEST_API;

    /**
     * Captured once at construction, so a consumer replaced later in DmmSdkCore is used only after
     * clearRequestApi and the next getRequestApi.
     */
    private final OAuthConsumer consumer;

    private DmmApi(final OAuthConsumer consumer) {
        this.consumer = consumer;
    }

    /**
     * リクエストAPIを返します。初回はDmmSdkCoreのコンシューマから作成します。
     */
    public static synchronized DmmApi getRequestApi() {
        if (REQUEST_API == null) {
            // Call only after DmmSdkCore.initializeConsumer, because the consumer is read here
            // once and kept for the life of this instance.
            REQUEST_API = new DmmApi(DmmSdkCore.getConsumer());
        }
        return REQUEST_API;
    }

    /**
     * リクエストAPIを破棄します。次の{@link #getRequestApi()}で作り直します。
     */
    public static synchronized void clearRequestApi() {
        REQUEST_API = null;
    }

    /**
     * ログイン中のユーザーのプロフィールを取得するリクエストを返します。
     */
    public ProfileRequest requestProfile() {
        return new ProfileRequest();
    }

    /**
     * プロフィール取得のリクエスト
     */
    public final class ProfileRequest {

        private ProfileRequest() {
        }

        /**
         * Blocks on the network, so call it off the main thread; DmmMainActivity runs it inside an
         * AsyncTask.
         */
        public DmmPeopleResponse execute() throws IOException {
            HttpGet get = new HttpGet(PROFILE_URL);
            try {
                // Signpost's checked failure is wrapped, so callers handle a single IOException
                // type.
                consumer.sign(get);
            } catch (OAuthException e) {
                throw new IOException(e);
            }
            HttpClient client = DmmSdk.getDefaultHttpClient();
            HttpResponse response;
            String body;
            // The default client holds a single connection, so the SDK's requests take turns on it.
            synchronized (client) {
                response = client.execute(get);
                // The body is read inside the lock, so the entity is fully consumed before another
                // SDK request can use the connection.
                body = EntityUtils.toString(response.getEntity(), "UTF-8");
            }
            // Non-200 replies fall through with this empty response: success stays false and the
            // person list is empty.
            DmmPeopleResponse people = new DmmPeopleResponse();
            if (response.getStatusLine().getStatusCode() == 200) {
                try {
                    // A 200 body that does not parse into this shape surfaces as IOException, the
                    // same as a network failure.
                    people = new Gson().fromJson(body, DmmPeopleResponse.class);
                } catch (JsonParseException e) {
                    throw new IOException(e);
                }
                // success is transient, so Gson never sets it; it is set here only after a 200
                // reply that parsed.
                people.setSuccess(true);
            }
            return people;
        }
    }
}
