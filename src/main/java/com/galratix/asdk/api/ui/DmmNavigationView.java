/*
 * Builds a navigation drawer menu whose buttons open web pages, the store app or its download
 * page, and which fills two recommended-app slots from a home-info API call. Construction runs
 * initialize, which reads layout_gravity, inflates the navigation_view layout found by name,
 * labels and wires the buttons, and sends the API request. The response is stored in mHomeInfo and
 * passed through loadHomeInfo and loadFreeRecommended to setFreeRecommended, which filters apps
 * with getAndroidApps and binds them to slot views. Slot images load through a Volley queue that
 * the attach and detach callbacks restart and stop. Buttons that need a member account send guest
 * users through GradeCheckTask first, and the context must be an Activity.
 */
package com.galratix.asdk.api.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmPeopleResponse;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.DmmSdkSetting;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.core.sandbox.util.DmmCommonUtil;
import com.galratix.asdk.core.store.DmmApiError;
import com.galratix.asdk.core.store.DmmListener;
import com.galratix.asdk.core.store.GetHomeInfoConnection;
import com.galratix.asdk.core.store.GetHomeInfoEntity;
import com.galratix.asdk.core.ui.ExpandableHeightImageView;
import com.galratix.asdk.core.util.AppStoreUtil;
import com.galratix.asdk.core.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * NavigationViewを拡張しているDmmNavigationViewクラス
 */
public class DmmNavigationView extends NavigationView {

    /** メニューに表示されるおすすめ無料アプリの数 */
    private static final int RECOMMEND_FREE_APP_NUM = 2;

    /** DrawerLayoutに設定したレイアウトのポジション */
    private int layoutGravity = Gravity.LEFT;

    /** Context */
    private Context context;

    /** APIのレスポンスデータ */
    private GetHomeInfoEntity.Data mHomeInfo;

    /** おすすめ無料アプリの画像を読み込むキュー. ウィンドウから外れると止まり、戻ると再開します. */
    private RequestQueue queue;

    /**
     * Contructer
     *
     * @param context
     *            Context
     */
    public DmmNavigationView(Context context) {
        // With no attributes initialize skips the gravity read, so layoutGravity keeps its LEFT
        // default.
        super(context);
        initialize(context, null);
    }

