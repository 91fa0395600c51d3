/*
 * Hosts the app's main screen: a navigation drawer whose items swap fragments into one content
 * frame, a toolbar whose actions depend on the current drawer position, and the ad and
 * premium-status views. On creation it seeds a default scooter in the local database and checks
 * the signed-in user's Firestore record. It may then register the device through a callable
 * function, whose returned product type decides whether ads and a promotion dialog appear. Drawer
 * selections are held in pendingFragment and applied only when the drawer finishes closing. The
 * position stored by switchFragment drives back-key routing and options-menu visibility. Banner
 * and native ads load only after a non-premium user passes a view count kept in adCount; a loaded
 * native ad is held until shown in a dialog, and each dismissal requests the next one.
 */
package com.DalmeVia.ScooterHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import base.common.util.ActivityHelper;
import base.common.util.AppSettings;
import base.common.util.BillingHelper;
import base.common.util.CursorHelper;
import base.common.util.DateHelper;
import base.common.util.DeviceHelper;
import base.common.util.IdGenerator;
import base.common.util.ToastHelper;
import prefs.PreferenceStore;

import com.DalmeVia.ScooterHelper.adapter.ScooterAdapter;
import com.DalmeVia.ScooterHelper.database.DatabaseHelper;
import com.DalmeVia.ScooterHelper.fragment.BackupFragment;
import com.DalmeVia.ScooterHelper.fragment.CategoryFragment;
import com.DalmeVia.ScooterHelper.fragment.FuelFragment;
import com.DalmeVia.ScooterHelper.fragment.GarageFragment;
import com.DalmeVia.ScooterHelper.fragment.GasStationListFragment;
import com.DalmeVia.ScooterHelper.fragment.GasStationMapFragment;
import com.DalmeVia.ScooterHelper.fragment.HomeFragment;
import com.DalmeVia.ScooterHelper.fragment.MaintenanceFragment;
import com.DalmeVia.ScooterHelper.fragment.MotorStationListFragment;
import com.DalmeVia.ScooterHelper.fragment.MotorStationMapFragment;
import com.DalmeVia.ScooterHelper.fragment.ReportFragment;
import com.DalmeVia.ScooterHelper.fragment.SettingsFragment;
import com.DalmeVia.ScooterHelper.model.CategoryItem;
import com.DalmeVia.ScooterHelper.model.InspectionDataDoc;
import com.DalmeVia.ScooterHelper.task.InspectionFetchTask;
import com.anjlab.android.iab.v3.PurchaseData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import de.hdodenhof.circleimageview.CircleImageView;

import app.log.Logger;
import app.ratedialog.RateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Also acts as the drawer's item listener; setupDrawerToggle registers it.
 */
