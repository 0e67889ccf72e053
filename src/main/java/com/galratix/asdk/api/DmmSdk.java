/*
 * Static entry point that reads the SDK settings from an XML resource, hands the chosen consumer
 * credentials to DmmSdkCore and starts AiadSdkWrapper, then serves those settings, an HttpClient,
 * task-event dispatch and a first-launch menu toast to the game. All state sits in static fields
 * shared across the process: SETTINGS stays null until initialize succeeds, and getSettings throws
 * until then. Listener registration and event dispatch are all forwarded to one shared
 * TaskEventDispatcher.
 */
package com.galratix.asdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galratix.asdk.api.dmp.AiadSdkWrapper;
import com.galratix.asdk.api.ui.DmmNavigationView;
import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.TaskEventDispatcher;
import com.galratix.asdk.core.util.Util;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * DMM SDKへの外部アクセスを提供します。<br>
 *  { initialize()の呼び出しは[Activity#onCreate()][]から行う必要があります。}<br>
 *
 */
public final class DmmSdk {

    /**
     * Null until initialize completes; getSettings relies on this to detect that initialize was
     * never called.
     */
    private static DmmSdkSetting SETTINGS;
    /**
     * Built lazily by getDefaultHttpClient unless setDefaultHttpClient supplies a client first.
     */
    private static HttpClient DEFAULT_HTTP_CLIENT;

    /**
     * One dispatcher for the whole process, so listeners registered from any caller see events
     * passed to dispatchTaskEvent.
     */
    private static TaskEventDispatcher TASK_EVENT = new TaskEventDispatcher();

    private DmmSdk() {
    }

    /**
     * SDKの初期化を行います。<br>
     * { [Activity#onCreate()][]より呼び出して下さい。}<br>
     *
     * @param context アプリケーションのコンテキスト
     * @param xmlId XMLの設定ファイルリソースID
     */
    public static void initialize(final Context context, final int xmlId) {
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        // If the DmmSdkSetting constructor throws, this assignment never runs, so any earlier
        // SETTINGS stays in place and the core and wrapper setup below are skipped.
        DmmSdk.SETTINGS = new DmmSdkSetting(parser);
        // Runs after parsing, so the core receives the release or sandbox credentials the settings
        // already selected from developmentMode.
        DmmSdkCore.initializeConsumer(SETTINGS.getConsumerKey(), SETTINGS.getConsumerSecret());
        AiadSdkWrapper.init(context);
    }

    /**
     * Flattens the document into a map keyed by the names of the root's child elements; unlike
     * DmmSdkSetting.parseXml, a repeated key keeps only its last text.
     */
    private static Map<String, String> parseXml(final XmlResourceParser parser) throws XmlPullParserException, IOException {
        Map<String, String> properties = new HashMap<String, String>();

        int event = parser.getEventType();
        // START_DOCUMENT sets 0, the root element raises it to 1 and its children to 2, so only
        // second-level tag names become keys.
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
            } else if (event == XmlPullParser.END_TAG) {
                level--;
            } else if (event == XmlPullParser.TEXT) {
                // Text is filed under the latest level-2 name, so text in deeper elements goes to
                // their level-2 ancestor and text before any such tag goes under the initial key;
                // for example, a root holding a=x and then a=y yields {a=y}.
                properties.put(key, parser.getText());
            }
            event = parser.next();
        }

        return properties;
    }

    /**
     * {@link DmmSdk}での共通設定を取得します。<br>
     *  { このメソッドは、{@link #initialize(Context, int)} の呼び出し後に使用して下さい。}<br>
     *
     * @return {@link DmmSdkSetting}
     * @throws DmmSdkNotInitializedException SDKが初期化実行されていない場合に発生する
     */
    public static DmmSdkSetting getSettings() {
        if (SETTINGS == null) {
            throw new DmmSdkNotInitializedException();
        }
        return SETTINGS;
    }

    /**
     * DMM SDKが初期化済みかを返します。
     *
     * @return true:初期化済みの場合、false:初期化されていない場合
     */
    @Deprecated
    public static Boolean isInitialized() {
        // Reports DmmSdkCore's own flag, not whether SETTINGS is set.
        return DmmSdkCore.isInitialized();
    }

    /**
     * 初期化状態をクリアします。
     * ログアウトやアカウント変更を行った場合に呼び出して下さい。
     */
    public static void clearInitialized() {
        // Only the core state is reset; SETTINGS is untouched, so getSettings keeps returning the
        // last parsed settings.
        DmmSdkCore.clearInitialized();
    }

    /**
     * ゲーム内の各イベント発生を通知する{@link TaskEventListener}を登録します。<br>
     *
     * @param listener 通知を受け取る。
     */
    public static void registerTaskEventListener(final TaskEventListener listener) {
        if (listener == null) {
            // java.security.InvalidParameterException is unchecked, so a null listener fails here
            // before reaching the dispatcher.
            throw new InvalidParameterException();
        }
        TASK_EVENT.registerEventListener(listener);
    }

    /**
     * イベント発生通知の受取を解除します。<br>
     *
     * @param listener 登録済みの{@link TaskEventListener}
     */
    public static void unregisterTaskEventListener(final TaskEventListener listener) {
        if (listener == null) {
            throw new InvalidParameterException();
        }
        TASK_EVENT.unregisterEventListener(listener);
    }

    /**
     * イベント発生を通知します。<br>
     *
     * @param event 通知するイベント<br>
     */
    public static void dispatchTaskEvent(final TaskEvent event) {
        if (event == null) {
            throw new InvalidParameterException();
        }
        TASK_EVENT.dispatch(event);
    }

    /**
     * <code>DmmSdk</code>で使用する{@link HttpClient}を取得します。{@link #setDefaultHttpClient(HttpClient)}によってカスタムの{@link HttpClient}を設定していない場合は、 <code>DMM SDK</code>にデフォルトの初期化済みの{@link HttpClient}を返します。
     *
     * @return {@link DmmSdk}内で使用する{@link HttpClient}
     */
    public static HttpClient getDefaultHttpClient() {
        if (DmmSdk.DEFAULT_HTTP_CLIENT == null) {
            DmmSdk.DEFAULT_HTTP_CLIENT = new DefaultHttpClient();
            // A 30000 ms (30 s) connect timeout is applied only to the client built here; a client
            // given to setDefaultHttpClient keeps its own parameters.
            HttpConnectionParams.setConnectionTimeout(DmmSdk.DEFAULT_HTTP_CLIENT.getParams(), 30000);
        }
        return DmmSdk.DEFAULT_HTTP_CLIENT;
    }

    /**
     * <code>DmmSdk</code>で使用する{@link HttpClient}を設定します。<br>
     *  { null値を設定しないでください}<br>
     *
     * @param client {@link DmmSdk}で使用する{@link HttpClient}
     */
    public static void setDefaultHttpClient(final HttpClient client) {
        if (client == null) {
            throw new InvalidParameterException();
        }
        // Because null is rejected, getDefaultHttpClient never replaces a custom client with a new
        // default.
        DmmSdk.DEFAULT_HTTP_CLIENT = client;
    }

    /**
     * 招待ダイアログを開きます。<br>
     *
     * @param context アプリケーションのコンテキスト
     */
    public static void openInviteDialog(final Context context) {
        Intent intent = new Intent(context, DmmWebViewActivity.class);
        intent.putExtra("PAGE", 5);
        context.startActivity(intent);
    }

    /**
     *
     * アクセスログを送信します。<br>
     *  { DmmSdk 初期化完了後に実行ください}<br>
     *
     * @param isGuestPlay ゲストプレイの場合はtrue
     */
    public static void sendPv(final boolean isGuestPlay) {
        DmmPvLogger.getInstance().sendLog(isGuestPlay);
    }

    /**
     * 初回起動時にDMMメニュー説明用のトーストを表示します。
     * Activityのクリエイト後実行してください。
     */
    public static void initializeDmmMenu(final Context context) {
        final Boolean IS_FIRST_START_DEFAULT = true;
        // The same string names both the preferences file and the boolean key inside it.
        final String IS_FIRST_START_KEY = "IsFirstStartKey";
        // 初回起動か判断
        SharedPreferences pre = context.getSharedPreferences(IS_FIRST_START_KEY, Context.MODE_PRIVATE);
        // A missing entry defaults to true, so a fresh install counts as a first start.
        Boolean isFirstStart = pre.getBoolean(IS_FIRST_START_KEY, IS_FIRST_START_DEFAULT);
        if (isFirstStart) {
            // 初回起動処理
            Toast toast = new Toast(context);
            // The context must be an Activity; any other Context throws ClassCastException here.
            Activity act = (Activity) context;
            ViewGroup root = (ViewGroup) act.findViewById(android.R.id.content);
            DmmNavigationView navi = Util.getNavigationView(root);
            // Without a navigation view in the content root, the toast points to the left.
            int gravity = navi != null ? navi.getLayoutGravity() : Gravity.LEFT; // メニューがない場合の初期値は左表示
            View toastView;
            // Only exactly Gravity.RIGHT picks the right balloon; any other value, such as a
            // combined gravity, falls through to the left layout.
            if (gravity == Gravity.RIGHT) {
                // The layout is looked up by name in the app's own package at run time;
                // getIdentifier returns 0 when no such layout exists.
                toastView = act.getLayoutInflater().inflate(
                        context.getResources().getIdentifier("toast_first_ballon_right",
                                "layout", context.getPackageName()), null);
                // Offsets are in pixels: 16 in from the edge, none vertically.
                toast.setGravity(Gravity.RIGHT, 16, 0);
            } else {
                toastView = act.getLayoutInflater().inflate(
                        context.getResources().getIdentifier("toast_first_ballon_left",
                                "layout", context.getPackageName()), null);
                toast.setGravity(Gravity.LEFT, 16, 0);
            }
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
            // The flag is written only after the toast is shown, and commit writes synchronously,
            // so the toast appears on each call until this write succeeds.
            pre.edit().putBoolean(IS_FIRST_START_KEY, false).commit();
        }
    }

}
