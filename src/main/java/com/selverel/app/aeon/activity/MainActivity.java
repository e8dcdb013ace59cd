/*
 * Hosts the app's five-tab main screen, where each tab shows one fragment inside
 * R.id.realtabcontent that is created on first selection and afterwards stays added, only being
 * hidden or shown. onCreate finishes any earlier instance, builds the tabs, uploads the error log
 * when launched with an "exception" extra, starts the update check, asks for a network location
 * fix, starts BackgroundService off the main thread and listens for "action_new_message"
 * broadcasts. Each onResume posts a Volley request for new messages, and its reply toggles the
 * unread badge on the user tab and may post a system notification. The update flow runs check,
 * then download, then install, and the install goes ahead only when the downloaded package's
 * signing certificates match the installed app's.
 */
package com.selverel.app.aeon.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.selverel.app.aeon.R;
import com.selverel.app.aeon.app.HuibaoApplication;
import com.selverel.app.aeon.bgservice.BackgroundService;
import com.selverel.app.aeon.bgservice.bean.BeanPushMsg;
import com.selverel.app.aeon.bgservice.bean.BeanReqPushMsg;
import com.selverel.app.aeon.custom.DummyTabContent;
import com.selverel.app.aeon.fragment.CouponFragment;
import com.selverel.app.aeon.iview.IUpdateCheck;
import com.selverel.app.aeon.iview.IUpdateDownload;
import com.selverel.app.aeon.iview.IUploadLog;
import com.selverel.app.aeon.newfragment.DiscountFragment;
import com.selverel.app.aeon.newfragment.HomeNewFragment;
import com.selverel.app.aeon.newfragment.JiKeFragment;
import com.selverel.app.aeon.newfragment.MallGuideFragment;
import com.selverel.app.aeon.newfragment.UserCenterFragment;
import com.selverel.app.aeon.presenter.UpdatePresenter;
import com.selverel.app.aeon.presenter.UploadLogPresenter;
import com.selverel.app.aeon.setting.Act_PushMsg_Detail;
import com.selverel.app.aeon.setting.Act_Setting_PushMsg;
import com.selverel.app.aeon.util.ActivityStack;
import com.selverel.app.aeon.util.SpfsUtil;
import com.selverel.app.aeon.util.ToastUtil;
import com.selverel.core.log.SLog;
import com.selverel.core.path.CorePathUtil;
import com.selverel.core.update.UpdateEntity;
import com.selverel.core.update.UpdateUtils;
import com.selverel.core.util.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements IUpdateCheck, IUpdateDownload, IUploadLog, AMapLocationListener {
    private TabHost tHost;
    /**
     * Index of the selected tab, written on every tab change and saved under "tabID" in
     * onSaveInstanceState so the same tab can be selected again after the activity is recreated.
     */
    private int default_id = 0;

    public static final String TABID_HOME = "home";
    public static final String TABID_DISCOUNT = "discount";
    public static final String TABID_SHOP = "shop";
    public static final String TABID_JIKE = "jike";
    public static final String TABID_USER = "user";

    /**
     * Normal icons, indexed by tab position. The order must match the order of the addTab calls in
     * setUpTab (home, discount, shop, jike, user), because onTabChanged picks entries by the child
     * index of the TabWidget.
     */
    private static int[] tabSeclector = {
            R.drawable.selector_nav_main,
            R.drawable.selector_nav_today,
            R.drawable.selector_nav_store,
            R.drawable.selector_nav_coupon,
            R.drawable.selector_nav_me
    };

    /**
     * Focused icons, indexed the same way as tabSeclector. Both arrays must keep exactly one entry
     * per tab, or onTabChanged reads past the end.
     */
    private static int[] tabSeclectorActive = {
            R.drawable.nav_main_focus,
            R.drawable.nav_today_focus,
            R.drawable.nav_store_focus,
            R.drawable.nav_coupon_focus,
            R.drawable.nav_me_focus
    };


    /**
     * Fragment of the selected tab. onKeyDown and the location callback read it to decide which
     * fragment gets the event.
     */
    private Fragment mCurrentFragment;

    /**
     * Stays empty until a location with a non-blank city arrives. It is then passed to
     * HomeNewFragment.changeCity.
     */
    private String mLocationName = "";

    /**
     * Static, so it outlives any single instance; it holds only the newest instance, so
     * isAppCreated stays true once any instance has been created in this process.
     */
    private static List<FragmentActivity> mActivityList = new ArrayList<FragmentActivity>();

    /**
     * Created in doUpdateApp. doCheckupdate and doDownloadNewVersion use it without a null check,
     * so they depend on doUpdateApp having created it first.
     */
    private UpdatePresenter mPresenter;
    /**
     * Unread badge inside the user tab indicator. It is null until setUpTab runs, which is why the
     * receiver checks it before calling showNewMessage.
     */
    private ImageView image_user = null;
    /**
     * Set in onTabChanged. showNewMessage looks fragments up through fm, so it needs at least one
     * tab change to have happened first.
     */
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Latest "new" flag from the message query. setUpTab reads it only while building the tabs,
     * and at that point it is still false, so the badge starts hidden.
     */
    private boolean isNew = false;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private NewMessageReceiver receiver = null;//消息接收广播

    public static boolean isAppCreated() {

        return mActivityList.size() > 0;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that is not
     * an Activity, such as a service or a receiver.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Fragment shown before the current tab change, so the listener can hide it. It is null only
     * until the first change.
     */
    private Fragment mLastFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("MainActivity====onCreate");
        super.onCreate(savedInstanceState);
        // Finishes any earlier MainActivity and clears the static list, so the list then holds
        // only this instance.
        if (!mActivityList.isEmpty()) {
            for (FragmentActivity activity : mActivityList) {
                activity.finish();
            }
            mActivityList.clear();
        }
        mActivityList.add(this);
        // The window feature must be requested before setContentView adds content, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Builds the tab host before any step that reads tHost, fm or image_user.
        setUpTab();
        //清理过期的日志文件
        SLog.cleanOutOfDateLog();

        // Upload results come back through upLoadSuccess and upLoadError, because this activity is
        // passed as the presenter's view.
        if (getIntent() != null && getIntent().hasExtra("exception")) {
            SLog.Console("全局异常捕获，上传错误日志。");
            UploadLogPresenter presenter = new UploadLogPresenter(this, this);
            presenter.uploadLog();
        }
        doUpdateApp();
        getLocation();

        startBindService();

        // Each "action_new_message" broadcast turns on the unread badge while the activity is
        // alive.
        receiver = new NewMessageReceiver();
        registerReceiver(receiver, new IntentFilter("action_new_message"));
    }

    private LocationManagerProxy aMapLocManager = null;
    private AMapLocation aMapLocation;

    /**
     * Requests network-based fixes from the "lbs" provider with GPS turned off, every 60 * 1000 =
     * 60 000 ms with a minimum distance of 15. The first callback stops the updates, so in
     * practice only one fix is used.
     */
    private void getLocation() {
        aMapLocManager = LocationManagerProxy.getInstance(this);
        aMapLocManager.setGpsEnable(false);
        aMapLocManager.requestLocationData(
                "lbs", 60 * 1000, 15, this);
    }

    @Override
    protected void onPause() {
        System.out.println("MainActivity====onPause");
        MobclickAgent.onPause(this);
        // Stops and releases the location manager. getLocation runs only in onCreate, so if the
        // activity pauses before the first fix, no city is set afterwards for this instance.
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destroy();
            aMapLocManager = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        System.out.println("MainActivity====onResume");
        MobclickAgent.onResume(this);
        ActivityStack.clear();
        super.onResume();
        // Every resume sends a new-message query keyed by the device id. Its response is handled
        // in doPushMsgReq.
        BeanReqPushMsg req = new BeanReqPushMsg();
        req.setDeviceId(HuibaoApplication.getInstance().getDeviceId_2());
        JsonObjectRequest getPushReq = doPushMsgReq(req);
        HuibaoApplication.getVolleyReqQueue().add(getPushReq);
        HuibaoApplication.getVolleyReqQueue().start();
    }

    /**
     * Compares tab ids case-insensitively. An unknown id returns null.
     */
    private Fragment getFragmentByTabId(String tabId) {
        Fragment f = null;
        if (tabId.equalsIgnoreCase(TABID_HOME)) {
            f = new HomeNewFragment();
        } else if (tabId.equalsIgnoreCase(TABID_DISCOUNT)) {
            f = new DiscountFragment();
        } else if (tabId.equalsIgnoreCase(TABID_SHOP)) {
            f = new MallGuideFragment();
        } else if (tabId.equalsIgnoreCase(TABID_JIKE)) {
            f = new JiKeFragment();
        } else if (tabId.equalsIgnoreCase(TABID_USER)) {
            f = new UserCenterFragment();
        }
        return f;
    }

    /**
     * Selecting by tag fires mTagChangeListener, which does the actual fragment switch.
     */
    public void showFragment(String tabId) {
        tHost.setCurrentTabByTag(tabId);
    }

    /**
     * @Description 初始化tabhost选项
     * @返回值 void
     */
    private void setUpTab() {

        tHost = (TabHost) findViewById(android.R.id.tabhost);
        tHost.setup();
        // Shrinks the tab host's bottom padding by 4 pixels and keeps the other three sides
        // unchanged.
        tHost.setPadding(tHost.getPaddingLeft(), tHost.getPaddingTop(), tHost.getPaddingRight(), tHost.getPaddingBottom() - 4);
        // Runs on every tab selection. It restyles all indicators, refreshes the fragment if it
        // already exists or creates it on first visit, and then swaps the visible fragment.
        mTagChangeListener = new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Child i of the TabWidget is the indicator inflated from tab_indicator for the
                // i-th added tab, so i also indexes the icon arrays.
                for (int i = 0; i < tHost.getTabWidget().getChildCount(); i++) {
                    ImageView iv = (ImageView) tHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_icon);
                    TextView tv = (TextView) tHost.getTabWidget().getChildAt(i).findViewById(R.id.tview_title);
                    if (tHost.getCurrentTab() == i) {
                        iv.setPressed(true);
                        iv.setImageResource(tabSeclectorActive[i]);
                        tv.setTextColor(MainActivity.this.getResources().getColor(R.color.mainTextColor_f));
                    } else {
                        iv.setImageResource(tabSeclector[i]);
                        iv.setPressed(false);
                        tv.setTextColor(MainActivity.this.getResources().getColor(R.color.mainTextColor_n));
                    }
                }
                // A new transaction is started for each tab change.
                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();
                // Fragments are tagged with their tab id when added, so a lookup by tag finds a
                // fragment from an earlier visit, and that fragment is refreshed instead of being
                // rebuilt.
                mCurrentFragment = fm.findFragmentByTag(tabId);
                if (mCurrentFragment instanceof HomeNewFragment) {
                    HomeNewFragment uf = (HomeNewFragment) mCurrentFragment;
                    uf.refresh();
                } else if (mCurrentFragment instanceof UserCenterFragment) {
                    UserCenterFragment uf = (UserCenterFragment) mCurrentFragment;
                    uf.scrollStart();
                } else if (mCurrentFragment instanceof DiscountFragment) {
                    DiscountFragment df = (DiscountFragment) mCurrentFragment;
                    // Refreshes with the category stored through SpfsUtil when its id is not
                    // blank, and otherwise uses the plain refresh.
                    if (StringUtils.isNotBlank(SpfsUtil.getCategoryId())) {
                        df.refresh(SpfsUtil.getCategoryName(), SpfsUtil.getCategoryId());
                    } else {
                        df.refresh();
                    }

                } else if (mCurrentFragment instanceof MallGuideFragment) {
                    MallGuideFragment cf = (MallGuideFragment) mCurrentFragment;
                    cf.refresh();
                } else if (mCurrentFragment instanceof JiKeFragment) {
                    JiKeFragment cf = (JiKeFragment) mCurrentFragment;
                    cf.refresh();
                }

                // First visit to this tab: creates the fragment and adds it under the tab id as
                // its tag, so the lookup above finds it next time.
                if (mCurrentFragment == null) {
                    mCurrentFragment = getFragmentByTabId(tabId);
                    ft.add(R.id.realtabcontent, mCurrentFragment, tabId);

                }
                // On the very first change there is no previous fragment, so last and current are
                // the same and the hide and show affect one fragment.
                if (mLastFragment == null) {
                    mLastFragment = mCurrentFragment;
                }
                default_id = tHost.getCurrentTab();
                // The previous fragment is hidden rather than removed, so every visited tab's
                // fragment stays in the FragmentManager with its views and state.
                ft.attach(mCurrentFragment);
                ft.commit();
                ft.hide(mLastFragment);
                ft.show(mCurrentFragment);
                // The current fragment becomes the one to hide on the next tab change.
                mLastFragment = mCurrentFragment;
            }
        };
        // The listener is set before any tab is added. Adding the first tab makes TabHost select
        // it, which runs the listener, so the home fragment is created during setUpTab.
        tHost.setOnTabChangedListener(mTagChangeListener);

        TabWidget tabs = (TabWidget) findViewById(android.R.id.tabs);
        tabs.setBackgroundColor(Color.BLACK);

        // Removes the tab strip and dividers, so each tab_indicator layout draws the whole tab.
        tabs.setStripEnabled(false);
        tabs.setDividerDrawable(null);
        // Home tab
        TabHost.TabSpec tSpecHome = tHost.newTabSpec(TABID_HOME);
        // Every indicator must contain R.id.tab_icon and R.id.tview_title, because onTabChanged
        // looks both up on every child.
        View tabIndicatorHome = LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabs, false);
        ImageView imgView = (ImageView) tabIndicatorHome.findViewById(R.id.tab_icon);
        imgView.setImageResource(R.drawable.selector_nav_main);
        TextView tviewHome = (TextView) tabIndicatorHome.findViewById(R.id.tview_title);
        tviewHome.setText("首页");
        // Only the home title starts in the focused color, because tab 0 is the tab selected on
        // creation.
        tviewHome.setTextColor(MainActivity.this.getResources().getColor(R.color.mainTextColor_f));
        tSpecHome.setIndicator(tabIndicatorHome);
        // TabHost requires content for each tab. The visible pages are the fragments placed in
        // R.id.realtabcontent by the listener.
        tSpecHome.setContent(new DummyTabContent(getBaseContext()));
        tHost.addTab(tSpecHome);
        // discount tab
        TabHost.TabSpec tSpecToday = tHost.newTabSpec(TABID_DISCOUNT);
        View tabIndicatorToday = LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabs, false);
        ImageView ivToday = (ImageView) tabIndicatorToday.findViewById(R.id.tab_icon);
        ivToday.setImageResource(R.drawable.selector_nav_today);
        TextView tviewToday = (TextView) tabIndicatorToday.findViewById(R.id.tview_title);
        tviewToday.setText("优惠中心");
        tviewToday.setTextColor(MainActivity.this.getResources().getColor(R.color.mainTextColor_n));
        tSpecToday.setIndicator(tabIndicatorToday);
        tSpecToday.setContent(new DummyTabContent(getBaseContext()));
        tHost.addTab(tSpecToday);


        // shop tab
        TabHost.TabSpec tSpecShop = tHost.newTabSpec(TABID_SHOP);
        View tabIndicatorShop = LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabs, false);
        ImageView ivShop = (ImageView) tabIndicatorShop.findViewById(R.id.tab_icon);
        ivShop.setImageResource(R.drawable.selector_nav_store);
        TextView tviewShop = (TextView) tabIndicatorShop.findViewById(R.id.tview_title);
        tviewShop.setText("门店导购");
        tviewShop.setTextColor(MainActivity.this.getResources().getColor(R.color.mainTextColor_n));
        tSpecShop.setIndicator(tabIndicatorShop);
        tSpecShop.setContent(new DummyTabContent(getBaseContext()));
        tHost.addTab(tSpecShop);


        // Coupon tab
        TabHost.TabSpec tSpecCoupon = tHost.newTabSpec(TABID_JIKE);
        View tabIndicatorCoupon = LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabs, false);
        ImageView ivCoupon = (ImageView) tabIndicatorCoupon.findViewById(R.id.tab_icon);
        ivCoupon.setImageResource(R.drawable.selector_nav_coupon);
        TextView tviewCoupon = (TextView) tabIndicatorCoupon.findViewById(R.id.tview_title);
        tviewCoupon.setText("集客活动");
        tviewCoupon.setTextColor(MainActivity.this.getResources().getColor(R.color.mainTextColor_n));
        tSpecCoupon.setIndicator(tabIndicatorCoupon);
        tSpecCoupon.setContent(new DummyTabContent(getBaseContext()));
        tHost.addTab(tSpecCoupon);

        // User tab
        TabHost.TabSpec tSpecUser = tHost.newTabSpec(TABID_USER);

        View tabIndicatorUser = LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabs, false);
        // The badge view lives only in the user tab's indicator.
        image_user = (ImageView) tabIndicatorUser.findViewById(R.id.image_read);
        ImageView ivUser = (ImageView) tabIndicatorUser.findViewById(R.id.tab_icon);
        ivUser.setImageResource(R.drawable.selector_nav_me);
        if (isNew) {
            image_user.setVisibility(View.VISIBLE);

        } else {
            image_user.setVisibility(View.GONE);

        }
        TextView tviewUser = (TextView) tabIndicatorUser.findViewById(R.id.tview_title);
        tviewUser.setText("个人中心");
        tviewUser.setTextColor(MainActivity.this.getResources().getColor(R.color.mainTextColor_n));
        tSpecUser.setIndicator(tabIndicatorUser);
        tSpecUser.setContent(new DummyTabContent(getBaseContext()));
        tHost.addTab(tSpecUser);

        // default_id is 0 during onCreate, so this keeps the home tab selected.
        // onRestoreInstanceState later reselects the saved tab.
        tHost.setCurrentTab(default_id);
    }

    private long exitTime = 0;

    /**
     * For any key, the current fragment first gets a chance to consume it. Only if the fragment
     * does not consume it does a back press go through the double-press exit check.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isRtn = false;

        if (mCurrentFragment instanceof HomeNewFragment) {
            HomeNewFragment f = (HomeNewFragment) mCurrentFragment;
            // closePop returning true means a popup was open and was closed, so the key press is
            // consumed.
            boolean isPopShow = f.closePop();
            if (isPopShow) {
                isRtn = true;
            }
        } else if (mCurrentFragment instanceof DiscountFragment) {
            // the discount tab has no popup to close
        } else if (mCurrentFragment instanceof CouponFragment) {
            if (null != ((CouponFragment) mCurrentFragment).expandTabView && ((CouponFragment) mCurrentFragment).expandTabView.isShowing()) {
                ((CouponFragment) mCurrentFragment).expandTabView.onPressBack();
                isRtn = true;
            }
        }


        if (!isRtn) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Double-press exit check. Example: exitTime starts at 0, so the first press
                // always shows the toast. With a press at t=10 000 ms, a second press at 11 500 ms
                // gives 1 500, which is within 2 000, so the app exits. A second press at 12 500
                // ms gives 2 500, which is over 2 000, so the toast shows again and the timer
                // restarts.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序",
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    // Ends the whole process after finishing, not just this activity.
                    System.exit(0);
                }
                isRtn = true;
            } else {
                // Keys other than back, or key-up events, go to the default handling.
                isRtn = super.onKeyDown(keyCode, event);
            }
        }
        return isRtn;
    }


    @Override
    protected void onStop() {
        System.out.println("MainActivity====onStop");
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        System.out.println("MainActivity====onDestroy");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch and the null reset keep onDestroy from failing.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the selected tab index so onRestoreInstanceState can select it again.
        outState.putInt("tabID", default_id);
        System.out.println("MainActivity====onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /*
         * (non-Javadoc)
         *
         * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
         */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate has built the tabs with tab 0 selected, so switching here fires
        // the listener for the saved tab.
        default_id = savedInstanceState.getInt("tabID");
        tHost.setCurrentTab(default_id);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * @Description 检查更新参数
     */
    private void doUpdateApp() {
        try {
            // The installed versionCode is sent as a string with the device id. If the package
            // lookup fails, the presenter is not created and no update check runs.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission and may return null on devices without
            // telephony.
            String deviceId = tm.getDeviceId();
            String CHECK_HTTP_UPGRADE_URL = "https://app.shop-service.example:8080/api/upgrade?";
            // This activity is passed as every view role, so the presenter's results come back
            // through the IUpdateCheck and IUpdateDownload methods below.
            mPresenter = new UpdatePresenter(this, this, this);
            doCheckupdate(CHECK_HTTP_UPGRADE_URL, pi.versionCode + "", deviceId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see com.selverel.app.aeon.iview.IUpdateDownload#doDownloadNewVersion(java.lang.String, java.lang.String, java.lang.String, com.selverel.core.update.UpdateEntity)
     */
    @Override
    public void doDownloadNewVersion(String url, String savePath,
                                     String fileName, UpdateEntity updateEntity) {
        mPresenter.startDownload(url, savePath, fileName, updateEntity);
    }

    /* (non-Javadoc)
     * @see com.selverel.app.aeon.iview.IUpdateDownload#doInstall(java.lang.String)
     */
    @Override
    public void doInstall(String path) {
        // A package whose signers don't match is not installed. The user sees the same dialog as
        // for a failed download.
        if (!hasSameSigner(path)) {
            onDownloadFailed();
            return;
        }
        UpdateUtils.installApk(this, path);
    }

    /**
     * Returns true only when the APK at path declares this app's package name and its signing
     * certificates equal the installed app's. A missing or unparsable archive, an empty signature
     * list or a different package name returns false.
     */
    private boolean hasSameSigner(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The certificates are compared as sets, so order and duplicates don't matter.
            // Example: archive {A,B} against installed {B,A} matches, while archive {A} against
            // installed {A,B} does not.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onDownloadSuccess(String path) {
        Toast.makeText(this, "下载完成，准备安装...", Toast.LENGTH_SHORT).show();
        // Installation is attempted right after the toast, with no further confirmation from the
        // user.
        doInstall(path);
    }

    @Override
    public void onDownloadFailed() {
        // The dialog has only a dismiss button, and it offers no retry.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("下载失败！");

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog errorDialog = builder.create();
        errorDialog.show();

    }

    @Override
    public void onDownloadCancel() {

    }

    @Override
    public void doCheckupdate(String url, String versionCode, String deviceId) {
        mPresenter.checkUpdate(url, versionCode, deviceId);
    }

    @Override
    public void onHasUpdateInfo(final UpdateEntity updateEntity) {
        // Only a status of "1" starts an update. When it does, the download begins at once,
        // without asking the user.
        if (updateEntity != null && "1".equals(updateEntity.status)) {
            String version = updateEntity.version;
            String url = updateEntity.url;
            String isForceUpdate = updateEntity.isForceUpdate;
            String savepath = CorePathUtil.getInstance().getDownPath();
            // The file is named after the server's version string. Example: version "2.3" gives
            // "update2.3.apk" in the core download directory.
            String filename = "update" + updateEntity.version + ".apk";

            if ("1".equals(isForceUpdate)) {
            }
            try {
                mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // TODO 这里暂时不处理
                e.printStackTrace();
            }
            doDownloadNewVersion(url, savepath, filename, updateEntity);
        }
    }

    private int mVersionCode;


    /* (non-Javadoc)
     * @see com.selverel.app.aeon.iview.IUploadLog#upLoadSuccess()
     */
    @Override
    public void upLoadSuccess() {
        DialogHelper.showToastShort(this, "上传日志成功");
    }

    /* (non-Javadoc)
     * @see com.selverel.app.aeon.iview.IUploadLog#upLoadError()
     */
    @Override
    public void upLoadError() {

    }

    /**
     * The field initializer runs at construction, before onCreate, so it does not overwrite the
     * listener that setUpTab assigns.
     */
    private TabHost.OnTabChangeListener mTagChangeListener = null;

    /**
     * Updates are handled by the AMapLocation overload below. This method and the three other
     * plain LocationListener callbacks do nothing.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Stops updates on the first callback. It keeps the old city name when the fix has no city,
     * and still passes that name, which may be empty, to the home fragment if home is the current
     * tab.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        stopLocation();
        if (location != null && StringUtils.isNotBlank(location.getCity())) {
            mLocationName = location.getCity();
            // Drops a trailing "市" from the city name. For example, a four-character name ending
            // in 市 becomes its first three characters.
            if (mLocationName.endsWith("市"))
                mLocationName = mLocationName.substring(0, mLocationName.length() - 1);
        }
        if (mCurrentFragment instanceof HomeNewFragment) {
            HomeNewFragment f = (HomeNewFragment) mCurrentFragment;
            f.changeCity(mLocationName);
        }
    }

    /**
     * Safe to call repeatedly, because the manager is released and set to null only when it
     * exists.
     */
    private void stopLocation() {
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destroy();
        }
        aMapLocManager = null;
    }

    private class NewMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on "action_new_message", the action registered in onCreate.
            if (intent != null && intent.getAction().equalsIgnoreCase("action_new_message")) {
                if (image_user != null) {
                    showNewMessage(true);
                }

            }
        }
    }

    /**
     * Checks for a running BackgroundService on a worker thread and starts it only if none is
     * found, so a repeated onCreate does not start a second instance.
     */
    private void startBindService() {
        Thread startService = new Thread() {
            @Override
            public void run() {
                super.run();
                if (!MainActivity.isServiceRunning(MainActivity.this, BackgroundService.class.getName())) {
                    Intent intent = new Intent(MainActivity.this, BackgroundService.class);
                    startService(intent);
                }
            }
        };
        startService.start();
    }

    /**
     * Builds a POST whose JSON body is {"deviceId": id}, or returns null when pushMsg is null. The
     * caller adds the result to the queue in onResume.
     */
    private JsonObjectRequest doPushMsgReq(BeanReqPushMsg pushMsg) {
        JsonObjectRequest request = null;
        if (pushMsg == null) {
            return request;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId", pushMsg.getDeviceId());

        JSONObject params = new JSONObject(map);
        request = new JsonObjectRequest(Request.Method.POST,
                "https://app.shop-service.example:8080/api/searchNewMsg?", params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            ToastUtil.show(MainActivity.this.getResources().getString(R.string.net_work_error));
                            return;
                        }
                        SLog.Console("个人中心获取数据：" + response.toString());
                        // A successful reply has result "1" and a "msg" field holding another JSON
                        // object as a string. For example, {"result":"1","msg":"{\"new\":true}"}
                        // turns the badge on. Any other result shows the network error toast.
                        String result = response.optString("result");
                        if (StringUtils.isNotBlank(result) && "1".equalsIgnoreCase(result)) {
                            String msg = response.optString("msg");
                            if (StringUtils.isBlank(msg)) {
                                ToastUtil.show(MainActivity.this.getResources().getString(R.string.net_work_error));
                                return;
                            }
                            JSONObject jsonMsg = null;
                            try {
                                jsonMsg = new JSONObject(msg);
                                if (jsonMsg != null) {
                                    isNew = jsonMsg.optBoolean("new");
                                    // Looks up the icon of the TabWidget child at index 3. The
                                    // badge is shown only when that view exists, image_user is set
                                    // and the flag is true, and in every other case it is hidden.
                                    ImageView iv = (ImageView) tHost.getTabWidget().getChildAt(3).findViewById(R.id.tab_icon);
                                    if (isNew && image_user != null && iv != null) {
                                        showNewMessage(true);
                                    } else {
                                        showNewMessage(false);
                                    }

                                    //推送消息
                                    if (SpfsUtil.messageIsOpen()) {
                                        String systemMsg = jsonMsg.optString("systemMsg");
                                        if (StringUtils.isNotBlank(systemMsg)) {
                                            BeanPushMsg beanMsg = JSON.parseObject(systemMsg, BeanPushMsg.class);
                                            if (beanMsg != null) {
                                                Intent tempIntent = new Intent(MainActivity.this, Act_PushMsg_Detail.class);
                                                // The id is passed as a string extra. The numeric id
                                                // also serves as the notification id, so a repeated
                                                // message replaces its earlier notification.
                                                tempIntent.putExtra("id", beanMsg.getId() + "");
                                                showNotification(beanMsg.getId(), beanMsg.getTitle(), beanMsg.getContent(), tempIntent);
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.show(MainActivity.this.getResources().getString(R.string.net_work_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ToastUtil.show(MainActivity.this.getResources().getString(R.string.net_work_error));
            }
        });
        return request;
    }

    /**
     * Sets the badge visibility and passes the same flag to UserCenterFragment when that tab's
     * fragment has already been added. It requires fm and image_user to be set, which setUpTab
     * ensures.
     */
    private void showNewMessage(boolean flag) {
        if (flag) {
            image_user.setVisibility(View.VISIBLE);

            Fragment f = fm.findFragmentByTag(TABID_USER);
            if (f instanceof UserCenterFragment) {
                UserCenterFragment userF = (UserCenterFragment) f;
                userF.showNewMessage(flag);
            }

        } else {
            image_user.setVisibility(View.GONE);
            Fragment f = fm.findFragmentByTag(TABID_USER);
            if (f instanceof UserCenterFragment) {
                UserCenterFragment userF = (UserCenterFragment) f;
                userF.showNewMessage(flag);
            }
        }
    }


    private void showNotification(int id, String title, String content, Intent intent) {

        SLog.Console("showNotification");
        // Removes any notification with the same id before posting the new one.
        cancelNotification(id);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
        // Auto-cancel removes the notification when it is tapped. DEFAULT_ALL uses the default
        // sound, vibration and lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        // The message id is also used as the PendingIntent request code, so different messages
        // keep separate intents, and FLAG_CANCEL_CURRENT replaces the extras for a repeated id.
        // opens the detail page on top of the main page and the message list
        PendingIntent pendingIntent = PendingIntent.getActivities(this, id, makeIntentStack(this, intent), PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(this, title, content, pendingIntent);
        notificationManager.notify(id, notification);
    }

    /**
     * The last intent ends up on top, so tapping opens the detail page. Back then returns to the
     * message settings list and then to the main screen.
     */
    Intent[] makeIntentStack(Context context, Intent intent) {
        Intent[] intents = new Intent[3];
        intents[0] = new Intent(context, MainActivity.class);
        intents[1] = new Intent(context, Act_Setting_PushMsg.class);
        intents[2] = intent;
        return intents;
    }

    private void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(30);
        // An empty list means no service matched.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
