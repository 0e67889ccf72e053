/*
 * Process-wide static state for the SDK: the OAuth consumer and the initialized flag, the
 * signed-in user, and fixed menu titles and portal page URLs. initializeConsumer must run before
 * DmmApi.getRequestApi, which copies the consumer once. setUser records the user from sign-in
 * code, and getSettings exposes it to readers such as the page-view logger. The title and URL
 * holders are stateless; their getters return constants.
 */
package com.galratix.asdk.core;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * SDK内部の状態（コンシューマ、初期化状態、ログイン中のユーザー）と、メニューが使う画面の定義を保持します。
 */
public final class DmmSdkCore {

    /**
     * Replaced on each initializeConsumer call; a DmmApi built earlier keeps the consumer it
     * copied.
     */
    private static OAuthConsumer CONSUMER;
    /**
     * Set by initializeConsumer and lowered by clearInitialized, which leaves the consumer in
     * place.
     */
    private static boolean INITIALIZED = false;
    private static final CoreSettings SETTINGS = new CoreSettings();
    private static final WebViewTitleConfig WEB_VIEW_TITLE_CONFIG = new WebViewTitleConfig();
    private static final PortalAppEndpoints PORTAL_APP_ENDPOINTS = new PortalAppEndpoints();

    private DmmSdkCore() {
    }

    /**
     * SDKの署名付きリクエストで使うコンシューマを保持し、初期化済みにします。
     */
    public static void initializeConsumer(final String consumerKey, final String consumerSecret) {
        CONSUMER = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
        INITIALIZED = true;
    }

    public static OAuthConsumer getConsumer() {
        return CONSUMER;
    }

    /**
     * Autoboxed from the primitive, so the result is never null.
     */
    public static Boolean isInitialized() {
        return INITIALIZED;
    }

    public static void clearInitialized() {
        INITIALIZED = false;
    }

    /**
     * ログイン中のユーザーを返します。ログイン前はユーザーIDがnullです。
     */
    public static CoreSettings getSettings() {
        return SETTINGS;
    }

    /**
     * ログインしたユーザーを設定します。
     */
    public static void setUser(final String userId, final boolean adult) {
        // Each field is volatile, so other threads see the latest value of each; setUser(null,
        // false) is how sign-out is expressed.
        SETTINGS.userId = userId;
        SETTINGS.adult = adult;
    }

    public static WebViewTitleConfig getWebViewTitleConfig() {
        return WEB_VIEW_TITLE_CONFIG;
    }

    public static PortalAppEndpoints getPortalAppEndpoints() {
        return PORTAL_APP_ENDPOINTS;
    }

    /**
     * ログイン中のユーザー
     */
    public static final class CoreSettings {
        /**
         * volatile because sign-in writes from a background task while the UI and logger threads
         * read.
         */
        private volatile String userId;
        private volatile boolean adult;

        public String getUserId() {
            return userId;
        }

        public boolean isAdult() {
            return adult;
        }
    }

    /**
     * メニューの各画面のタイトル
     */
    public static final class WebViewTitleConfig {
        /**
         * DmmWebViewActivity uses these as activity titles; the rule, mygame and notification
         * titles have no page number there.
         */
        public String getSetting() {
            return "設定";
        }

        public String getRule() {
            return "利用規約";
        }

        public String getInquiry() {
            return "お問い合わせ";
        }

        public String getPoint() {
            return "ポイント";
        }

        public String getMygame() {
            return "マイゲーム";
        }

        public String getNotification() {
            return "お知らせ";
        }

        public String getInvite() {
            return "友達招待";
        }
    }

    /**
     * ポータルの各画面のURL
     */
    public static final class PortalAppEndpoints {
        /**
         * Every endpoint is this base plus a page path ending in a slash.
         */
        private static final String PORTAL = "http://portal.galratix.com/app/-/";

        public String getRule() {
            return PORTAL + "rule/";
        }

        public String getInquiry() {
            return PORTAL + "inquiry/";
        }

        public String getSetting() {
            return PORTAL + "setting/";
        }

        public String getInvite() {
            return PORTAL + "invite/";
        }

        public String getPoint() {
            return PORTAL + "point/";
        }

        public String getGuestUpgrade() {
            return PORTAL + "guest/upgrade/";
        }
    }
}
