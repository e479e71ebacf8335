/*
 * Runs the app's single screen and its startup sequence. onCreate builds a five-tab bar, and
 * onResume either asks for runtime permissions or, once they are granted, calls launch. onGranted
 * registers broadcast receivers, installs a process-wide cookie handler, keeps a group code from a
 * VIEW link, migrates a legacy SQLite file into ActiveAndroid models, starts location monitoring
 * and push registration, then posts onResume again so launch runs. launch probes candidate
 * hostnames one at a time on worker threads while a timer marks a timeout; boot hides the boot
 * view only after the timeout has fired and while no probe is in flight. Modals are fragments
 * added over the window content under one shared tag, and pausing, back and screen-off may start
 * the significant location change service.
 */
package jp.ixsavel.kcv1;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.minodex.core.application.AnalyticsApplication;
import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.log.LogFileWriter;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.core.sensor.CoreMotionManager;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.core.view.ViewAnimation;
import jp.minodex.guide.container.CommonsContainerFragment;
import jp.minodex.guide.container.GeographyContainerFragment;
import jp.minodex.guide.container.HomeContainerFragment;
import jp.minodex.guide.db.Additional;
import jp.minodex.guide.db.Geography;
import jp.minodex.guide.fragment.BrowserFragment;
import jp.minodex.guide.fragment.CommonsFragment;
import jp.minodex.guide.fragment.PreferenceHomeFragment;
import jp.minodex.guide.fragment.SafetyEditFragment;
import jp.minodex.guide.fragment.SafetyEnrollFragment;
import jp.minodex.guide.fragment.SafetySearchFragment;
import jp.minodex.guide.fragment.VolcanoLegendFragment;
import jp.minodex.guide.log.ErrorReport;
import jp.minodex.jcc.container.JCCContainerFragment;
import jp.minodex.jcc.container.JCCTwitterContainerFragment;
import jp.minodex.jcc.fragment.JCCMigrationInfoFragment;
import jp.ixsavel.kcv1.service.SignificantLocationChangeService;

import rx.Observable;

/**
 * Main activity
 */
public class MainActivity extends FragmentActivity {

  /** Old sqlite database name */
  private static final String DB_NAME = "GGShelter_v5.db";
  /** DB version (it is constant) */
  private static final int DB_VERSION = 1;

  /** Modal fragment tag */
  public static final String MODAL_TAG = "modal";
  /** Tab tag prefix */
  private static final String TAB_TAG_PREFIX = "tab_";

  //noinspection FieldCanBeLocal
  private SignificantLocationChangeService significantLocationChangeService;

  /**
   * Root view inflated in onCreate. Every lookup of the boot view, the indicator, the network
   * status label and the tab host goes through it, so receivers and callbacks rely on it being set
   * first.
   */
  private FrameLayout masterLayout;
  /**
   * Assigned in setupTabView. onNetworkConnectionChanged and disposeNotification check it for null
   * before use.
   */
  private FragmentTabHost tabHost;
  /**
   * Last tag reported by the tab change listener, null until the first change.
   * popTabFragmentsToFirst compares a touched tab with it to detect a repeated tap on the shown
   * tab.
   */
  private String selectedTabTag;

  /**
   * Permission alert view while it is on screen. hideAlert removes it and sets this back to null,
   * so a second hideAlert does nothing.
   */
  private LinearLayout alert;

  /**
   * True while one hostname probe is running. setupHostname ignores calls while it is set, and
   * boot does nothing while it is set.
   */
  private boolean isDetectingHostname = false;
  /** Is timeout when detecting hostname */
  //noinspection ConstantConditions
  boolean isTimeoutHostname = false;

  /**
   * Obtained in onGranted. The background registration task fetches it again if it is still null.
   */
  private GoogleCloudMessaging gcm;
  /**
   * Created when the activity is constructed, on the main thread, so posted runnables run on the
   * UI thread. The timer, the connectivity receiver and the probe threads use it to return there
   * before touching views or flags.
   */
  Handler handler = new Handler();

  /**
   * Replaced on every onGranted call and installed as the JVM default CookieHandler, so every
   * URLConnection in the process stores and sends cookies through it.
   */
  public CookieManager cookieManager;

  /** Intent from push notification. */
  private Intent gcmIntent;

  /** Old database opened for migration */
  private static SQLiteDatabase oldDB;

  /** Old place id to new place id, filled while places are migrated */
  private final Map<Long, Long> placeIdMap = new HashMap<>();

  /** Is finish dialog showing? */
  private boolean isFinishDialogPresenting = false;

  /** Is runtime permission granted? */
  private boolean isGranted = false;

  /** Is showing runtime permission alert? */
  public boolean isShowingRuntimePermissionAlert = false;

  /** Can Commons fetch index? */
  public boolean canFetchCommonsIndex = false;

  /** Receiver for the SignificantLocationChangeService */
  //noinspection FieldCanBeLocal
  BroadcastReceiver screenStatusReceiver = new BroadcastReceiver() {
    // Registered in onGranted for screen-off only. It stops both sensors, shows the boot view
    // again, may start the background service, and finishes the activity that AppConfig holds,
    // which onCreate sets to the most recently created instance.
    @Override
    public void onReceive(final Context context, final Intent intent) {
      String action = intent.getAction();
      // Only screen-off is acted on. Showing the boot view means the next start begins on the boot
      // screen until boot hides it.
      if (action.equals(Intent.ACTION_SCREEN_OFF)) {
        CoreLocationManager.getInstance().stop();
        CoreMotionManager.getInstance().stop();
        FrameLayout bootView = (FrameLayout)AppConfig.getInstance().getMainActivity().masterLayout.findViewById(R.id.boot_view);
        bootView.setVisibility(View.VISIBLE);
        startSignificantLocationChangeService();
        AppConfig.getInstance().getMainActivity().finish();
      }
    }
  };

  /** Receiver for the network connectivity */
  BroadcastReceiver connectivityActionReceiver = new BroadcastReceiver() {
    // Computes the connectivity flag on the receiving thread, then posts
    // onNetworkConnectionChanged to the handler so the view and hostname updates run on the main
    // thread.
    @Override
    public void onReceive(final Context context, final Intent intent) {
      final ConnectivityManager connectiveManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectiveManager.getActiveNetworkInfo();
      // A null NetworkInfo means there is no active network, and it counts as disconnected.
      isNetworkConnected = networkInfo != null && networkInfo.isConnected();
      handler.post(() -> onNetworkConnectionChanged());
    }
  };