    /**
     * Contructer
     *
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     */
    public DmmNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Contructer
     *
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     * @param defStyle
     *            defStyle
     */
    public DmmNavigationView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle goes only to the superclass; initialize reads layout_gravity from attrs alone.
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * メニューの初期化.
     *
     * @param context
     *            context
     * @param attrs
     *            attrs
     */
    @SuppressLint("Recycle")
    private void initialize(Context context, AttributeSet attrs) {
        // Kept for the resource lookups, dialog and Activity cast made later from listeners and
        // callbacks.
        this.context = context;

        // Reads android:layout_gravity set on this view in XML, which
        // DmmDrawerLayout.getDrawerGravity reports as the side the drawer opens from.
        if (attrs != null) {
            int[] array = new int[] { android.R.attr.layout_gravity };
            TypedArray ta = context.obtainStyledAttributes(attrs, array);

            // A one-attribute request gives a one-element array, so index 0 is layout_gravity; an
            // unset value falls back to LEFT.
            if (ta != null && ta.length() == 1) {
                this.layoutGravity = ta.getInteger(0, Gravity.LEFT);
            }
        }

        // The layout and every id below are looked up by name at run time in the host package, so
        // the host's navigation_view layout must contain each named id; getIdentifier returns 0
        // for a missing name.
        View.inflate(context, context.getResources().getIdentifier("navigation_view", "layout",
                context.getPackageName()), this);

        // The header opens the store app's main activity when it is installed, or a download page
        // otherwise.
        RelativeLayout gameStore = (RelativeLayout) findViewById(context.getResources().getIdentifier(
                "navigation_header", "id", context.getPackageName()));

        final Button point = (Button) findViewById(context.getResources().getIdentifier("drawer_point", "id",
                context.getPackageName()));
        final Button mygame = (Button) findViewById(context.getResources().getIdentifier("drawer_mygame", "id",
                context.getPackageName()));
        final Button setting = (Button) findViewById(context.getResources().getIdentifier("drawer_setting", "id",
                context.getPackageName()));
        final Button term = (Button) findViewById(context.getResources().getIdentifier("drawer_term", "id",
                context.getPackageName()));
        final Button inquiry = (Button) findViewById(context.getResources().getIdentifier("drawer_inquiry", "id",
                context.getPackageName()));
        final Button announce = (Button) findViewById(context.getResources().getIdentifier("drawer_announce", "id",
                context.getPackageName()));

        // Labels come from DmmSdkCore's title configuration rather than from string resources, so
        // they follow that configuration at construction time.
        setting.setText(DmmSdkCore.getWebViewTitleConfig().getSetting());
        term.setText(DmmSdkCore.getWebViewTitleConfig().getRule());
        inquiry.setText(DmmSdkCore.getWebViewTitleConfig().getInquiry());
        point.setText(DmmSdkCore.getWebViewTitleConfig().getPoint());
        mygame.setText(DmmSdkCore.getWebViewTitleConfig().getMygame());
        announce.setText(DmmSdkCore.getWebViewTitleConfig().getNotification());

        // This cast throws ClassCastException unless the view is built with an Activity context;
        // the listeners use act to start activities and the upgrade flow.
        final Activity act = (Activity) context;

        gameStore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();

                // getStoreAppPackageInfo throws NameNotFoundException when the store app is
                // absent, so the try body sets an explicit component and the catch turns the
                // intent into a browser VIEW of a download page picked by the adult setting.
                try {
                    // ゲーム管理アプリの存在チェック
                    AppStoreUtil.getStoreAppPackageInfo(getContext());
                    // ゲーム管理アプリが存在する場合はアプリの起動
                    intent.setComponent(new ComponentName("com.galratix.app.store", "com.galratix.app.store.activity.MainActivity"));
                    intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
                } catch (PackageManager.NameNotFoundException e) {
                    // ゲーム管理アプリが存在しない場合はWebサイトの表示
                    intent.setAction(Intent.ACTION_VIEW);
                    if (DmmSdkCore.getSettings().isAdult()) {
                        intent.setData(Uri.parse("http://www.dmm.co.jp/app/-/appstore/download/"));
                    } else {
                        intent.setData(Uri.parse("http://www.galratix.com/app/-/appstore/download/"));
                    }
                }
                getContext().startActivity(intent);
            }
        });

        point.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // In guest mode a profile request runs off the main thread first: grade "1" shows
                // the upgrade prompt, any other result, including a failed request, opens the
                // page. Outside guest mode the page opens at once.
                if (Util.isGuestMode()) {
                    new GradeCheckTask(new GradeCheckCallbackListener() {

                        @Override
                        public void onMember() {
                            // The member callback and the non-guest branch both pass 7, so a
                            // change to the page must be made in both places.
                            forwardWebView(act, 7);
                        }

                        @Override
                        public void onGuest() {
                            AppStoreUtil.callGuestUpGrade(act);
                        }
                    }).execute();
                } else {
                    forwardWebView(act, 7);
                }
            }
        });
        // Same guest check as the point button, but the member path opens the store app's my-game
        // screen.
        mygame.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (Util.isGuestMode()) {
                    new GradeCheckTask(new GradeCheckCallbackListener() {

                        @Override
                        public void onMember() {
                            forwardMyGame();
                        }

                        @Override
                        public void onGuest() {
                            AppStoreUtil.callGuestUpGrade(act);
                        }
                    }).execute();
                } else {
                    forwardMyGame();
                }
            }
        });
        // Same guest check; both branches pass page 4.
        setting.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (Util.isGuestMode()) {
                    new GradeCheckTask(new GradeCheckCallbackListener() {

                        @Override
                        public void onMember() {
                            forwardWebView(act, 4);
                        }

                        @Override
                        public void onGuest() {
                            AppStoreUtil.callGuestUpGrade(act);
                        }
                    }).execute();
                } else {
                    forwardWebView(act, 4);
                }
            }

        });
        term.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Terms open in an external viewer at the rule endpoint from DmmSdkCore, with no
                // guest check.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DmmSdkCore.getPortalAppEndpoints().getRule()));
                act.startActivity(intent);
            }
        });
        // Same guest check; both branches pass page 3.
        inquiry.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (Util.isGuestMode()) {
                    new GradeCheckTask(new GradeCheckCallbackListener() {

                        @Override
                        public void onMember() {
                            forwardWebView(act, 3);
                        }

                        @Override
                        public void onGuest() {
                            AppStoreUtil.callGuestUpGrade(act);
                        }
                    }).execute();
                } else {
                    forwardWebView(act, 3);
                }
            }
        });
        announce.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                try {
                    // Same detection as the header, but the installed case targets the
                    // announcement list activity.
                    AppStoreUtil.getStoreAppPackageInfo(getContext());
                    // ゲーム管理アプリが存在する場合はアプリの起動
                    intent.setComponent(new ComponentName("com.galratix.app.store",
                            "com.galratix.app.store.activity.AnnouncementListActivity"));
                    intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
                } catch (PackageManager.NameNotFoundException e) {
                    // ゲーム管理アプリが存在しない場合はWebサイトの表示
                    intent.setAction(Intent.ACTION_VIEW);
                    if (DmmSdkCore.getSettings().isAdult()) {
                        intent.setData(Uri.parse("http://www.dmm.co.jp/app/-/appstore/download/"));
                    } else {
                        intent.setData(Uri.parse("http://www.galratix.com/app/-/appstore/download/"));
                    }
                }
                getContext().startActivity(intent);
            }
        });




        // The logout button is made visible only in the two sandbox development modes; in other
        // modes it stays as the layout defines it.
        if (DmmSdkSetting.DEVELOPMENT_MODE_SANDBOX.equals(DmmSdk.getSettings().getDevelopmentMode()) ||
                DmmSdkSetting.DEVELOPMENT_MODE_GUEST_SANDBOX.equals(DmmSdk.getSettings().getDevelopmentMode())) {

            Button sandboxLogout = (Button) findViewById(context.getResources().getIdentifier(
                    "drawer_sandbox_logout", "id", context.getPackageName()));
            sandboxLogout.setVisibility(View.VISIBLE);
                    sandboxLogout.setOnClickListener(new OnClickListener() {
                        @Override
                    public void onClick(View v) {
                            showLogoutDialog();
                        }
                    });
            }

        // During construction mHomeInfo has not been set yet, so the request is sent here; its
        // response handler later stores the data and calls loadHomeInfo.
        if (mHomeInfo == null) {
            apiConnect();
        } else {
            loadHomeInfo();
        }

    }

    /**
     * メニューの配置位置を定数で取得.
     *
     * @return 配置位置を定数
     */
    public int getLayoutGravity() {
        // Holds the layout_gravity read in initialize, or LEFT when none was read.
        return layoutGravity;
    }

    /**
     * ログアウト確認ダイアログを表示します.
     */
    private void showLogoutDialog() {
        // Built on the stored context, which must be an Activity for the dialog and for the cast
        // in the OK handler.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // setTitle and setMessage receive resource ids looked up by name, not strings.
        alertDialog.setTitle(context.getResources().getIdentifier("sandbox_dialog_title_logout", "string",
                                    context.getPackageName()));
        alertDialog.setMessage(context.getResources().getIdentifier("sandbox_dialog_msg_logout", "string",
                                    context.getPackageName()));
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK clears the stored sandbox user and DmmApi's request object before restarting,
                // so the next DmmMainActivity starts without the previous sandbox login.
                SandboxUserInfo userInfo = new SandboxUserInfo(context);
                userInfo.clearUserInfo();

                DmmApi.clearRequestApi();

                Toast.makeText(context, "ログアウトしました", Toast.LENGTH_SHORT).show();

                Activity act = (Activity) context;

                dialog.dismiss();

                // A new DmmMainActivity is started and the current one finished, so it takes the
                // current activity's place.
                Intent intent = new Intent(act, DmmMainActivity.class);
                act.startActivity(intent);
                act.finish();
            }
        });

        alertDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * home情報の読み込みと表示.
     */
    private void loadHomeInfo() {
        // Guards against a call before any response has been stored.
        if (mHomeInfo != null) {
            loadFreeRecommended(mHomeInfo.getFreeRecommended());
        }
    }

    /**
     * おすすめ無料アプリの情報の読み込み.
     *
     * @param freeRecommended
     *            おすすめ無料アプリの情報
     */
    private void loadFreeRecommended(GetHomeInfoEntity.FreeRecommended freeRecommended) {

        // If the object, its key visual URL, key application or list is missing, the whole section
        // is skipped and the slots and footer stay as the layout defines them.
        if (freeRecommended == null || freeRecommended.getKeyVisualUrl() == null || freeRecommended.getKeyApplication() == null
                || freeRecommended.getList() == null) {
            return;
        }
        setFreeRecommended(freeRecommended);
    }

    /**
     * APIを呼び出します.
     */
    private void apiConnect() {
        // The is_adult parameter is "1" when the adult setting is on and "0" otherwise.
        HashMap<String, String> params = new HashMap<String, String>();
        if (DmmSdkCore.getSettings().isAdult()) {
            params.put("is_adult", "1");
        } else {
            params.put("is_adult", "0");
        }

        GetHomeInfoConnection<GetHomeInfoEntity> conn = new GetHomeInfoConnection<GetHomeInfoEntity>(getContext(), params,
                GetHomeInfoEntity.class, new DmmListener<GetHomeInfoEntity>() {
                    @Override
                    public void onResponse(GetHomeInfoEntity response) {
                        // The data is stored before loadHomeInfo so its null check passes.
                        mHomeInfo = response.getData();
                        loadHomeInfo();
                    }

                    @Override
                    public void onErrorResponse(DmmApiError error) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Sends the request; its result arrives later through the listeners above.
        conn.connection();
    }

    /**
     * おすすめ無料アプリ情報をセットします.
     *
     * @param freeRecommended
     *            おすすめ無料アプリ情報
     */
    private void setFreeRecommended(GetHomeInfoEntity.FreeRecommended freeRecommended) {
        // The view's request queue, stopped in onDetachedFromWindow.
        queue = Volley.newRequestQueue(getContext());

        // すべての項目用のView。
        List<View> viewList = new ArrayList<View>();
        // Two slot views match RECOMMEND_FREE_APP_NUM; getAndroidApps returns at most that many
        // apps, so viewList.get(i) below stays in range. Raising the constant needs matching slot
        // ids here.
        viewList.add(findViewById(context.getResources().getIdentifier("reccomend_game_1", "id",
                context.getPackageName())));
        viewList.add(findViewById(context.getResources().getIdentifier("reccomend_game_2", "id",
                context.getPackageName())));

        // Android アプリのみをJSONから取得します。
        final List<GetHomeInfoEntity.FreeApplication> apps = getAndroidApps(freeRecommended);

        // Example: with one eligible app the footer becomes visible and only the first slot is
        // shown; with none both stay as the layout defines them.
        if (apps.size() != 0) {
            // おすすめ無料アプリの情報がないときは、区切り線も表示させない。
            findViewById(context.getResources().getIdentifier("navigation_footer", "id", context.getPackageName()))
                    .setVisibility(View.VISIBLE);
        }

        // 取得したAndroidアプリ情報を表示します。
        for (int i = 0; i < apps.size(); i++) {
            // Effectively final copy of i, captured by the click listener.
            final int j = i;
            viewList.get(i).setVisibility(View.VISIBLE);
            viewList.get(i).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    forwardOlgDetail(apps.get(j).getAppId(), apps.get(j).getTitle());
                }
            });

            ExpandableHeightImageView imageView = (ExpandableHeightImageView) viewList.get(i).findViewById(
                    context.getResources().getIdentifier("gridItemAppImage", "id", context.getPackageName()));
            // The loading and error images are both ico_loading, so a failed download keeps the
            // placeholder.
            imageView.setDefaultImageResId(context.getResources().getIdentifier("ico_loading", "drawable",
                    context.getPackageName()));

            imageView.setErrorImageResId(context.getResources().getIdentifier("ico_loading", "drawable",
                    context.getPackageName()));

            // 画像urlを入れる。
            imageView.setImageUrl(apps.get(i).getImageUrl(), new ImageLoader(queue, new LruCacheSample()));

            // アプリ名を2行に収めて表示します。
            final TextView title = (TextView) viewList.get(i).findViewById(
                    context.getResources().getIdentifier("gridItemAppName", "id", context.getPackageName()));

            // Slots without a title view get no text.
            if (title != null) {

                String appName = apps.get(i).getTitle();

                title.setText(appName);

                // Fixes the height at two lines before layout; the text is trimmed once the view
                // has a width.
                title.setLines(2);

                // Trimming needs the measured width, so it waits for the first global layout pass.
                title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so it runs only once;
                        // removeGlobalOnLayoutListener is the name available below API 16
                        // (JELLY_BEAN).
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Replaces the text with the result of Util.multilineEllipsize for two
                        // lines truncated at the end, then reapplies the two-line height.
                        title.setText(Util.multilineEllipsize(title, 2, TextUtils.TruncateAt.END));
                        title.setLines(2);
                    }
                });

            }

            // 「新着」を表示するかどうかを決めます。
            if (apps.get(i).isNew()) {
                // The new badge is only made visible here; nothing hides it again.
                viewList.get(i).findViewById(
                        context.getResources().getIdentifier("icon_new", "id", context.getPackageName()))
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before setFreeRecommended has run the queue is null, so reattaching does nothing;
        // afterwards it resumes image requests.
        if (queue != null) {
            queue.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops image requests while the view is detached; Volley.newRequestQueue had already
        // started the queue when it was created.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * freeRecommended.list情報からAndroidアプリのみを取得します。 アプリのリストに自分自身のアプリが含まれていること、
     * 返却されたアプリ数が意図した数でないことに対応します。
     *
     * @param freeRecommended
     *            おすすめ無料アプリの情報
     * @return Android アプリのみリスト
     */
    private List<GetHomeInfoEntity.FreeApplication> getAndroidApps(GetHomeInfoEntity.FreeRecommended freeRecommended) {
        List<GetHomeInfoEntity.FreeApplication> apps = new ArrayList<GetHomeInfoEntity.FreeApplication>();

        // Example: a list of an iOS app, this app's own id, A, B and C yields A and B; the loop
        // breaks after B because the size reached 2. One eligible app gives a one-entry list, and
        // none gives an empty list.
        for (GetHomeInfoEntity.FreeApplication app : freeRecommended.getList()) {
            // isAndroidAppがtrueかつ自分自身のアプリは対象外。
            if (app.isAndroidApp() && !DmmSdk.getSettings().getAppId().equals(app.getAppId())) {
                apps.add(app);

                if (apps.size() == RECOMMEND_FREE_APP_NUM) {
                    break;
                }
            }
        }
        return apps;
    }

    private void forwardOlgDetail(String appId, String title) {
        forwardOlgDetail(appId);
    }

    /**
     * ゲーム管理アプリで詳細画面を表示します.
     */
    private void forwardOlgDetail(String appId) {
        // Nothing is started when DmmCommonUtil.isEmpty reports the app id empty.
        if (!DmmCommonUtil.isEmpty(appId)) {

            Intent intent = new Intent();
            try {
                // ゲーム管理アプリの存在チェック
                AppStoreUtil.getStoreAppPackageInfo(getContext());
                // ゲーム管理アプリが存在する場合はアプリの起動
                intent.setAction(Intent.ACTION_VIEW);
                // With the store app installed, the detail screen is reached through a VIEW intent
                // on a custom-scheme URI rather than an explicit component, carrying the app id
                // and adult setting as extras.
                intent.setData(Uri.parse("dmmgamestore://netgame"));
                intent.putExtra("extrakeyAppId", appId);
                intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
            } catch (PackageManager.NameNotFoundException e) {
                // ゲーム管理アプリが存在しない場合はWebサイトの表示
                intent.setAction(Intent.ACTION_VIEW);
                if (DmmSdkCore.getSettings().isAdult()) {
                    intent.setData(Uri.parse("http://www.dmm.co.jp/app/-/appstore/download/"));
                } else {
                    intent.setData(Uri.parse("http://www.galratix.com/app/-/appstore/download/"));
                }
            }
            getContext().startActivity(intent);
        }
    }

    /**
     * ゲーム管理アプリのマイゲーム画面を表示します.
     */
    private void forwardMyGame() {

        // Same detection pattern as the header: the MyAppActivity component when installed, the
        // browser download page otherwise.
        Intent intent = new Intent();
        try {
            AppStoreUtil.getStoreAppPackageInfo(getContext());
            // ゲーム管理アプリが存在する場合はアプリの起動
            intent.setComponent(new ComponentName("com.galratix.app.store", "com.galratix.app.store.activity.MyAppActivity"));
            intent.putExtra("extrakeyIsAdult", DmmSdkCore.getSettings().isAdult());
        } catch (PackageManager.NameNotFoundException e) {
            // ゲーム管理アプリが存在しない場合はWebサイトの表示
            intent.setAction(Intent.ACTION_VIEW);
            if (DmmSdkCore.getSettings().isAdult()) {
                intent.setData(Uri.parse("http://www.dmm.co.jp/app/-/appstore/download/"));
            } else {
                intent.setData(Uri.parse("http://www.galratix.com/app/-/appstore/download/"));
            }
        }
        getContext().startActivity(intent);
    }

    /**
     * WebViewを表示します.
     *
     * @param act
     *            act
     * @param page
     *            page
     */
    private void forwardWebView(Activity act, int page) {
        // Each call starts a new DmmWebViewActivity from act with the caller's page number in the
        // PAGE extra.
        Intent intent = new Intent(act, DmmWebViewActivity.class);
        intent.putExtra("PAGE", page);
        act.startActivity(intent);
    }

    /**
     * grade判断の結果を受け取ります.
     */
    private interface GradeCheckCallbackListener {
        /**
         * Called from onPostExecute on the main thread, so implementations may start activities
         * directly.
         */
        void onMember();

        void onGuest();
    }

    /**
     * grade判断を行います.
     */
    private class GradeCheckTask extends AsyncTask<Void, Void, String> {
        /**
         * Each click creates a new task, and the listener is held until onPostExecute delivers the
         * result.
         */
        private GradeCheckCallbackListener mListener;

        public GradeCheckTask(GradeCheckCallbackListener listener) {
            super();
            mListener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Grade "2" is returned when the response is not a success or an IOException is
            // thrown, which sends the user down the member path.
            String userGrade = "2";
            try {
                // execute() runs the profile request synchronously, which is why it sits in
                // doInBackground; only the first person's grade is used.
                final DmmPeopleResponse res = DmmApi.getRequestApi().requestProfile().execute();
                if (res.isSuccess()) {
                    userGrade = res.getPersons().get(0).getGrade();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return userGrade;
        }

        /**
         * The literal comes first in the comparison, so a null grade from the response takes the
         * member path instead of throwing.
         */
        @Override
        protected void onPostExecute(String grade) {
            // grade "1" はゲスト
            if ("1".equals(grade)) {
                mListener.onGuest();
            } else {
                mListener.onMember();
            }
        }
    }

    /**
     * 画像読み込みを行います.
     */
    public class LruCacheSample implements ImageLoader.ImageCache {
        /**
         * Keyed by the ImageLoader cache key and weighed in kilobytes.
         */
        private LruCache<String, Bitmap> mMemoryCache;

        LruCacheSample() {
            // maxMemory is in bytes; dividing by 1024 gives kilobytes, which fits in an int.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Example: a 256 MB maximum heap gives 262144 KB, so the cache may hold up to 32768
            // KB, an eighth of the heap.
            final int cacheSize = maxMemory / 8;
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                // Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, so it weighs 400*100/1024
                // = 39 KB.
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Each entry is weighed in kilobytes, the unit of the limit: row bytes times
                    // height, the bitmap's pixel buffer size, over 1024.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }

        /**
         * ImageLoader asks here before fetching; a null result is a miss and triggers a network
         * request.
         */
        public Bitmap getBitmap(String url) {
            return mMemoryCache.get(url);
        }

        /**
         * Stores the decoded bitmap; once the total weight passes the limit, LruCache evicts least
         * recently used entries.
         */
        public void putBitmap(String url, Bitmap bitmap) {
            mMemoryCache.put(url, bitmap);
        }
    }
}