public class ScooterHelperActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    //region Property
    private static final String TAG = ScooterHelperActivity.class.getSimpleName();
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageView vipIcon;
    private LinearLayout adBannerLayout;
    private TextView upgradeVipText;
    /**
     * Shown and hidden only through showProgressOnUiThread and hideProgressOnUiThread.
     */
    private View progressBar;
    /**
     * Time of the last back press on the home page; a second press within 2000 ms of it exits.
     */
    private long lastBackPressTime = 0;
    /**
     * Drawer titles, where entry pos - 1 is the toolbar title for position pos, since position 0
     * (home) has no entry.
     */
    private String[] drawerItems;
    private CircleImageView navHeaderImage;
    private TextView navHeaderText;
    /**
     * Makes the first onResume after creation skip refreshAdVisibility; later resumes call it.
     */
    private boolean firstResumeDone;
    /**
     * In-memory view count compared against getAdLimit(). Only refreshAdVisibility(true) raises
     * it, and a new activity instance starts it at 0. It is separate from the persisted "ad_count"
     * value that incrementAdCount raises.
     */
    private AtomicInteger adCount = new AtomicInteger();
    /**
     * Fragment chosen in the drawer; onDrawerClosed applies it and then clears it, so the swap
     * happens after the drawer has closed.
     */
    private Fragment pendingFragment;
    private int pendingPosition;
    /**
     * Dialog showing nativeAd, kept so an ad click or the close button can dismiss it and a second
     * dialog isn't opened while it shows.
     */
    private AlertDialog nativeAdDialog;
    /**
     * Most recently loaded native ad; setNativeAd destroys the previous one before replacing it,
     * and onDestroy releases the last.
     */
    private NativeAd nativeAd;
    //endregion

    //region Override
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //記錄預設機車
        initDefaultScooter();
        //檢查用戶註冊紀錄
        checkUserRecord();
        // Runs after initDefaultScooter, which stores the selected scooter name and icon when the
        // scooter table is empty; setupNavHeader reads those. checkUserRecord's Firestore read
        // completes on the main thread later, after these views are bound.
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        progressBar = findViewById(R.id.progress_bar);
        adBannerLayout = findViewById(R.id.ad_banner_layout);
        upgradeVipText = findViewById(R.id.txt_upgrade_vip);
        upgradeVipText.setOnClickListener(this::onUpgradeClicked);
        //設定導航列標頭
        setupNavHeader();
        initComponents();
        // Records this launch before showIfNeeded checks the thresholds configured here.
        RateManager.getInstance(this).setMinDaysSinceInstall(1).setMinLaunches(1).setMinDaysSinceLast(2).setNeutralEnabled(true).setForceShow(false).recordLaunch();
        RateManager.showIfNeeded(this);
        //取得全部的功能項目名稱
        drawerItems = getResources().getStringArray(R.array.drawer_items);
        //設定工具列
        setupToolbar();
        //設定連結工具列與導航列的 DrawerToggle 按鈕
        setupDrawerToggle();

        //從主頁開始
        if (savedInstanceState == null)
            switchFragment(new HomeFragment(), 0);
    }

    /**
     * Only inflates the menu; onPrepareOptionsMenu decides which items are visible, and it reruns
     * whenever the drawer opens or closes via invalidateOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Handles back on key release and consumes it in every case; other keys go to the superclass.
     * onBackNavigation also calls this with a null event, which the back branch never reads.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // An open drawer absorbs the back press before any page change.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                // Position saved by switchFragment through setCurrentPosition.
                int currentPosition = getCurrentPosition();
                // Detail pages go back to their list page, everything else to the home page
                switch (currentPosition) {
                    case 0:
                        // Double-press exit: a press at 10000 ms shows the toast and records
                        // 10000. A second press at 11500 ms satisfies 10000 + 2000 > 11500 and
                        // runs the default back handling. The timestamp updates on every press, so
                        // each press restarts the 2-second window.
                        if (lastBackPressTime + 2000 > System.currentTimeMillis())
                            super.onBackPressed();
                        else
                            ToastHelper.show(this, R.string.exit);
                        lastBackPressTime = System.currentTimeMillis();
                        break;
                    // Positions 11 to 19 are not drawer items; other code sets them, and they map
                    // back here to list positions 1, 2, 3 and 8.
                    case 14:
                    case 15:
                        switchFragment(new GarageFragment(), 1);
                        break;
                    case 11:
                    case 16:
                        switchFragment(new MaintenanceFragment(), 2);
                        break;
                    case 12:
                    case 17:
                        switchFragment(new FuelFragment(), 3);
                        break;
                    case 13:
                    case 18:
                    case 19:
                        switchFragment(new CategoryFragment(), 8);
                        break;
                    default:
                        switchFragment(new HomeFragment(), 0);
                        break;
                }
            }

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Picks the fragment and position for the tapped item but only stores them; onDrawerClosed
     * performs the switch. The VIP item opens the subscription screen and returns without closing
     * the drawer or counting a view.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks by Switch()
        Fragment fragment;
        int position;

        switch (menuItem.getItemId()) {
            case R.id.nav_garage:
                fragment = new GarageFragment();
                position = 1;
                break;
            case R.id.nav_maintenance:
                fragment = new MaintenanceFragment();
                position = 2;
                break;
            case R.id.nav_fuel:
                fragment = new FuelFragment();
                position = 3;
                break;
            case R.id.nav_report:
                fragment = new ReportFragment();
                position = 4;
                break;
            case R.id.nav_gas_station:
                // The three station pages each come in a map or a list form, chosen by the saved
                // map mode.
                fragment = AppSettings.isMapMode() ? new GasStationMapFragment() : new GasStationListFragment();
                position = 5;
                break;
            case R.id.nav_motor_station:
                fragment = AppSettings.isMapMode() ? MotorStationMapFragment.newInstance(false) : MotorStationListFragment.newInstance(false);
                position = 6;
                break;
            case R.id.nav_inspection_station:
                // The flag passed to newInstance is true only for the inspection-station entry.
                fragment = AppSettings.isMapMode() ? MotorStationMapFragment.newInstance(true) : MotorStationListFragment.newInstance(true);
                position = 7;
                break;
            case R.id.nav_category:
                fragment = new CategoryFragment();
                position = 8;
                break;
            case R.id.nav_backup:
                fragment = new BackupFragment();
                position = 9;
                break;
            case R.id.nav_settings:
                fragment = new SettingsFragment();
                position = 10;
                break;
            case R.id.nav_vip:
                openSubscription();
                return true;
            default:
                fragment = new HomeFragment();
                position = 0;
                break;
        }

        // 加入廣告次數
        incrementAdCount();

        // By this point incrementAdCount has raised the persisted "ad_count"; the in-memory
        // adCount is not touched by a drawer selection.
        pendingFragment = fragment;
        pendingPosition = position;

        // Closing fires onDrawerClosed, which applies pendingFragment.
        drawerLayout.closeDrawer(GravityCompat.START); //關閉導航列

        return true;
    }

    /**
     * Sets each action item's visibility from the current position every time the menu is
     * invalidated; items absent from the inflated menu are skipped.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int currentPosition = getCurrentPosition();

        // The upgrade link needs billing ready, a non-premium user, the home page and adCount at
        // the ad limit. With a grace period the limit is 2, so adCount 1 keeps it hidden and 2
        // shows it.
        if (billingHelper != null && billingHelper.isReady() && !BillingHelper.isPremium() && getCurrentPosition() == 0 && adCount.get() >= getAdLimit())
            upgradeVipText.setVisibility(View.VISIBLE);
        else
            upgradeVipText.setVisibility(View.GONE);

        // Reset appears only on the category page, position 8.
        MenuItem menuItem = menu.findItem(R.id.reset);
        if (menuItem != null)
            menuItem.setVisible(currentPosition == 8);

        // The QR code action shows only on positions 12 and 17.
        menuItem = menu.findItem(R.id.qr_code);
        if (menuItem != null)
            menuItem.setVisible(currentPosition == 12 || currentPosition == 17);

        // Trash shows on positions 15, 16, 17 and 19; done, below, shows on every position from 11
        // to 19.
        menuItem = menu.findItem(R.id.trash);
        if (menuItem != null)
            menuItem.setVisible(currentPosition == 19 || currentPosition == 16 || currentPosition == 17 || currentPosition == 15);

        menuItem = menu.findItem(R.id.done);
        if (menuItem != null)
            menuItem.setVisible(currentPosition == 19 || currentPosition == 16 || currentPosition == 17 || currentPosition == 15 || currentPosition == 13 || currentPosition == 18 || currentPosition == 11 || currentPosition == 12 || currentPosition == 14);

        menuItem = menu.findItem(R.id.light);
        if (menuItem != null) {
            // The light toggle applies only to the three station pages in map mode. Its icon is
            // ic_action_bulb_off while the light setting is on and ic_action_bulb otherwise.
            if ((currentPosition == 5 || currentPosition == 6 || currentPosition == 7) &&
                    AppSettings.isMapMode()) {
                menuItem.setVisible(true);
                menuItem.setIcon(ContextCompat.getDrawable(this, AppSettings.isLightOn() ? R.drawable.ic_action_bulb_off : R.drawable.ic_action_bulb));
            } else {
                menuItem.setVisible(false);
            }
        }

        // Auto backup shows only on the backup page, position 9.
        menuItem = menu.findItem(R.id.auto_backup);
        if (menuItem != null)
            menuItem.setVisible(currentPosition == 9);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The held native ad is released with the activity.
        if (nativeAd != null) nativeAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        drawerLayout.closeDrawer(GravityCompat.START);
        // Inspection data is refetched on each resume, including the first, for every scooter that
        // has a plate.
        fetchInspectionData();

        // The first resume after creation stops here; only later resumes refresh ad visibility,
        // and they do so without raising adCount.
        if (!firstResumeDone) {
            firstResumeDone = true;
            return;
        }

        refreshAdVisibility(false);
    }

    /**
     * Unlike onBillingInitialized, this leaves adCount unchanged, so it only sets ad visibility
     * from the current count and triggers no ad load.
     */
    @Override
    protected void onBillingUnavailable() {
        hideProgressOnUiThread();
        refreshAdVisibility(false);
    }

    /**
     * One of the two callers, with onRegisterResult, that raise adCount; that may start the first
     * banner and native ad loads once the count reaches the limit.
     */
    @Override
    protected void onBillingInitialized() {
        hideProgressOnUiThread();
        refreshAdVisibility(true);
        refreshPurchaseState();
    }

    /**
     * After a purchase, ads are re-evaluated without counting a view, then the purchase state is
     * refreshed.
     */
    @Override
    protected void onProductPurchased(PurchaseData purchaseData) {
        refreshAdVisibility(false);
        refreshPurchaseState();
    }
    //endregion

    //region Private
    private void setupNavHeader() {
        View headerView = navigationView.inflateHeaderView(R.layout.header_nav);
        navHeaderImage = headerView.findViewById(R.id.nav_header_image);
        navHeaderText = headerView.findViewById(R.id.nav_header_text);
        vipIcon = headerView.findViewById(R.id.iv_vip);

        // Tapping either the header picture or the name opens the scooter picker.
        View.OnClickListener listener = view -> showScooterPicker(view);
        navHeaderImage.setOnClickListener(listener);
        navHeaderText.setOnClickListener(listener);

        // Shows the stored name and icon at once; onDrawerOpened repeats this on each open.
        updateScooterHeader();
    }

    private void setupToolbar() {
        if (toolbar == null) return;
        toolbar.setTitle(R.string.app_name);

        // Installing the toolbar as the action bar makes onCreateOptionsMenu and
        // onPrepareOptionsMenu populate it.
        setSupportActionBar(toolbar);
        setDrawerNavigation();
    }

    private void onUpgradeClicked(View view) {
        openSubscription();
    }

    /**
     * Only for a signed-in Firebase user: reads users/{uid} asynchronously and passes the result
     * to onUserChecked.
     */
    private void checkUserRecord() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) return;
        String uid = firebaseUser.getUid();
        Logger.debug("Logged in > %s", uid);
        DocumentReference userRef = FirebaseFirestore.getInstance()
                .collection("users").document(uid);
        userRef.get().addOnCompleteListener(task -> onUserChecked(userRef, task));
    }

    /**
     * Decides whether this device registers. An absent or empty stored deviceId is claimed for
     * this device first, and registration follows the write. A matching id registers at once. A
     * different id registers only when productType is above 0. For example, stored id X, this
     * device Y and productType 0 ends without registering.
     */
    private void onUserChecked(DocumentReference userRef, Task<DocumentSnapshot> task) {
        if (!task.isSuccessful() || task.getResult() == null) {
            Logger.error(task.getException(), "login() > failed");
            return;
        }
        String deviceId = DeviceHelper.getDeviceId(this);
        DocumentSnapshot result = task.getResult();
        if (result == null) {
            saveDeviceId(userRef, deviceId);
            return;
        }
        Object object = result.get("deviceId");
        if (object == null) {
            saveDeviceId(userRef, deviceId);
            return;
        }
        String storedDeviceId = (String) object;
        if (TextUtils.isEmpty(storedDeviceId)) {
            saveDeviceId(userRef, deviceId);
            return;
        }
        if (deviceId.equals(storedDeviceId)) {
            registerDevice();
            return;
        }
        object = result.get("productType");
        if (object == null) return;
        // Firestore returns whole numbers as Long, which this cast expects.
        long productType = (long) object;
        if (productType > 0L) {
            registerDevice();
        }
    }

    private void saveDeviceId(DocumentReference userRef, String deviceId) {
        Map<String, String> data = new HashMap<>();
        data.put("deviceId", deviceId);
        // Merged into the users document, so productType and its other fields stay. Registration
        // follows only after the write succeeds.
        userRef.set(data, SetOptions.merge())
                .addOnSuccessListener(this::onDeviceIdSaved)
                .addOnFailureListener(e -> Logger.error(e, "addDeviceId() > failed"));
    }

    private void onDeviceIdSaved(Void aVoid) {
        Logger.debug("addDeviceId() > succeed");
        registerDevice();
    }

    /**
     * Calls the "register" callable with no payload; onRegisterResult handles the reply when it
     * completes.
     */
    private void registerDevice() {
        FirebaseFunctions.getInstance()
                .getHttpsCallable("register")
                .call()
                .addOnCompleteListener(this::onRegisterResult);
    }

    /**
     * Runs before any view exists, and opens and closes its own DatabaseHelper.
     */
    private void initDefaultScooter() {
        DatabaseHelper db = new DatabaseHelper(this);

        //如果為初次啟動APP就新增預設綁定的機車
        if (TextUtils.isEmpty(PreferenceStore.getString("activated"))) {
            // An empty "activated" value marks the first launch. A generated id is stored under
            // key "10000000", and the flag is set so this block runs once. Default records are
            // then inserted.
            PreferenceStore.putLong("10000000", IdGenerator.newId());
            PreferenceStore.putString("activated", "done");
            db.insertDefaultRecords();
        }

        // Independent of first launch: whenever the scooter table is empty, one scooter named
        // after the app is inserted. It is recorded as selected in preferences, which
        // updateScooterHeader later reads.
        final Cursor cursor = db.queryScooters();
        if (cursor.getCount() < 1) {
            String name = getString(R.string.app_name);
            db.insertScooter(name, "", "", DateHelper.today(), "ic_scooter", "95\u7121\u925b\u6c7d\u6cb9", "cpc", "true");
            PreferenceStore.putString("selected_scooter_name", name);
            PreferenceStore.putString("selected_scooter_icon", "ic_scooter");
        }
        // The cursor is closed before the database it came from.
        cursor.close();

        db.close();
    }

    /**
     * Failure only logs. On success, an Integer productType in the returned map sets the billing
     * product type and refreshes ads with adCount raised. It also marks VIP when that makes the
     * user premium. Any other type, or a missing key, leaves billing as it was.
     */
    private void onRegisterResult(Task<HttpsCallableResult> task) {
        if (!task.isSuccessful()) {
            Logger.error(task.getException(), "register() > failed");
            return;
        }
        Logger.debug("register() > succeed");
        HttpsCallableResult result = task.getResult();

        if (result != null) {
            Map<String, Object> data = (HashMap) result.getData();

            if (data != null && data.containsKey("productType")) {
                Object object = data.get("productType");
                if (object instanceof Integer) {
                    int productType = (int) object;
                    BillingHelper.setProductType(productType);
                    refreshAdVisibility(true);

                    if (BillingHelper.isPremium()) {
                        AppSettings.setVip(true);
                    }
                }
            }
        }

        // Reached even when productType was absent. The promotion is marked shown before the
        // dialog opens, and shouldShowPromotion then governs whether it appears again.
        if (!BillingHelper.isPremium() && AppSettings.shouldShowPromotion()) {
            AppSettings.markPromotionShown();
            showPromotionDialog();
        }
    }

    private void showPromotionDialog() {
        // Needed because an asynchronous registration callback reaches this, and it can arrive
        // after the activity has started finishing.
        if (isFinishing()) return;
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_custom, null);
        ImageView imageView = layout.findViewById(R.id.iv_picture);
        if (imageView != null)
            imageView.setImageResource(R.drawable.bg_promotion_premium);
        TextView title = layout.findViewById(R.id.txt_title);
        if (title != null)
            title.setText(R.string.start_free_trial);
        TextView content = layout.findViewById(R.id.txt_content);
        if (content != null)
            content.setText(R.string.dialog_promotion_premium);

        // Not cancelable, so one of three buttons must close it: Go opens the subscription screen,
        // Cancel turns the promotion setting off, and Later only dismisses.
        new AlertDialog.Builder(this)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_go, this::onPromotionConfirmed)
                .setNegativeButton(R.string.btn_cancel, (d, w) -> AppSettings.setShowPromotion(false))
                .setNeutralButton(R.string.btn_later, null)
                .show();
    }

    private void onPromotionConfirmed(DialogInterface dialog, int which) {
        openSubscription();
    }

    private void showMaintenanceNotification(String scooter, String maintenanceItem) {
        // On Android 8 and later, the channel with id TAG is created on each call; creating an
        // existing channel again does not reset settings the user changed on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.app_name));
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        // The text joins scooter, notify_msg, the maintenance item and notify_msg2 with nothing
        // between them.
        Notification notification = new NotificationCompat.Builder(this, TAG)
                .setColor(ContextCompat.getColor(this,R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(String.format("%s%s%s%s", scooter, getString(R.string.notify_msg), maintenanceItem, getString(R.string.notify_msg2)))
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_menu_maintenance_white)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Every notification here uses id 0, so a later reminder replaces the one shown before it.
        notificationManager.notify(0, notification);
    }

    /**
     * Requests a native ad only when canShowAds allows, billing is ready and the user is not
     * premium. A loaded ad is only stored by setNativeAd; showNativeAdDialog displays it later.
     */
    public void loadNativeAd() {
        if (!canShowAds()) return;
        if (!billingHelper.isReady()) return;
        //已升級高級版
        if (BillingHelper.isPremium()) return;
        // Video in the ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.ad_native2))
                .forNativeAd(this::setNativeAd)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Logger.debug("[AdMob Mediation] Native Medium onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Logger.error("[AdMob Mediation] Native Medium onAdFailedToLoad %s", loadAdError.getMessage());
                    }

                    @Override
                    public void onAdClicked() {
                        Logger.debug("[AdMob Mediation] Native Medium onAdClicked");
                        // A click dismisses the dialog, and the dismiss listener then requests a
                        // replacement ad.
                        if (nativeAdDialog != null && nativeAdDialog.isShowing())
                            nativeAdDialog.dismiss();
                    }

                    @Override
                    public void onAdImpression() {
                        Logger.debug("[AdMob Mediation] Native Medium onAdImpression");
                    }
                })
                .withNativeAdOptions(adOptions)
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void setNativeAd(NativeAd ad) {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = ad;
    }

    /**
     * Close button handler; the dismissal also triggers onAdDialogDismissed.
     */
    private void onAdCloseClicked(View view) {
        if (nativeAdDialog == null) return;
        nativeAdDialog.dismiss();
    }

    /**
     * Every dismissal, by close button or ad click, calls loadNativeAd, which still applies its
     * own checks.
     */
    private void onAdDialogDismissed(DialogInterface dialog) {
        loadNativeAd();
    }

    /**
     * refreshAdVisibility hides this drawer group for premium users and shows it once ads are
     * shown.
     */
    private void setVipMenuVisible(boolean visible) {
        if (navigationView == null) return;
        navigationView.getMenu().setGroupVisible(R.id.nav_group_vip, visible);
    }

    /**
     * Starts one InspectionFetchTask per scooter that has a license plate. Each result updates the
     * shared InspectionDataDoc map keyed by plate, and a null result removes the entry. The whole
     * document is saved under "inspection_data" after every result, so the stored copy holds all
     * results that have arrived so far.
     */
    private void fetchInspectionData() {
        InspectionDataDoc doc = InspectionDataDoc.getInstance();
        ArrayList<CategoryItem> scooterList = getScooterList();
        for (CategoryItem scooter : scooterList) {
            if (TextUtils.isEmpty(scooter.licensePlateNumber)) continue;
            new InspectionFetchTask(data -> {
                if (data == null) {
                    doc.inspectionDataMap.remove(scooter.licensePlateNumber);
                } else {
                    doc.inspectionDataMap.put(scooter.licensePlateNumber, data);
                }
                PreferenceStore.putObject("inspection_data", doc);
            }).execute(scooter.licensePlateNumber);
        }
    }

    /**
     * The toggle ties the toolbar button to the drawer and reacts to drawer state; syncState sets
     * its icon to match the drawer's current state.
     */
    private void setupDrawerToggle() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer,
                R.string.navigation_drawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                ScooterHelperActivity.this.invalidateOptionsMenu();
                ScooterHelperActivity.this.uncheckAllMenuItems();

                // Closing also refreshes action items and clears the checked drawer item.
                // pendingFragment is cleared after use, so a later close without a new selection
                // changes nothing.
                if (pendingFragment != null) {
                    ScooterHelperActivity.this.switchFragment(pendingFragment, pendingPosition);
                    pendingFragment = null;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ScooterHelperActivity.this.invalidateOptionsMenu();
                // The header is reread on each open, so it reflects the current preferences.
                ScooterHelperActivity.this.updateScooterHeader();
            }
        };

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Drawer item taps arrive in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void openDrawer(View v) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Toolbar back arrow; routing it through onKeyUp applies the same position-based back rules.
     */
    private void onBackNavigation(View v) {
        onKeyUp(KeyEvent.KEYCODE_BACK, null); //回上一頁
    }

    /**
     * Lists scooters in a dialog and passes the same list to onScooterSelected, so a tapped index
     * maps to the row shown.
     */
    private void showScooterPicker(View v) {
        final ArrayList<CategoryItem> scooterList = getScooterList();

        new AlertDialog.Builder(this)
                .setAdapter(new ScooterAdapter(this, scooterList), (dialog, index) -> onScooterSelected(scooterList, dialog, index))
                .show();
    }

    /**
     * Stores the picked item's key as the selected name and its icon in preferences. It also marks
     * the item selected in the database, then restarts this activity through ActivityHelper.
     */
    private void onScooterSelected(ArrayList<CategoryItem> scooterList, DialogInterface dialog, int index) {
        CategoryItem category = scooterList.get(index);
        PreferenceStore.putString("selected_scooter_name", category.key);
        PreferenceStore.putString("selected_scooter_icon", category.icon);
        DatabaseHelper db = new DatabaseHelper(this);
        db.setSelectedScooter(category.id);
        db.close();
        ActivityHelper.restart(this, ScooterHelperActivity.class);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Views of grace before ads: 2 when a grace period applies, otherwise 0, which every count
     * meets, so ads show at once.
     */
    private int getAdLimit() {
        return AppSettings.hasAdGracePeriod() ? 2 : 0;
    }
    //endregion

    //region Public
    /**
     * Update the scooter image and name which are displayed in the navigation view header
     */
    public void updateScooterHeader() {
        showScooterName(navHeaderText, PreferenceStore.getString("selected_scooter_name"));
        showScooterIcon(navHeaderImage, PreferenceStore.getString("selected_scooter_icon"));
    }

    /**
     * Set the Toolbar navigation icon to the drawer icon and set the onClick to open the drawer.
     */
    public void setDrawerNavigation() {
        if (toolbar == null) return;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(this::openDrawer);
    }

    /**
     * Set the Toolbar navigation icon to a back arrow icon and set the onClick for the back action.
     */
    public void setBackNavigation() {
        if (toolbar == null) return;
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(this::onBackNavigation);
    }

    /**
     * Raises the persisted "ad_count" value by one; drawer selections call this.
     * refreshAdVisibility and onPrepareOptionsMenu read the in-memory adCount instead.
     */
    public void incrementAdCount() {
        int adCount = PreferenceStore.getInt("ad_count");
        PreferenceStore.putInt("ad_count", adCount + 1);
    }

    /**
     * Shows the held native ad in a non-cancelable dialog, and does nothing while one is already
     * showing or before any ad has loaded. The ad stays held after display, so another call before
     * a replacement loads shows the same ad again.
     */
    public void showNativeAdDialog() {
        if (nativeAdDialog != null && nativeAdDialog.isShowing())
            return;
        if (nativeAd == null) return;
        View layout = LayoutInflater.from(this).inflate(R.layout.item_native_medium, null);
        nativeAdDialog = new AlertDialog
                .Builder(this, R.style.NativeMediumAdStyle)
                .setView(layout)
                .setCancelable(false)
                .setOnDismissListener(this::onAdDialogDismissed)
                .create();
        NativeAdView nativeAdView = layout.findViewById(R.id.native_ad);
        if (nativeAdView != null)
            populateNativeAdView(nativeAd, nativeAdView);
        View adCloseButton = layout.findViewById(R.id.ad_close);
        if (adCloseButton != null)
            adCloseButton.setOnClickListener(this::onAdCloseClicked);
        nativeAdDialog.show();

        Window window = nativeAdDialog.getWindow();
        if (window == null) return;
        int width = (int) getResources().getDimension(R.dimen.native_ad_width);
        // Sized after show(): width comes from native_ad_width, and the height -2 is WRAP_CONTENT.
        window.setLayout(width, -2);
    }

    /**
     * Premium users get the VIP icon and no ads or upgrade entries. Otherwise, ad views appear
     * once adCount has reached the limit, checked before this call increments it. An increment
     * that reaches the limit then loads both ads. With limit 2 and adCount 0, a call with true
     * skips the views and raises the count to 1. The next such call raises it to 2 and loads ads,
     * and a later call with false shows the banner area.
     */
    public void refreshAdVisibility(boolean incrementAdCount) {
        if (BillingHelper.isPremium()) {
            vipIcon.setVisibility(View.VISIBLE);
            upgradeVipText.setVisibility(View.GONE);
            adBannerLayout.setVisibility(View.GONE);
            setVipMenuVisible(false);
            return;
        }
        if (adCount.get() >= getAdLimit()) {
            vipIcon.setVisibility(View.GONE);
            // The upgrade link appears only on the home page, matching onPrepareOptionsMenu.
            upgradeVipText.setVisibility(getCurrentPosition() == 0 ? View.VISIBLE : View.GONE);
            adBannerLayout.setVisibility(View.VISIBLE);
            setVipMenuVisible(true);
        }
        // Once at or above the limit, every call with true reloads both banner and native ads.
        if (incrementAdCount && adCount.incrementAndGet() >= getAdLimit()) {
            loadBannerAd();
            loadNativeAd();
        }
    }

    /**
     * Posts to the UI thread, running at once when already on it, so callers on other threads can
     * use it.
     */
    public void showProgressOnUiThread() {
        runOnUiThread(this::showProgress);
    }

    /**
     * For each scooter, the reference mileage is the larger of the km in the first row of mileage
     * records and the first row of reminder records, or 0 when both are empty. Each reminder row
     * with reminder == 1 whose km plus reminder_km is at or below that mileage notifies and has
     * its flag set to 0. Example: a row at 1000 km with reminder_km 3000 is due from 4000, so a
     * mileage of 4200 notifies.
     */
    public void checkScooterReminders() {
        DatabaseHelper db = new DatabaseHelper(this);

        Cursor scooterCursor = db.queryScooters();
        // Position -1 puts the cursor before the first row, so the while loop visits every
        // scooter.
        scooterCursor.moveToPosition(-1);

        while (scooterCursor.moveToNext()) {
            String scooter = CursorHelper.getString(scooterCursor, "scooter");
            float maxKm = 0.0f;
            float scooterKm;

            //機車的里程
            Cursor dataCursor = db.queryMileageRecords(scooter);
            if (dataCursor.getCount() > 0) {
                dataCursor.moveToFirst();
                scooterKm = CursorHelper.getFloat(dataCursor, "km");
                maxKm = Math.max(scooterKm, maxKm);
            }
            dataCursor.close();

            //取得表單資料
            dataCursor = db.queryReminderRecords(scooter);
            if (dataCursor.getCount() > 0) {
                dataCursor.moveToFirst();
                scooterKm = CursorHelper.getFloat(dataCursor, "km");
                maxKm = Math.max(scooterKm, maxKm);
            }

            // The cursor starts on the first row from moveToFirst above, and each pass ends with
            // moveToNext, so every row is read once; with no rows the loop is skipped.
            for (int i = 0; i < dataCursor.getCount(); i++) {
                int reminder = CursorHelper.getInt(dataCursor, "reminder");
                float nextKm = CursorHelper.getFloat(dataCursor, "km") + CursorHelper.getFloat(dataCursor, "reminder_km");

                if (reminder == 1 && maxKm >= nextKm) {
                    String maintenance = CursorHelper.getString(dataCursor, "category");
                    showMaintenanceNotification(CursorHelper.getString(dataCursor, "scooter"), maintenance);
                    // Clearing the flag keeps this reminder from firing again on later checks.
                    db.updateReminder(dataCursor, 0);
                }

                dataCursor.moveToNext();
            }
            dataCursor.close();
        }
        scooterCursor.close();
        db.close();
    }

    /**
     * Utility method to switch to an entirely new fragment
     *
     * @param fragment the fragment to switch to
     * @param pos      the position in the drawer menu corresponding to this new fragment
     */
    public void switchFragment(Fragment fragment, int pos) {
        // commitAllowingStateLoss doesn't throw when called after the activity's state was saved;
        // such a change may be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content_frame, fragment).commitAllowingStateLoss();

        // Stored position that onKeyUp and onPrepareOptionsMenu read through getCurrentPosition.
        setCurrentPosition(pos);

        // Position 0 gets an empty title; any other position uses drawerItems[pos - 1], so
        // position 3 shows the third entry.
        toolbar.setTitle(pos == 0 ? "" : drawerItems[pos - 1]);
    }

    /**
     * Called after each drawer close, so no drawer item stays highlighted.
     */
    public void uncheckAllMenuItems() {
        if (navigationView == null)
            return; // not created yet

        Menu menu = navigationView.getMenu();
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item != null)
                item.setChecked(false);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Shared by the VIP drawer item, the upgrade link and the promotion dialog's Go button.
     */
    public void openSubscription() {
        startActivity(new Intent(this, SubscriptionActivity.class));
    }

    /**
     * Used by both billing callbacks before they refresh ads.
     */
    public void hideProgressOnUiThread() {
        runOnUiThread(this::hideProgress);
    }
    //endregion

}