  /** Receiver after the application is updated */
  @SuppressWarnings("CanBeFinal")
  BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
    // Restarts the background service after an app update. The service is started only when the
    // action is PACKAGE_REPLACED and the data string equals "package:" followed by this app's
    // package name, so updates of other packages are ignored.
    @Override
    public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();
      final String packagePath = intent.getDataString();
      if (Intent.ACTION_PACKAGE_REPLACED.equals(action)
          && packagePath.equals("package:" + context.getPackageName())) {
        startSignificantLocationChangeService();
      }
    }
  };

  /**
   * Callback that presentPreferenceHome forwards to the preference fragment; it runs when that
   * modal closes.
   */
  public interface OnModalCloseListener {
    void onModalClose();
  }

  /**
   * Keeps a push intent only when its "type" extra equals the configured push type and the
   * application holds no pending push intent. disposeNotification uses it later at boot. The
   * activity's own intent is not replaced, so onGranted still sees the launching intent.
   */
  @Override
  public void onNewIntent(Intent intent) {
    String type = intent.getStringExtra("type");
    if (type != null && type.equals(getString(R.string.gcm_value_for_type)) && AnalyticsApplication.getInstance().getJccGCMIntent() == null) {
      gcmIntent = intent;
    }
  }

  /**
   * Registers this instance in AppConfig before building views, so receivers and other components
   * can reach it. The permission and startup work is left to onResume.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView; the framework rejects them
    // afterwards.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    AppConfig.getInstance().setMainActivity(this);

    LayoutInflater factory = getLayoutInflater();
    // Inflated without a parent so setupTabView can configure the tree before it is attached by
    // setContentView below.
    masterLayout = (FrameLayout) factory.inflate(R.layout.main_activity, null);

    setupTabView();

    setContentView(masterLayout);
  }

  /**
   * Reports the start to analytics; onStop reports the matching stop.
   */
  @Override
  protected void onStart() {
    super.onStart();
    GoogleAnalytics.getInstance(this).reportActivityStart(this);
  }

  /**
   * Neither branch runs while the permission alert is shown. On the first resume isGranted is
   * false, so permissions are validated; onGranted then posts onResume, and that second call takes
   * the launch branch.
   */
  @Override
  protected void onResume() {
    super.onResume();

    if (isGranted && !isShowingRuntimePermissionAlert) {
      Log.e(AppUtil.getTag(), "launch");
      launch();
    }
    // Checked after the first branch, but launch never changes isGranted, so at most one branch
    // runs per call.
    if (!isGranted && !isShowingRuntimePermissionAlert) {
      Log.e(AppUtil.getTag(), "validatePermissions");
      validatePermissions();
    }
  }

  /**
   * Undoes onGranted's setup only when the permission flow completed, because the receivers are
   * registered only there. Clearing isGranted makes the next resume run the permission check and
   * onGranted again, which registers the receivers anew.
   */
  @Override
  protected void onPause() {
    if (isGranted) {
      CoreLocationManager.getInstance().stop();
      CoreMotionManager.getInstance().stop();
      startSignificantLocationChangeService();
      // The boot view is shown again so a returning user sees the boot screen until launch and
      // boot hide it.
      FrameLayout bootView = (FrameLayout) masterLayout.findViewById(R.id.boot_view);
      bootView.setVisibility(View.VISIBLE);
      if (null != screenStatusReceiver) {
        unregisterReceiver(screenStatusReceiver);
      }
      if (null != updateBroadcastReceiver) {
        unregisterReceiver(updateBroadcastReceiver);
      }
      if (null != connectivityActionReceiver) {
        unregisterReceiver(connectivityActionReceiver);
      }
    }
    // Because this is reset on every pause, each resume repeats the whole onGranted sequence,
    // including the legacy database check and push token enrollment.
    isGranted = false;
    isShowingRuntimePermissionAlert = false;
    // Both the activity's and the application's pending push intents are dropped, so a
    // notification is handled on the boot that follows it and not again.
    setGcmIntent(null);
    AnalyticsApplication.getInstance().setJccGCMIntent(null);
    super.onPause();
  }

  @Override
  protected void onStop() {
    GoogleAnalytics.getInstance(this).reportActivityStop(this);
    super.onStop();
  }

  /**
   * Unbinds only when the permission flow had completed and the last bind in
   * startSignificantLocationChangeService succeeded.
   */
  public void onDestroy() {
    if (isGranted) {
      if (null != significantLocationChangeServiceConnection
          && isSignificantLocationChangeServiceBound) {
        unbindService(significantLocationChangeServiceConnection);
      }
    }
    isGranted = false;
    isShowingRuntimePermissionAlert = false;
    super.onDestroy();
  }

  /**
   * Order: hide the keyboard, then close an open modal if there is one. Otherwise pop the shown
   * tab's container, and offer the finish dialog when nothing was left to pop.
   */
  @Override
  public void onBackPressed() {
    // Cleared on each back press. presentFinishDialog sets it when it shows the dialog, and both
    // dialog buttons clear it.
    isFinishDialogPresenting = false;

    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(masterLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    FragmentTabHost tabHost = (FragmentTabHost) masterLayout.findViewById(R.id.tabhost);

    // hideModal returns true when a modal fragment existed and was removed or cancelled; the back
    // press then ends there.
    if (!hideModal()) {
      String currentTabTag = tabHost.getCurrentTabTag();
      // A current tag outside tab_1 to tab_5 means no tab container is shown. The sensors are then
      // stopped, the activity finishes, and the background service may start.
      if (null != currentTabTag &&
          !currentTabTag.equals("tab_1") &&
          !currentTabTag.equals("tab_2") &&
          !currentTabTag.equals("tab_3") &&
          !currentTabTag.equals("tab_4") &&
          !currentTabTag.equals("tab_5")) {
        CoreLocationManager.getInstance().stop();
        CoreMotionManager.getInstance().stop();
        finish();
        startSignificantLocationChangeService();
      }

      // FragmentTabHost registers each tab's fragment under its tab tag. Every tab here holds a
      // BaseContainerFragment, whose popFragment reports whether a page was popped.
      boolean isPopFragment = ((BaseContainerFragment) getSupportFragmentManager()
          .findFragmentByTag(currentTabTag)).popFragment();
      if (!isPopFragment) {
        presentFinishDialog();
      }
    }
  }

  /**
   * Called when the user leaves by their own action, such as pressing Home. It only stops the
   * sensors; onPause, which follows, starts the background service.
   */
  @Override
  public void onUserLeaveHint() {
    if (isGranted) {
      CoreLocationManager.getInstance().stop();
      CoreMotionManager.getInstance().stop();
    }
  }

  /**
   * Shows nothing if a dialog is already flagged or if the top task's top activity belongs to
   * another package. Yes stops the sensors, finishes and may start the background service; No only
   * clears the flag.
   */
  private void presentFinishDialog() {
    if (!isFinishDialogPresenting) {
      ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
      // getRunningTasks(1) returns the top task first, so get(0) is the task in front of the user.
      if (activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().equals(getApplicationContext().getPackageName())) {
        isFinishDialogPresenting = true;
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.app_finish_dialog_title));
        alertDialogBuilder
            .setMessage(getString(R.string.app_finish_dialog_body))
            .setPositiveButton(getString(R.string.app_finish_yes), (dialog, which) -> {
              isFinishDialogPresenting = false;
              CoreLocationManager.getInstance().stop();
              CoreMotionManager.getInstance().stop();
              finish();
              startSignificantLocationChangeService();
            })
            .setNegativeButton(getString(R.string.app_finish_no), (dialog, which) -> isFinishDialogPresenting = false)
            .setCancelable(true);

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
      }
    }
  }

  /** Validate permission */
  private void validatePermissions() {
    // Check runtime permissions
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Runtime permissions exist from API 23. Below that, install-time grants apply, so the flow
      // goes straight to onGranted.
      requestPermissions();
    } else {
      onGranted();
    }
  }

  /** Request runtime permissions */
  @TargetApi(Build.VERSION_CODES.M)
  private void requestPermissions() {
    // Six permissions are checked. Only the ones not yet granted are requested below.
    String[] permissions = {
        Manifest.permission.CAMERA,
        Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // Filters out granted permissions and collects the rest. toBlocking().single() returns the
    // list synchronously because the source is a finite in-memory array. For example, with camera
    // and phone state already granted, the list holds the other four.
    List<String> requestPermissionsList =
        Observable.from(permissions)
            .filter(p -> {
              return (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED);
            })
            .toList()
            .toBlocking()
            .single();

    // An empty list means every permission is already granted, so no request dialog is shown.
    if (requestPermissionsList.size() > 0) {
      String[] requestPermissions = new String[requestPermissionsList.size()];
      requestPermissionsList.toArray(requestPermissions);

      // The subscriber receives granted as true only when all requested permissions were granted.
      // Any other result shows the blocking alert, and an exception thrown in either path is
      // logged.
      RxPermissions
          .getInstance(this)
          .request(requestPermissions)
          .subscribe(granted -> {
            try {
              if (granted) {
                onGranted();
              } else {
                Log.e(AppUtil.getTag(), "Not all permission granted.");
                presentRuntimePermissionAlert();
              }
            } catch (Exception e) {
              Log.e(AppUtil.getTag(), "Exception occured.", e);
            }
          });
    } else {
      onGranted();
    }
  }

  /**
   * Sets the flag first so onResume neither launches nor re-requests while the alert is on screen.
   * The overlay is added to the window content frame above the app layout, and its button removes
   * it and finishes the activity.
   */
  private void presentRuntimePermissionAlert() {
    isShowingRuntimePermissionAlert = true;
    alert = (LinearLayout) getLayoutInflater().inflate(R.layout.runtime_permission_alert, null);

    Button cancelButton = (Button)alert.findViewById(R.id.ok_button);

    cancelButton.setOnClickListener(view -> {
      hideAlert();
      finish();
    });

    // android.R.id.content is the window's content frame, the parent that setContentView placed
    // masterLayout in.
    final FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);

    if (layout != null) {
      layout.addView(alert);
    }
  }

  private void hideAlert() {
    if (null != alert) {
      final FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
      if (layout != null) {
        layout.removeView(alert);
      }
      alert = null;
    }
  }

  /**
   * Entry point after permissions are confirmed. It sets isGranted, which onPause and onDestroy
   * use to decide what to undo, then prepares receivers, cookies, connectivity state, data
   * migration, sensors and push registration before posting onResume to launch.
   */
  private void onGranted() {
    isGranted = true;

    ErrorReport.setup(this);

    ErrorReport.bugreport(this);

    // Registered here and unregistered in onPause under isGranted, so each registration pairs with
    // one unregister.
    registerReceiver(screenStatusReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    IntentFilter packageReplacedFilter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
    // PACKAGE_REPLACED intents carry a package: URI. A filter without this data scheme would never
    // match them.
    packageReplacedFilter.addDataScheme("package");
    registerReceiver(updateBroadcastReceiver, packageReplacedFilter);
    registerReceiver(connectivityActionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    cookieManager = new CookieManager();
    // ACCEPT_ALL stores cookies from every host. setDefault makes this manager apply to every
    // URLConnection in the process.
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    CookieHandler.setDefault(cookieManager);

    final ConnectivityManager connectiveManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo networkInfo = connectiveManager.getActiveNetworkInfo();
    // The initial state is read synchronously so presentTab can use it before the connectivity
    // receiver first fires.
    isNetworkConnected = networkInfo != null && networkInfo.isConnected();

    // The cast requires the application class to be AnalyticsApplication; any other application
    // class throws ClassCastException here.
    AppConfig.getInstance().setAnalyticsApplication((AnalyticsApplication) getApplication());

    ReverseGeocoder.getInstance();

    Uri uri;
    Intent intent = getIntent();
    // For a VIEW intent, the "code" query parameter is kept as a group code and used later in
    // boot(), once: the link is dropped from the intent. An exception from parsing it is only logged.
    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
      uri = getIntent().getData();
      if (uri != null) {
        try {
          receivedGroupCode = uri.getQueryParameter("code");
          intent.setData(null);
        } catch (Exception e) {
          Log.e(AppUtil.getTag(), "Exception occured.", e);
        }
      }
    }

    // Same rule as onNewIntent, and skipped when onNewIntent already stored an intent.
    final String type = intent.getStringExtra("type");
    if (null == gcmIntent && type != null && type.equals(getString(R.string.gcm_value_for_type)) && AnalyticsApplication.getInstance().getJccGCMIntent() == null) {
      gcmIntent = intent;
    }

    // Do some migration
    try {
      // A failure here is logged and startup continues.
      UserDefaults.getInstance().migrate();
    } catch (Exception e) {
      Log.e(AppUtil.getTag(), "Exception occured.", e);
    }

    // Migrate to the encrypted db
    migrateDatabaseToEncrypted();

    // Initializes the maps library before any map or factory class is used.
    MapsInitializer.initialize(getApplicationContext());

    // Prepare location managers
    CoreMotionManager.getInstance().prepare(this);
    // Both managers are prepared before start. Only the location manager is started here; the
    // motion manager is left prepared.
    CoreLocationManager.getInstance().prepare(this);

    // Start real-time monitoring
    CoreLocationManager.getInstance().start();

    // Prepare google cloud messaging
    gcm = GoogleCloudMessaging.getInstance(this);

    // Register google cloud messaging if not already registered
    String localDeviceToken = UserDefaults.getInstance().getDeviceToken();
    // With no stored token, registration runs in the background and enrolls the token there. With
    // a stored token, it is enrolled now using the current location, else the possibly stale one,
    // else not at all.
    if (localDeviceToken == null) {
      gcmRegisterInBackground();
    } else {
      LogFileWriter.getInstance().putString(AppUtil.getTag(), "Device token is " + localDeviceToken);
      if (CoreLocationManager.getInstance().getLocation() != null) {
        SignificantLocationChangeService.enrollDeviceToken(CoreLocationManager.getInstance().getLocation());
      } else {
        if (CoreLocationManager.getInstance().getPossiblyStaleLocation() != null) {
          SignificantLocationChangeService.enrollDeviceToken(CoreLocationManager.getInstance().getPossiblyStaleLocation());
        }
      }
    }

    // Posted rather than called so onResume runs again after onGranted returns; isGranted is now
    // true, so that call launches.
    handler.post(() -> onResume());
  }

  /**
   * Resets both flags and starts a timer that, after BOOT_DURATION, marks the timeout and calls
   * boot on the main thread. Probing starts at index 0 unless a hostname is already known. Because
   * boot needs the timeout, the boot screen stays up for at least BOOT_DURATION.
   */
  private void launch() {
    isTimeoutHostname = false;
    isDetectingHostname = false;

    // Hostname detecting timer
    Timer hostnameTimer = new Timer();
    hostnameTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        handler.post(() -> {
          Log.e(AppUtil.getTag(), "Timeout !");

          isTimeoutHostname = true;
          // If a probe is still running, this call does nothing. The probe's own boot call after
          // it finishes then proceeds, because the timeout flag is already set.
          boot(AfterHostnameDetectingMode.Reboot);
        });
      }
    }, AppConfig.BOOT_DURATION);

    // Skip if hostname is already set by the network connectivity changed receiver
    if (AppConfig.getInstance().getHostname() == null) {
      // With a hostname already set, no probe runs, and the timer's Reboot call is the only boot.
      setupHostname(0, AfterHostnameDetectingMode.Reboot);
    }
  }

  /**
   * Reboot fades the boot view out and starts the first tab's container when the fade ends.
   * NotReboot hides the boot view at once and is used when connectivity returns.
   */
  enum AfterHostnameDetectingMode {
    NotReboot,
    Reboot
  }

  /**
   * Boot up the application and move to the top page.
   */
  final void boot(AfterHostnameDetectingMode mode) {
    Log.e(AppUtil.getTag(), "" + AppConfig.getInstance().getHostname());
    Log.e(AppUtil.getTag(), "isDetectingHostname:" + (isDetectingHostname ? "YES" : "NO"));
    Log.e(AppUtil.getTag(), "isTimeoutHostname:" + (isTimeoutHostname ? "YES" : "NO"));

    // Say the timer fires after 3 s. If a probe succeeds at 1 s, its boot returns early because
    // the timeout flag is false, and the timer's boot at 3 s proceeds. If the probe ends at 5 s,
    // the timer's boot is skipped while detecting, and the probe's boot at 5 s proceeds.
    if (!isDetectingHostname && isTimeoutHostname) {
      hideIndicator();
      FrameLayout bootView = (FrameLayout) masterLayout.findViewById(R.id.boot_view);

      if (mode == AfterHostnameDetectingMode.Reboot) {
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
          public void onAnimationStart(Animation animation) {
          }

          public void onAnimationEnd(Animation animation) {
            bootView.setVisibility(View.GONE);

            // TAB_TAG_PREFIX + 1 is "tab_1", which setupTabView binds to JCCContainerFragment.
            // start is called only after the fade has finished.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAG_PREFIX + 1);
            if (null != fragment && fragment instanceof JCCContainerFragment) {
              ((JCCContainerFragment) fragment).start();
            }

            ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView)masterLayout.findViewById(R.id.activity_indicator_view);
            activityIndicatorView.stop();
          }

          public void onAnimationRepeat(Animation animation) {
          }
        };

        ViewAnimation.transitionCrossDissolveOut(this, bootView, animationListener);
      } else {
        bootView.setVisibility(View.GONE);
        ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView)masterLayout.findViewById(R.id.activity_indicator_view);
        activityIndicatorView.stop();
      }

      // A group code from a VIEW link opens the safety modal. presentSafetyEnroll clears the code,
      // so this happens only once per link.
      if (receivedGroupCode != null) {
        presentSafetyEnroll(false, null, null);
      }

      disposeNotification();

      // Presented on every boot call that passes the check above, after the notification is
      // handled.
      presentJCCMigrationInfo();
    }
  }

  /** Detect an available hostname, trying candidates from the given index */
  private void setupHostname(int index, AfterHostnameDetectingMode mode) {
    if (!isDetectingHostname) {
      presentIndicator();

      // Set before the thread starts, so another call, for example from the connectivity handler,
      // is ignored until this probe posts its result.
      isDetectingHostname = true;
      Log.e(AppUtil.getTag(), "Index:" + index + ", Hostname size:" + AppConfig.HOSTNAMES.size());
      if (index >= AppConfig.HOSTNAMES.size()) {
        Log.e(AppUtil.getTag(), "No candidate !");

        // Cleared so the boot call below can pass its check.
        isDetectingHostname = false;
        TextView networkStatusView = (TextView) masterLayout.findViewById(R.id.network_status_view);
        networkStatusView.setText(getString(R.string.app_no_host));
        networkStatusView.setVisibility(View.VISIBLE);

        boot(mode);
      } else {
        final String hostname = AppConfig.HOSTNAMES.get(index);
        (new Thread(() -> {
          // Port 443 is appended to the probe URL. The connect and read timeouts are each 5000 ms,
          // so one candidate can wait up to about 5 s in each stage.
          int port = 443;

          int limit = 5000;
          try {
            String URLString = URLStringFactory.URLStringForHostnameDetecting(hostname) + ":" + port;

            Log.e(AppUtil.getTag(), URLString);

            URL URL1 = new URL(URLString);
            HttpsURLConnection httpURLConnection = (HttpsURLConnection) URL1.openConnection();
            if (AppConfig.DEBUG) {
              httpURLConnection.setHostnameVerifier((hostname1, sslSession) -> true);

              KeyManager[] keyManagers = null;
              TrustManager[] transManagers = new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] cert, String string) throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate[] cert, String string) throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                  return new X509Certificate[]{};
                }
              }};

              SSLContext sslcontext = SSLContext.getInstance("SSL");
              sslcontext.init(keyManagers, transManagers, new SecureRandom());

              httpURLConnection.setSSLSocketFactory(sslcontext.getSocketFactory());
            }
            httpURLConnection.setReadTimeout(limit);
            httpURLConnection.setConnectTimeout(limit);
            httpURLConnection.connect();
            // Codes of 400 or more count as failure and move to the next index, for example 503.
            // Any code below 400, such as 200, accepts the host.
            if (httpURLConnection.getResponseCode() >= 400) {
              Log.e(AppUtil.getTag(), "Response code is >= 400. Retry !");

              httpURLConnection.disconnect();
              // The retry is posted to the main thread, so the flag change and the next probe
              // happen there one after another.
              handler.post(() -> {
                isDetectingHostname = false;
                setupHostname(index + 1, mode);
              });
            } else {
              httpURLConnection.disconnect();
              // The hostname is stored on this worker thread; the flag is cleared on the main
              // thread right before boot(), so a timeout boot() in between does not boot twice.
              AppConfig.getInstance().setHostname(hostname);
              handler.post(() -> {
                isDetectingHostname = false;
                boot(mode);
              });
            }
          } catch (Exception e) {
            // Timeouts, TLS failures and unknown hosts land here and move to the next candidate
            // like an error response.
            Log.e(AppUtil.getTag(), "Exception occured.", e);

            handler.post(() -> {
              isDetectingHostname = false;
              setupHostname(index + 1, mode);
            });
          }
        })).start();
      }
    }
  }

  /**
   * Sizes the bar from the screen height. For a height of 1920 px, the host is 1920 / 12 = 160 px
   * and each tab widget is 1920 / 11 = 174 px after integer division. Touch listeners on the
   * widgets detect repeated taps.
   */
  public void setupTabView() {
    // Tab bar height
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    int dy = metrics.heightPixels;
    int tabHostHeight = dy / 12;
    int tabWidgetHeight = dy / 11;

    tabHost = (FragmentTabHost) masterLayout.findViewById(R.id.tabhost);
    tabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);

    // remove tabs
    if (tabHost.getChildCount() > 0) {
      // Clears earlier tabs when the host already has children, so calling this again does not add
      // a second set.
      tabHost.clearAllTabs();
    }

    // Icon background
    tabHost.setBackgroundResource(R.drawable.tab_background);
    // Setup tab bar.
    tabHost.addTab(tabHost.newTabSpec("tab_1").setIndicator("", getResources().getDrawable(R.drawable.tab_area)), JCCContainerFragment.class, null);
    // Tab tags tab_1 to tab_5 are also the fragment tags of the containers. Other methods find
    // containers by these tags, and tab_2 is the Commons container that disposeNotification uses.
    tabHost.addTab(tabHost.newTabSpec("tab_2").setIndicator("", getResources().getDrawable(R.drawable.tab_bousai)), CommonsContainerFragment.class, null);
    tabHost.addTab(tabHost.newTabSpec("tab_3").setIndicator("", getResources().getDrawable(R.drawable.tab_home)), HomeContainerFragment.class, null);
    tabHost.addTab(tabHost.newTabSpec("tab_4").setIndicator("", getResources().getDrawable(R.drawable.tab_list)), GeographyContainerFragment.class, null);
    tabHost.addTab(tabHost.newTabSpec("tab_5").setIndicator("", getResources().getDrawable(R.drawable.tab_twitter)), JCCTwitterContainerFragment.class, null);

    tabHost.getTabWidget().setStripEnabled(false);
    tabHost.getTabWidget().setDividerDrawable(null);
    tabHost.getLayoutParams().height = tabHostHeight;

    // Ajust tab height.
    // Todo: use layoutParam attribute in xml instead of programatically.
    for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
      tabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.transparent));
      tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = tabWidgetHeight;
      // Each widget gets the tag "tab_" + (i + 1), matching the spec tag at the same index, so
      // popTabFragmentsToFirst can compare it with selectedTabTag.
      tabHost.getTabWidget().getChildAt(i).setTag(TAB_TAG_PREFIX + (i + 1));
      tabHost.getTabWidget().getChildAt(i).setOnTouchListener((view, motionEvent) -> {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          // The touch listener runs before the widget handles the click that switches tabs. When a
          // different tab is tapped, selectedTabTag still holds the old tab, so only a tap on the
          // shown tab pops its pages.
          popTabFragmentsToFirst(view);
        }
        // Returning false leaves the event to the widget, so normal tab switching still happens.
        return false;
      });
    }

    tabHost.setOnTabChangedListener(tabTag -> {
      selectedTabTag = tabTag;
    });
  }

  /** Pop tab fragment to first instance */
  private void popTabFragmentsToFirst(View view) {
    // The flag is true when tab_2 is touched while switching to it, and false for other tabs. A
    // repeated tap on the shown tab clears it again and pops its container back to the first page.
    String touchedTabTag = (String) view.getTag();
    canFetchCommonsIndex = (null != touchedTabTag && touchedTabTag.equals(TAB_TAG_PREFIX + 2));
    if (null != selectedTabTag
        && selectedTabTag.equals(touchedTabTag)
        && null != getSupportFragmentManager()
        && getSupportFragmentManager().findFragmentByTag(touchedTabTag) != null
        && getSupportFragmentManager().findFragmentByTag(touchedTabTag) instanceof BaseContainerFragment) {
      // Touching the already selected tab pops its fragments, so the commons index is not fetched here.
      canFetchCommonsIndex = false;
      ((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(touchedTabTag)).popAllFragment();
    }
  }

  /** Present tab bar */
  public void presentTab() {
    // The network label is shown only when disconnected. It keeps the text it was last given,
    // either offline or no host.
    tabHost.setVisibility(View.VISIBLE);

    if (!isNetworkConnected) {
      TextView networkStatusView = (TextView) masterLayout.findViewById(R.id.network_status_view);
      networkStatusView.setVisibility(View.VISIBLE);
    }
  }

  /** Hide tab bar */
  public void hideTab() {
    // The network label is hidden along with the bar, so it does not stay over full-screen
    // content.
    tabHost.setVisibility(View.GONE);

    // Hide network text
    TextView networkStatusView = (TextView) masterLayout.findViewById(R.id.network_status_view);
    if (networkStatusView.getVisibility() == View.VISIBLE) {
      networkStatusView.setVisibility(View.GONE);
    }
  }

  /** Show activity indicator */
  private void presentIndicator() {
    // The indicator is looked up inside the boot view. Both the layout and the indicator are
    // null-checked, so calls before inflation do nothing.
    if (null != masterLayout) {
      FrameLayout bootView = (FrameLayout) masterLayout.findViewById(R.id.boot_view);
      ActivityIndicatorView view = (ActivityIndicatorView) bootView.findViewById(R.id.activity_indicator_view);
      if (null != view) {
        view.start();
      }
    }
  }

  /** Hide activity indicator */
  private void hideIndicator() {
    if (null != masterLayout) {
      FrameLayout bootView = (FrameLayout) masterLayout.findViewById(R.id.boot_view);
      ActivityIndicatorView view = (ActivityIndicatorView) bootView.findViewById(R.id.activity_indicator_view);
      if (null != view) {
        view.stop();
      }
    }
  }

  //noinspection deprecation
  private void setSoftInputMode(int softInputMode) {
    // An open modal is first closed through the back-press path, so a new modal does not stack on
    // it. The soft input mode is then applied to the window.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(MODAL_TAG);
    if (null != fragment) {
      AppConfig.getInstance().getMainActivity().onBackPressed();
    }

    getWindow().setSoftInputMode(softInputMode);
  }

  /**
   * Added over the window content with MODAL_TAG, which hideModal, setSoftInputMode and
   * isFeedHolding look up. commitAllowingStateLoss avoids an exception after state is saved, at
   * the cost of losing the change if the activity is recreated.
   */
  private void presentFragmentAsModal(Fragment fragment) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.add(android.R.id.content, fragment, MODAL_TAG);
    fragmentTransaction.commitAllowingStateLoss();
  }

  /**
   * Returns false only when no modal exists. A preference modal is closed through its own cancel;
   * any other modal is removed, and soft input resizing is turned off again.
   */
  public boolean hideModal() {
    boolean isExecuted = true;
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(MODAL_TAG);
    if (null != fragment) {
      if (fragment instanceof PreferenceHomeFragment) {
        PreferenceHomeFragment preferenceHomeFragment = (PreferenceHomeFragment) fragment;
        preferenceHomeFragment.cancel();
      } else {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
      }
    } else {
      isExecuted = false;
    }

    return isExecuted;
  }

  /** Present web modal */
  public void presentModalWeb(String URLString, String title) {
    // BrowserFragment receives the URL, the title and the back button label through these bundle
    // keys.
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    Bundle bundle = new Bundle();
    bundle.putString("url_string", URLString);
    bundle.putString("navigation_title_text", title);
    bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));

    BrowserFragment fragment = new BrowserFragment();
    fragment.setArguments(bundle);
    presentFragmentAsModal(fragment);
  }

  /** Present preference home */
  public void presentPreferenceHome(final OnModalCloseListener modalCloseListener) {
    // -1 marks an unset home coordinate. Only when both latitude and longitude are set is lat_lng
    // passed; with latitude 35.0 and longitude -1, the fragment gets no arguments.
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    PreferenceHomeFragment fragment = new PreferenceHomeFragment();
    if (!(UserDefaults.getInstance().getHomeLatitude() == -1
        || UserDefaults.getInstance().getHomeLongitude() == -1)) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("lat_lng", new LatLng(UserDefaults.getInstance().getHomeLatitude(), UserDefaults.getInstance().getHomeLongitude()));
      fragment.setArguments(bundle);
    }

    // The listener is wrapped so a null modalCloseListener is allowed.
    fragment.setCloseListener(() -> {
      if (null != modalCloseListener) {
        modalCloseListener.onModalClose();
      }
    });
    presentFragmentAsModal(fragment);
  }

  /** Present safety search modal */
  public void presentSafetySearch() {
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    Fragment fragment;
    fragment = new SafetySearchFragment();
    presentFragmentAsModal(fragment);
  }

  /**
   * Present safety edit with the given section and place.
   * Callback this method after safety enroll or edit finished.
   */
  public void presentSafetyEnroll(String sectionStringOrNull, Place placeOrNull) {
    // Always opens SafetyEditFragment with the callback flag set. Section and place are added only
    // when they are non-null.
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    Bundle bundle = new Bundle();
    bundle.putBoolean("will_callback_present_safety_enroll", true);
    if (null != sectionStringOrNull) {
      bundle.putString("section_string", sectionStringOrNull);
    }
    if (null != placeOrNull) {
      bundle.putParcelable("place", placeOrNull);
    }
    Fragment fragment = new SafetyEditFragment();
    fragment.setArguments(bundle);
    presentFragmentAsModal(fragment);
  }

  /** Present safety edit directly with elements in the db. **/
  public void presentSafetyEdit() {
    // Opens SafetyEditFragment with the callback flag cleared and no section or place.
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    Bundle bundle = new Bundle();
    bundle.putBoolean("will_callback_present_safety_enroll", false);

    Fragment fragment = new SafetyEditFragment();
    fragment.setArguments(bundle);
    presentFragmentAsModal(fragment);
  }

  /** Present safety enroll or edit after the safety enroll or edit finished.**/
  public void presentSafetyEnroll(boolean willCallbackThisMethod,
      String sectionStringOrNull, Place placeOrNull) {
    AppUtil.gaiSend(this, "安否登録");

    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    Bundle bundle = new Bundle();
    bundle.putBoolean("will_callback_present_safety_enroll", willCallbackThisMethod);
    if (null != sectionStringOrNull) {
      bundle.putString("section_string", sectionStringOrNull);
    }
    if (null != placeOrNull) {
      bundle.putParcelable("place", placeOrNull);
    }

    // A group code from a link takes precedence: the edit fragment receives it, and it is cleared
    // so only the first call after the link uses it.
    if (receivedGroupCode != null) {
      bundle.putString("received_group_code", receivedGroupCode);

      SafetyEditFragment fragment = new SafetyEditFragment();
      fragment.setArguments(bundle);
      presentFragmentAsModal(fragment);

      receivedGroupCode = null;
    } else {
      Fragment fragment = new SafetyEditFragment();
      fragment.setArguments(bundle);
      // Without a group code, the enroll fragment is used when both family and given names are
      // stored, otherwise the edit fragment. The bundle is applied to whichever is chosen.
      if (UserDefaults.getInstance().getSafetyFamilyName() != null && UserDefaults.getInstance().getSafetyGivenName() != null) {
        fragment = new SafetyEnrollFragment();
      } else {
        fragment = new SafetyEditFragment();
      }
      fragment.setArguments(bundle);
      presentFragmentAsModal(fragment);
    }
  }

  /** Present volcano level description */
  public void presentVolcanoLegend(String assetName) {
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    Bundle bundle = new Bundle();
    bundle.putString("asset_url", "file:///android_asset/" + assetName);

    Fragment fragment;
    fragment = new VolcanoLegendFragment();
    fragment.setArguments(bundle);
    presentFragmentAsModal(fragment);
  }

  /**
   * Presented as a modal on each boot call that passes its check. The URL comes from
   * AppUtil.i18nAssetURL applied to the invite page asset.
   */
  public void presentJCCMigrationInfo() {
    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    Bundle bundle = new Bundle();
    String URLString = AppUtil.i18nAssetURL("file:///android_asset/invite.html", this);

    bundle.putString("url_string", URLString);
    JCCMigrationInfoFragment fragment = new JCCMigrationInfoFragment();
    fragment.setArguments(bundle);
    presentFragmentAsModal(fragment);
  }

  /** Is Significant Location Change service bound */
  private boolean isSignificantLocationChangeServiceBound = false;
  /** Connect to SignificantLocationChangeService */
  private ServiceConnection significantLocationChangeServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // This is called when the connection with the service has been
      // established, giving us the service object we can use to
      // interact with the service.  Because we have bound to a explicit
      // service that we know is running in our own process, we can
      // cast its IBinder to a concrete class and directly access it.
      significantLocationChangeService = ((SignificantLocationChangeService.SignificantLocationChangeServiceBinder) service).getService();
      // Each bind that connects calls schedule on the service, including the second bind in
      // startSignificantLocationChangeService.
      significantLocationChangeService.schedule();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // This is called when the connection with the service has been
      // unexpectedly disconnected -- that is, its process crashed.
      // Because it is running in our same process, we should never
      // see this happen.
      significantLocationChangeService = null;
    }
  };

  /** Start Significant Location Change service */
  public void startSignificantLocationChangeService() {
    // Runs only when the service is not already running and monitoring is enabled in settings.
    // startService keeps the service alive after unbinding. If the first bind succeeds, it is
    // undone and repeated, and the flag ends holding the result of the last bind.
    if (!isSignificantLocationChangeServiceRunning() && UserDefaults.getInstance().getUseSignificantLocationChangeMonitoring()) {
      Intent intent = new Intent(this, SignificantLocationChangeService.class);
      startService(intent);
      isSignificantLocationChangeServiceBound = bindService(intent, significantLocationChangeServiceConnection, BIND_AUTO_CREATE);
      if (isSignificantLocationChangeServiceBound) {
        unbindService(significantLocationChangeServiceConnection);
        isSignificantLocationChangeServiceBound = bindService(intent, significantLocationChangeServiceConnection, BIND_AUTO_CREATE);
      }
    }
  }

  /** Stop SignificantLocationChangeService */
  public void stopService() {
    // This no-argument method calls the framework's stopService(Intent) overload at its end.
    // Unbinding happens first when the flag says a bind succeeded.
    Intent intent = new Intent(this, SignificantLocationChangeService.class);
    if (isSignificantLocationChangeServiceBound) {
      unbindService(significantLocationChangeServiceConnection);
    }
    stopService(intent);
  }

  /** Is SignificantLocationChangeService running */
  public boolean isSignificantLocationChangeServiceRunning() {
    // Matches running services by the service class name and stops at the first match.
    boolean running = false;
    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (SignificantLocationChangeService.class.getName().equals(service.service.getClassName())) {
        running = true;
        break;
      }
    }
    return running;
  }

  /** Receive group code */
  private String receivedGroupCode;

  /** Register device token in background */
  private void gcmRegisterInBackground() {
    // register blocks on the network, so it runs in an AsyncTask. Its result is stored and then
    // enrolled with the current or possibly stale location. If register throws, nothing is stored,
    // so the next onGranted tries again; the returned token is not used afterwards.
    new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        String deviceToken = "";
        try {
          if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
          }
          deviceToken = gcm.register(getString(R.string.app_google_api_project_number));
          UserDefaults.getInstance().setDeviceToken(deviceToken);
          LogFileWriter.getInstance().putString(AppUtil.getTag(), "Device token is " + (deviceToken == null ? "null" : deviceToken));
          if (CoreLocationManager.getInstance().getLocation() != null) {
            SignificantLocationChangeService.enrollDeviceToken(CoreLocationManager.getInstance().getLocation());
          } else {
            if (CoreLocationManager.getInstance().getPossiblyStaleLocation() != null) {
              SignificantLocationChangeService.enrollDeviceToken(CoreLocationManager.getInstance().getPossiblyStaleLocation());
            }
          }
        } catch (Exception e) {
          Log.e(AppUtil.getTag(), "Exception occured.", e);
        }

        return deviceToken;
      }

      @Override
      protected void onPostExecute(String msg) {
      }
    }.execute(null, null, null);
  }

  /**
   * Dispose notification from the push notification intent.
   * If the intent has an id, switch to tab index 1 and let its CommonsFragment present the detail for that id.
   * Otherwise switch to the first tab.
   */
  private void disposeNotification() {
    // Runs only when a push intent is pending and the tab bar exists. A non-empty "id" extra
    // selects tab index 1 (tab_2); an intent without one returns to the first tab.
    if (gcmIntent != null && tabHost != null) {
      if (gcmIntent.getStringExtra("id") != null && gcmIntent.getStringExtra("id").length() != 0) {
        tabHost.setCurrentTab(1);
        final String currentTabTag = tabHost.getCurrentTabTag();
        if (currentTabTag.equals("tab_2")) {
          // setCurrentTab commits the fragment switch asynchronously, so the container lookup
          // waits 500 ms instead of running at once.
          handler.postDelayed(() -> {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTabTag);
            if (fragment != null && fragment instanceof CommonsContainerFragment) {
              Fragment index = ((CommonsContainerFragment) fragment).getIndexFragment();
              if (index != null && index instanceof CommonsFragment) {
                ((CommonsFragment) index).tryToPresentDetail(gcmIntent.getStringExtra("id"));
              }
            }
          }, 500);
        }
      } else {
        tabHost.setCurrentTab(0);
      }
    }
  }

  public Intent getGcmIntent() {
    return gcmIntent;
  }

  /**
   * onPause passes null here to drop the pending push intent.
   */
  public void setGcmIntent(Intent gcmIntent) {
    this.gcmIntent = gcmIntent;
  }

  /** Network connectivity changed listener */
  boolean isNetworkConnected;
  /**
   * Runs on the main thread. When connected, it hides the label and probes from index 0 in
   * NotReboot mode if no hostname is set. When offline, it clears the hostname so the next
   * reconnect probes again; the offline label appears only while the tabs are visible.
   */
  final void onNetworkConnectionChanged() {
    TextView networkStatusView = (TextView) masterLayout.findViewById(R.id.network_status_view);
    if (isNetworkConnected) {
      Log.e(AppUtil.getTag(), "Network available.");

      networkStatusView.setVisibility(View.GONE);

      // When network available but the hostname is nil, setup hostnames.
      if (null == AppConfig.getInstance().getHostname()) {
        // A later successful probe calls boot in NotReboot mode, which proceeds only if the launch
        // timer has already set the timeout flag.
        setupHostname(0, AfterHostnameDetectingMode.NotReboot);
      }
    } else {
      if (tabHost.getVisibility() == View.VISIBLE) {
        networkStatusView.setText(getString(R.string.app_offline));
        networkStatusView.setVisibility(View.VISIBLE);
      }
      AppConfig.getInstance().setHostname(null);
    }

    if (null != tabHost) {
      // Container fragments are tagged "tab_1".."tab_N", so i starts at 1. The shown tab's
      // container is popped back to its root and then told the new connectivity state; the
      // other tabs' containers are detached, and their stopped screens cannot be popped.
      for (int i = 1; i <= tabHost.getTabWidget().getTabCount(); i++) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAG_PREFIX + i);
        if (null != fragment && fragment instanceof BaseContainerFragment && !fragment.isDetached()) {
          ((BaseContainerFragment) fragment).popAllFragment();
          ((BaseContainerFragment) fragment).sendNetworkConnectivityChangedFlagToFirstFragment(isNetworkConnected);
        }
      }
    }
  }

  public boolean isNetworkConnected() {
    return isNetworkConnected;
  }

  /** The home feed stops rotating while a modal covers the tabs. */
  public boolean isFeedHolding() {
    return getSupportFragmentManager().findFragmentByTag(MODAL_TAG) != null;
  }

  /**
   * Opens the legacy file by name at a fixed version. onCreate and onUpgrade do nothing, so no
   * schema is created or changed.
   */
  private static class OldSQLiteOpenHelper extends SQLiteOpenHelper {

    public OldSQLiteOpenHelper(Context c) {
      super(c, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
  }

  /**
   * Runs only when the legacy file exists. Places are migrated first because the Additional rows
   * use the id map that migratePlace fills. Each table commits in its own transaction, and the
   * file is deleted only after all three return, so an exception leaves it for the next start.
   */
  private void migrateDatabaseToEncrypted() {
    File file = getDatabasePath(DB_NAME);
    if (file != null && file.exists()) {
      OldSQLiteOpenHelper helper = new OldSQLiteOpenHelper(getApplicationContext());
      // Static handle that the three migrate methods read from.
      oldDB = helper.getWritableDatabase();
      // execute migration
      migratePlace();
      migrateGeography();
      migrateAdditional();
      // delete old database
      deleteDatabase(DB_NAME);
    }
  }

  private void migratePlace() {
    String where = null;
    String[] columns = null;
    // All columns are read, oldest id first, and each old id is mapped to the new place id,
    // which the migrated Additional rows refer to. Each row is copied by column name, so extra
    // columns are ignored and missing ones keep their defaults.
    Cursor cursor = oldDB.query("Place", columns, where, null, null, null, "id");
    ActiveAndroid.beginTransaction();
    try {
      // Visits every row; moveToFirst returns false on an empty table, so nothing is saved then.
      for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
        jp.minodex.guide.db.Place place = new jp.minodex.guide.db.Place();
        Long oldId = null;
        String[] colnms= cursor.getColumnNames();
        for ( int i = 0 ; i < colnms.length ; i++ ) {
          try {
            String colnm = colnms[i];

            // Only the id column is matched ignoring case; "ID" or "Id" fills oldId, but a column
            // named "Title" would not fill title.
            if (colnm.equalsIgnoreCase("id")) oldId = cursor.getLong(i);
            if (colnm.equals("identifier")) place.identifier = cursor.getString(i);
            if (colnm.equals("latitude")) place.latitude = cursor.getString(i);
            if (colnm.equals("longitude")) place.longitude = cursor.getString(i);
            if (colnm.equals("altitude")) place.altitude = cursor.getString(i);
            if (colnm.equals("title")) place.title = cursor.getString(i);
            if (colnm.equals("zipCode")) place.zipCode = cursor.getString(i);
            if (colnm.equals("address")) place.address = cursor.getString(i);
            if (colnm.equals("tel")) place.tel = cursor.getString(i);
            if (colnm.equals("facility")) place.facility = cursor.getString(i);
            if (colnm.equals("facilityType")) place.facilityType = cursor.getString(i);
            if (colnm.equals("href")) place.href = cursor.getString(i);
            // Both storm_level and strom_level columns are copied, each into its own field.
            if (colnm.equals("storm_level")) place.storm_level = cursor.getString(i);
            if (colnm.equals("strom_level")) place.strom_level = cursor.getString(i);
            if (colnm.equals("tsunami_level")) place.tsunami_level = cursor.getString(i);
            if (colnm.equals("annotationId")) place.annotationId = cursor.getString(i);
            if (colnm.equals("annotationImage")) place.annotationImage = cursor.getString(i);
            if (colnm.equals("equipment")) place.equipment = cursor.getString(i);

          } catch (SQLiteException e) {
            // A failed column read is logged, and the remaining columns of the row are still
            // copied.
            Log.e(AppUtil.getTag(), "Exception occured.", e);
          }

        }
        place.save();
        // The new id exists only after save. Rows without an id column are saved but left out of
        // the map.
        if (oldId != null) placeIdMap.put(oldId, place.getId());
      }
      // Marking success before endTransaction commits. An exception skips it, so endTransaction
      // rolls the table back.
      ActiveAndroid.setTransactionSuccessful();
    } finally {
      ActiveAndroid.endTransaction();
    }
  }

  private void migrateAdditional() {
    String where = null;
    String[] columns = null;
    // Rows are read newest first, and unknown columns are ignored.
    Cursor cursor = oldDB.query("Additional", columns, where, null, null, null, "id DESC");
    ActiveAndroid.beginTransaction();
    try {
      for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
        Additional additional = new Additional();
        String[] colnms= cursor.getColumnNames();
        for ( int i = 0 ; i < colnms.length ; i++ ) {
          try {
            String colnm = colnms[i];
            if (colnm.equals("title")) {
              additional.title = cursor.getString(i);
            }
            if (colnm.equals("description")) {
              additional.description = cursor.getString(i);
            }
            // The place column holds an old place id, which is translated through placeIdMap; old
            // 7 mapped to new 42 selects the Place with Id 42. An unmapped id leaves place unset,
            // and the row is still saved.
            if (colnm.equals("place") && placeIdMap.containsKey(cursor.getLong(i))) {
              List<jp.minodex.guide.db.Place> places =
                  new Select()
                      .from(jp.minodex.guide.db.Place.class)
                      .where("Id == ?", placeIdMap.get(cursor.getLong(i)))
                      .limit(1)
                      .execute();
              if (places != null && places.size() >= 1) {
                additional.place = places.get(0);
              }
            }

          } catch (SQLiteException e) {
            Log.e(AppUtil.getTag(), "Exception occured.", e);
          }

        }
        additional.save();
      }
      ActiveAndroid.setTransactionSuccessful();
    } finally {
      ActiveAndroid.endTransaction();
    }
  }

  private void migrateGeography() {
    String where = null;
    String[] columns = null;
    // Only URL and result are copied, newest row first, each table row becoming one Geography
    // record.
    Cursor cursor = oldDB.query("Geography", columns, where, null, null, null, "id DESC");
    ActiveAndroid.beginTransaction();
    try {
      for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
        Geography geography = new Geography();
        String[] colnms= cursor.getColumnNames();
        for ( int i = 0 ; i < colnms.length ; i++ ) {
          try {
            String colnm = colnms[i];
            if (colnm.equals("URL")) {
              geography.URL = cursor.getString(i);
            }
            if (colnm.equals("result")) {
              geography.result = cursor.getString(i);
            }

          } catch (SQLiteException e) {
            Log.e(AppUtil.getTag(), "Exception occured.", e);
          }

        }
        geography.save();
      }
      ActiveAndroid.setTransactionSuccessful();
    } finally {
      ActiveAndroid.endTransaction();
    }
  }

}
