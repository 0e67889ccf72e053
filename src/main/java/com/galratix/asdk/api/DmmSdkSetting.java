/*
 * Builds the SDK configuration from an XmlPullParser: the constructor flattens the root's child
 * elements into a name-to-text map, then validates values and copies them into fields, picking
 * release or sandbox credentials by developmentMode and filling defaults for optional entries. A
 * missing developmentMode, app id, consumer key or secret, or gameName, an unknown mode or theme,
 * and any parser failure raise DmmSdkInitializationException, so a constructed instance always has
 * those fields set. Event ID entries become Long lists through splitIdList, and isSetAiadEventId
 * reports whether all four are non-empty. User ID and adult status are read from DmmSdkCore on
 * each call rather than stored.
 */
package com.galratix.asdk.api;

import android.graphics.drawable.Drawable;

import com.galratix.asdk.core.DmmSdkCore;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * {@link DmmSdk#initialize(Context, int)}に渡すパラメータを管理します。
 */
public class DmmSdkSetting implements Serializable {
    private static final long serialVersionUID = -5368523387209623424L;

    /**
     * ゲーム名
     */
    private String gameName;

    /**
     * 開発モードの定義。
     */
    private String developmentMode;

    /**
     *  開発環境の定義。<br>
     *  { DMMプラットフォーム内の開発環境を表す、予約済みのkey文字列 dev, stg, prod}<br>
     *
     */
    private String environment;

    /**
     * ゲスト用画像のカラー設定
     */
    private String guestColor;

    // 共通情報
    private String appId;
    /**
     * Holds the release or sandbox key, depending on which target developmentMode selected.
     */
    private String consumerKey;
    private String consumerSecret;
    private String oauthSignaturePublicKey;
    /**
     * A resource name string chosen from guestOrientation, not a Drawable.
     */
    private String guestBackground;
    // アイコン枠のテーマ色
    private int themeColor;
    // DMM UIWidgetの有無
    private boolean isUIWidget;
    // ゲスト画面の画面の向き
    private int guestOrientation;
    // webViewのタイムアウトの値(ms)
    private Long webViewTimeoutValue;

    /**
     * 独自実装を使用しないフラグ
     */
    private boolean isNotUseNativeImplementation;

    /**
     * These empty lists are replaced by splitIdList results in the constructor, which are never
     * null.
     */
    private List<Long> firstBootEventIds = new ArrayList<Long>();
    private List<Long> bootEventIds = new ArrayList<Long>();
    private List<Long> signUpEventIds = new ArrayList<Long>();
    private List<Long> spendEventIds = new ArrayList<Long>();

    /**
     * True only when all four event ID lists are non-empty, computed once at construction.
     */
    private boolean isSetEventId = false;

    // 開発モード
    public static final String DEVELOPMENT_MODE_RELEASE = "release";
    public static final String DEVELOPMENT_MODE_SANDBOX = "sandbox";
    public static final String DEVELOPMENT_MODE_GUEST_RELEASE = "guest_release";
    public static final String DEVELOPMENT_MODE_GUEST_SANDBOX = "guest_sandbox";

    // ゲストアカウントの画面の向き
    public static final int GUEST_ORIENTATION_PORTRAIT = 36864;
    public static final int GUEST_ORIENTATION_LANDSCAPE = 36865;

    // ゲストの色
    public static final String GUESTCOLOR_PINK = "pink";
    public static final String GUESTCOLOR_YELLOW = "yellow";
    public static final String GUESTCOLOR_BLUE = "blue";
    public static final String GUESTCOLOR_GREEN = "green";

    // 開発環境
    public static final String ENVIRONMENT_DEVELOP = "dev";
    public static final String ENVIRONMENT_STAGING = "stg";
    public static final String ENVIRONMENT_PRODUCTION = "prod";

    /**
     * Shared by parseXml, which joins repeated elements with it, and splitIdList, which splits on
     * it; String.split reads it as a regex, where a comma is literal.
     */
    private static final String DELIMITER = ",";

    /**
     * DMM SDKの開発用のTarget環境を示します。
     */
    public static enum DevelopmentTarget {
        /**
         * 不明
         */
        UNKNOWN,
        /**
         * リリース
         */
        RELEASE,
        /**
         * サンドボックス
         */
        SANDBOX
    }

    /**
     * Package-private: built by DmmSdk.initialize from the configuration resource.
     */
    DmmSdkSetting(final XmlPullParser parser) {
        Map<String, String> xmlProp = null;
        try {
            xmlProp = DmmSdkSetting.parseXml(parser);
        } catch (Exception e) {
            // The constructor declares no checked exceptions, so XmlPullParserException and
            // IOException are wrapped in this unchecked type.
            throw new DmmSdkInitializationException(e);
        }

        // Boolean.parseBoolean is true only for "true" in any case; a missing entry gives false.
        this.isNotUseNativeImplementation = Boolean.parseBoolean(xmlProp.get("isNotUseNativeImplementation"));

        String mode = xmlProp.get("developmentMode");
        if (mode == null) {
            throw new DmmSdkInitializationException("developmentMode is not found in dmm_asdk_configuration.xml.");
        }

        DevelopmentTarget developmentTarget = DevelopmentTarget.UNKNOWN;

        // Matched ignoring case but stored as the lowercase constant, so "SANDBOX" becomes
        // "sandbox".
        if (mode.equalsIgnoreCase(DEVELOPMENT_MODE_RELEASE)) {
            this.developmentMode = DEVELOPMENT_MODE_RELEASE;
            developmentTarget = DevelopmentTarget.RELEASE;

        } else if (mode.equalsIgnoreCase(DEVELOPMENT_MODE_GUEST_RELEASE)) {
            // Guest modes map to the same target as their plain counterparts and share its
            // credentials.
            this.developmentMode = DEVELOPMENT_MODE_GUEST_RELEASE;
            developmentTarget = DevelopmentTarget.RELEASE;

        } else if (mode.equalsIgnoreCase(DEVELOPMENT_MODE_SANDBOX)) {
            this.developmentMode = DEVELOPMENT_MODE_SANDBOX;
            developmentTarget = DevelopmentTarget.SANDBOX;

        } else if (mode.equalsIgnoreCase(DEVELOPMENT_MODE_GUEST_SANDBOX)) {
            this.developmentMode = DEVELOPMENT_MODE_GUEST_SANDBOX;
            developmentTarget = DevelopmentTarget.SANDBOX;
        }

        // Reached only when no branch above matched, such as for "debug".
        if (developmentTarget == DevelopmentTarget.UNKNOWN) {
            throw new DmmSdkInitializationException(
                    "developmentMode must be '" + DEVELOPMENT_MODE_SANDBOX + "' or '"
                            + DEVELOPMENT_MODE_RELEASE + "' or '" + DEVELOPMENT_MODE_GUEST_SANDBOX
                            + "' or '" + DEVELOPMENT_MODE_GUEST_RELEASE + "'.");
        }
        // 開発モードごとの設定を取得
        if (developmentTarget == DevelopmentTarget.RELEASE) {
            this.appId = xmlProp.get("appId");
            this.consumerKey = xmlProp.get("consumerKey");
            this.consumerSecret = xmlProp.get("consumerSecret");

        } else if (developmentTarget == DevelopmentTarget.SANDBOX) {
            // Sandbox entries use the "Sandbox" suffix; release entries have none.
            this.appId = xmlProp.get("appIdSandbox");
            this.consumerKey = xmlProp.get("consumerKeySandbox");
            this.consumerSecret = xmlProp.get("consumerSecretSandbox");
        }

        // Only the selected target's keys are checked, so sandbox mode with only release keys
        // fails here; the message names appId even when consumerKey or consumerSecret is the one
        // missing.
        if (this.appId == null || this.consumerKey == null || this.consumerSecret == null) {
            throw new DmmSdkInitializationException("appId is not found in dmm_asdk_configuration.xml.");
        }

        String themeColor = xmlProp.get("themeColor");
        // Absent means 0 (white); only "black" gives 1, and any other text is rejected.
        this.themeColor = 0;
        if (themeColor != null) {
            if (themeColor.equalsIgnoreCase("white")) {
                this.themeColor = 0;
            } else if (themeColor.equalsIgnoreCase("black")) {
                this.themeColor = 1;
            } else {
                throw new DmmSdkInitializationException("themeColor must be 'black' or 'white'.");
            }
        }

        String isDMMUIWidget = xmlProp.get("isDMMUIWidget");
        // A missing entry parses as false.
        this.isUIWidget = Boolean.parseBoolean(isDMMUIWidget);

        String gameName = xmlProp.get("gameName");
        if (gameName == null) {
            throw new DmmSdkInitializationException("gameName is not found in dmm_asdk_configuration.xml.");
        }
        this.gameName = gameName;

        // 開発環境KEYの取得 無ければprodで対応
        String environment = xmlProp.get("environment");
        // Any present value is kept as is; it is not checked against dev, stg or prod.
        if (environment == null) {
            this.environment = ENVIRONMENT_PRODUCTION; // prod
        } else {
            this.environment = environment;
        }

        // ゲストの色指定 無ければpink
        String guestColor = xmlProp.get("guestColor");
        if (guestColor == null) {
            this.guestColor = GUESTCOLOR_PINK;
        } else {
            this.guestColor = guestColor;
        }

        // 公開用鍵
        this.oauthSignaturePublicKey = xmlProp.get("oauthSignaturePublicKey");

        // 初回起動時イベントID
        String firstBootEventId = xmlProp.get("firstBootEventId");
        // For example "10,20" gives [10, 20]; an absent entry gives an empty list.
        this.firstBootEventIds = splitIdList(firstBootEventId, DELIMITER);
        // アプリケーション起動時イベントID
        String bootEventId = xmlProp.get("bootEventId");
        this.bootEventIds = splitIdList(bootEventId, DELIMITER);
        // 新規登録イベントID
        String signUpEventId = xmlProp.get("signUpEventId");
        this.signUpEventIds = splitIdList(signUpEventId, DELIMITER);
        // SpendイベントID
        String spendEventId = xmlProp.get("spendEventId");
        this.spendEventIds = splitIdList(spendEventId, DELIMITER);

        isSetEventId = !firstBootEventIds.isEmpty() && !bootEventIds.isEmpty()
                && !signUpEventIds.isEmpty() && !spendEventIds.isEmpty();

        // webviewのタイムアウトの値を取得
        String webViewTimeoutValue = xmlProp.get("webViewTimeoutValue");
        if (webViewTimeoutValue == null) {
            // 0 when absent or unparseable; negative numbers parse and are kept.
            this.webViewTimeoutValue = 0L;
        } else {
            try {
                this.webViewTimeoutValue = Long.parseLong(webViewTimeoutValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.webViewTimeoutValue = 0L;
            }
        }

        // ゲスト画面の向きを取得 landscape以外は縦向き
        String guestOrientation = xmlProp.get("guestOrientation");

        // Only "landscape" in any case selects landscape; null, "portrait" or a misspelling all
        // give portrait.
        if (guestOrientation != null && guestOrientation.equalsIgnoreCase("landscape")) {
            this.guestBackground = "guest_bg_land";
            this.guestOrientation = GUEST_ORIENTATION_LANDSCAPE;
        } else {
            this.guestBackground = "guest_bg_port";
            this.guestOrientation = GUEST_ORIENTATION_PORTRAIT;
        }

    }

    /**
     * 公開用鍵を取得します。
     *
     * @return 公開用鍵
     */
    public String getPublicKey() {
        // Same value as getOauthSignaturePublicKey, null when the entry was absent.
        return getOauthSignaturePublicKey();
    }

    // #region getter/setter

    /**
     * ゲーム名を取得します。
     *
     * @return ゲーム名
     */
    public String getGameName() {
        return gameName;
    }

    /**
     * 現在の開発モードを返します。 release:本番環境 sandbox:検証モード
     *
     * @return 開発モード
     */
    public String getDevelopmentMode() {
        return developmentMode;
    }

    /**
     * 開発環境を取得します。<br>
     *
     * @return 環境
     */
    public String getEnvironment() {
        return environment;
    }

    /**
     * 該当アプリのアプリ ID を取得します。
     *
     * @return アプリ ID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * ゲスト用画像のカラーを取得します.
     *
     * @return ゲストカラー
     */
    public String getGuestColor() {
        return guestColor;
    }

    /**
     * 現在ログイン中のユーザーID を取得します。
     *
     * @return ユーザーID
     */
    public String getUserId() {
        // Read from DmmSdkCore on each call, not stored in this object.
        return DmmSdkCore.getSettings().getUserId();
    }

    /**
     * ログイン中のユーザーが年齢制限以上かどうかを示す値を取得します。
     *
     * @return true:年齢制限以上、false:年齢制限以内
     */
    public boolean isAdult() {
        return DmmSdkCore.getSettings().isAdult();
    }

    /**
     * DMMプラットフォームのUIWidgetの表示/非表示を返します。
     *
     * @return true:表示、false:非表示
     */
    public boolean isUIWidget() {
        return isUIWidget;
    }

    public int getThemeColor() {
        return themeColor;
    }

    /**
     * ゲスト画面の背景画像名を取得します。
     */
    public String getGuestBackground() {
        return guestBackground;
    }

    /**
     * ゲスト画面の背景画像の設定はサポートされていません。
     */
    public void setGuestBackground(final Drawable guestBackground) {
        // Always throws; the background is fixed from guestOrientation at construction.
        throw new UnsupportedOperationException();
    }

    /**
     * ゲスト画面の画面の向きを取得します。
     */
    public int getGuestOrientation() {
        return guestOrientation;
    }

    /**
     * ゲスト画面の画面の向きを設定します。
     */
    public void setGuestOrientation(final int guestOrientation) {
        // guestBackground is not updated here, so after this call the two may disagree.
        this.guestOrientation = guestOrientation;
    }

    /**
     * 初回起動時イベントIDを取得します。
     *
     * @return 初回起動時イベントIDのリスト
     */
    public List<Long> getFirstBootEventIds() {
        // Returns the stored list itself, so a caller's changes appear in later calls while
        // isSetAiadEventId keeps its constructed value.
        return firstBootEventIds;
    }

    /**
     * SpendイベントIDを取得します。
     *
     * @return SpendイベントIDのリスト
     */
    public List<Long> getSpendEventIds() {
        return spendEventIds;
    }

    /**
     * アプリケーション起動時イベントIDを取得します。
     *
     * @return アプリケーション起動時イベントIDのリスト
     */
    public List<Long> getBootEventIds() {
        return bootEventIds;
    }

    /**
     * 新規登録イベントIDを取得します。
     *
     * @return 新規登録イベントIDのリスト
     */
    public List<Long> getSignUpEventIds() {
        return signUpEventIds;
    }

    /**
     * AiadのイベントIDがすべて設定されているか
     */
    public boolean isSetAiadEventId() {
        return isSetEventId;
    }

    /**
     * 公開用鍵を取得
     *
     * @return 公開用鍵
     */
    public String getOauthSignaturePublicKey() {
        return oauthSignaturePublicKey;
    }

    /**
     * コンシューマキーを取得します。
     *
     * @return コンシューマキー
     */
    public String getConsumerKey() {
        return consumerKey;
    }

    /**
     * コンシューマーシークレットを取得します。
     *
     * @return コンシューマーシークレット
     */
    public String getConsumerSecret() {
        return consumerSecret;
    }

    // #endregion

    /**
     * webViewタイムアウト値
     */
    public Long getWebViewTimeoutValue() {
        return webViewTimeoutValue;
    }

    /**
     * Same flattening as DmmSdk.parseXml: the root is level 1, and names of its level-2 children
     * become keys for the text found under them.
     */
    private static Map<String, String> parseXml(final XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> properties = new HashMap<String, String>();

        int event = parser.getEventType();
        int level = -1;
        String key = "";

        for (;;) {
            if (event == XmlPullParser.END_DOCUMENT) {
                level = -1;
                break;
            } else if (event == XmlPullParser.START_DOCUMENT) {
                level = 0;
            } else if (event == XmlPullParser.START_TAG) {
                level++;
                if (level == 2) {
                    key = parser.getName();
                }
            } else if (event == XmlPullParser.TEXT) {
                // 同じキーが複数ある場合はカンマ区切りで連結
                if (!properties.containsKey(key)) {
                    properties.put(key, parser.getText());
                } else {
                    // Repeated elements are joined, so two bootEventId elements holding 10 and 20
                    // give "10,20", which splitIdList turns into [10, 20].
                    properties.put(key, properties.get(key) + DELIMITER + parser.getText());
                }
            } else if (event == XmlPullParser.END_TAG) {
                level--;
            }
            event = parser.next();
        }

        return properties;
    }

    /**
     *
     * 区切り文字で区切られたID群をlist化する。
     *
     * @param target 区切り文字で区切られたID群
     * @param delimiter デリミタ
     * @return 数値化したID群
     */
    private static ArrayList<Long> splitIdList(String target, String delimiter) {
        ArrayList<Long> list = new ArrayList<Long>();

        if (target != null) {
            String[] array = target.split(delimiter);
            for (int i = 0; i < array.length; i++) {
                // Empty pieces are skipped, so "1,,2" gives [1, 2].
                if (array[i].length() > 0) {
                    // Long.parseLong rejects spaces or non-digits, as in "1, 2"; the constructor
                    // does not catch this, so it escapes as NumberFormatException rather than
                    // DmmSdkInitializationException.
                    list.add(Long.parseLong(array[i]));
                }
            }
        }
        return list;
    }

    /**
     * 独自実装を使用しないかどうか
     */
    public boolean isNotUseNativeImplementation() {
        // From the isNotUseNativeImplementation entry; false when absent.
        return isNotUseNativeImplementation;
    }
}
