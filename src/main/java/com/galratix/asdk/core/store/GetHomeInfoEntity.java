/*
 * Gson target for the home-info reply. It holds a data object with the free recommended apps: a
 * key visual URL, one featured app and a list of apps. Gson fills fields by name, so each field
 * name must match its JSON key, and any object missing from the reply stays null. Callers must
 * null-check each level, from getData down to getList.
 */
package com.galratix.asdk.core.store;

import java.util.List;

/**
 * ストアのホーム情報
 */
public class GetHomeInfoEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private FreeRecommended freeRecommended;

        public FreeRecommended getFreeRecommended() {
            return freeRecommended;
        }
    }

    /**
     * おすすめ無料アプリ
     */
    public static class FreeRecommended {
        private String keyVisualUrl;
        private FreeApplication keyApplication;
        private List<FreeApplication> list;

        public String getKeyVisualUrl() {
            return keyVisualUrl;
        }

        public FreeApplication getKeyApplication() {
            return keyApplication;
        }

        public List<FreeApplication> getList() {
            return list;
        }
    }

    public static class FreeApplication {
        private String appId;
        private String title;
        private String imageUrl;
        /**
         * Gson matches the field names isNew and isAndroidApp literally, so the reply keys must
         * carry the is prefix.
         */
        private boolean isNew;
        private boolean isAndroidApp;

        public String getAppId() {
            return appId;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean isNew() {
            return isNew;
        }

        public boolean isAndroidApp() {
            return isAndroidApp;
        }
    }
}
