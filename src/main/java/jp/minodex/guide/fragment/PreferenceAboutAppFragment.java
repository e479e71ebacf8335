package jp.minodex.guide.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.guide.R;
import jp.minodex.guide.log.ErrorReport;

public class PreferenceAboutAppFragment extends CoreFragment
{
  /**
   * Back-button label passed in through the "navigation_back_text" argument; it stays null when no
   * arguments are given.
   */
  private String navigationBackText;
  /**
   * The overlay currently attached to the activity's content frame, or null when none is shown;
   * hideActionSheet relies on this null state.
   */
  private View actionSheet;
  /**
   * Taps on the version row since the last reset; setupAbout shows the detailed version text only
   * while this is 4 or more.
   */
  private int tapCounter = 0;
  /**
   * Separate tap count on the version row; reaching 8 toggles the stored fluentd log flag.
   */
  private int tapFluentdLogCounter = 0;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  /**
   * フラグメントのビューを生成して返却する
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (getArguments() != null)
    {
      navigationBackText = getArguments().getString("navigation_back_text");
    }

    view = inflater.inflate(R.layout.preference_about_app_fragment, null);
    setupLayout();
    return view;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // The action sheet is attached to the activity rather than to this fragment's view, so it must
    // be removed explicitly or it would stay over other screens.
    hideActionSheet();
  }

  private void setupLayout()
  {
    setupNavigation();
    setupAbout();
  }

  private void setupNavigation()
  {
    // ナビゲーションバーをセットアップする
    LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);

    // 基礎ナビゲーション
    View navigationTitle = navigation.findViewById(R.id.navigation_title);
    navigationTitleText = getString(R.string.preference_value_about_app);
    TextView title = (TextView) navigationTitle.findViewById(R.id.title);
    title.setText(navigationTitleText);

    // 左ナビゲーションボタン（戻るボタン）
    View leftButton = navigation.findViewById(R.id.left_button);
    ImageView image = (ImageView) leftButton.findViewById(R.id.image);
    image.setImageResource(R.drawable.navigation_back_indicator);
    TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
    // Only labels shorter than 6 characters are used, for example a 2-character title; null or
    // longer text falls back to the default back label.
    if (this.navigationBackText != null && this.navigationBackText.length() < 6)
    {
      leftButtonText.setText(navigationBackText);
    }
    else
    {
      leftButtonText.setText(getString(R.string.navigation_back_button_label));
    }
    leftButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Back navigation is delegated to the main activity held by AppConfig.
        AppConfig.getInstance().getMainActivity().onBackPressed();
      }
    });
  }

  /**
   * Configures every row from scratch and re-attaches its listeners, so calling it again on the
   * same view only redraws the rows. The version text it writes depends on tapCounter and the
   * stored flags at the moment of the call.
   */
  private void setupAbout()
  {
    // アプリ名
    LinearLayout aboutAppName = (LinearLayout) view.findViewById(R.id.about_app_name);
    LinearLayout contentViewND0 = (LinearLayout) aboutAppName.findViewById(R.id.content_view);
    contentViewND0.setBackgroundColor(getResources().getColor(R.color.white));
    TextView headerND0 = (TextView) aboutAppName.findViewById(R.id.header);
    headerND0.setText(getString(R.string.preference_about_app_header_app));
    TextView titleND0 = (TextView) aboutAppName.findViewById(R.id.title);
    titleND0.setText(getString(R.string.preference_about_app_title_app_name));
    TextView descriptionND0 = (TextView) aboutAppName.findViewById(R.id.description);
    descriptionND0.setText(getString(R.string.app_long_name));
    ImageView accessoryDisclosureIndicator = (ImageView) aboutAppName.findViewById(R.id.accessory_disclosure_indicator);
    accessoryDisclosureIndicator.setVisibility(View.GONE);
    contentViewND0.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Any tap outside the version row cancels a partly entered tap sequence and redraws the
        // compact version text.
        resetCounter();
      }
    });

    PackageManager packageManager = getActivity().getPackageManager();
    PackageInfo packageInfo;
    try
    {
      // アプリバージョン
      packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
      // If the package lookup above throws, the catch below skips all setup for the version row,
      // including its tap listener.
      LinearLayout aboutAppVersion = (LinearLayout) view.findViewById(R.id.about_app_version);
      LinearLayout contentViewND1 = (LinearLayout) aboutAppVersion.findViewById(R.id.content_view);
      contentViewND1.setBackgroundColor(getResources().getColor(R.color.white));
      TextView headerND1 = (TextView) aboutAppVersion.findViewById(R.id.header);
      headerND1.setVisibility(View.GONE);
      TextView titleND1 = (TextView) aboutAppVersion.findViewById(R.id.title);
      titleND1.setText(getString(R.string.preference_about_app_title_app_version));
      TextView descriptionND1 = (TextView) aboutAppVersion.findViewById(R.id.description);
      descriptionND1.setText(String.format(getString(R.string.preference_about_app_description_app_version_template1), packageInfo.versionName));
      // Color is reset to black on each call, so blue appears only when the fluentd flag is on and
      // details are shown.
      descriptionND1.setTextColor(getResources().getColor(R.color.black));
      if (this.tapCounter >= 4)
      {
        // バージョンコード・ビルド日時・ホスト名・UUID・デバイストークンを表示する
        String buildDateTime = ErrorReport.getBuildDateTime();
        // Fixed placeholder shown when no device token is stored.
        String deviceToken = "なし";
        if (UserDefaults.getInstance().getDeviceToken() != null)
        {
          deviceToken = UserDefaults.getInstance().getDeviceToken();
        }
        // An empty build date selects the template without the date argument, which takes five
        // values instead of six.
        if (buildDateTime.length() > 0)
        {
          descriptionND1.setText(String.format(getString(R.string.preference_about_app_description_app_version_template3), packageInfo.versionName, packageInfo.versionCode, buildDateTime, AppConfig.getInstance().getHostname(), UserDefaults.getInstance().getUUID(), deviceToken));
        }
        else
        {
          descriptionND1.setText(String.format(getString(R.string.preference_about_app_description_app_version_template2), packageInfo.versionName, packageInfo.versionCode, AppConfig.getInstance().getHostname(), UserDefaults.getInstance().getUUID(), deviceToken));
        }
        if (UserDefaults.getInstance().getUseFluentdLog())
        {
          descriptionND1.setTextColor(getResources().getColor(R.color.blue));
        }
      }
      accessoryDisclosureIndicator = (ImageView) aboutAppVersion.findViewById(R.id.accessory_disclosure_indicator);
      accessoryDisclosureIndicator.setVisibility(View.GONE);
      contentViewND1.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          tapCounter++;
          tapFluentdLogCounter++;
          // Trace: taps 1 to 3 only count. On tap 4, setupAbout runs with tapCounter 4, shows the
          // details and then resets that counter to 0. On tap 8, the flag toggles and setupAbout
          // runs with tapCounter again at 4, then runs once more in the block below. Details stay
          // on screen until a later redraw happens with the counter below 4.
          if (tapFluentdLogCounter >= 8)
          {
            UserDefaults.getInstance().setUseFluentdLog(!UserDefaults.getInstance().getUseFluentdLog());
            // The flag is toggled before the redraw so the text color reflects the new value.
            setupAbout();
            tapFluentdLogCounter = 0;
          }
          if (tapCounter >= 4)
          {
            // Redraw happens while tapCounter is still 4, so the detailed text is drawn before the
            // counter is cleared.
            setupAbout();
            tapCounter = 0;
          }
        }
      });
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // 処理なし
    }

    // 著作権
    LinearLayout aboutAppCopyright = (LinearLayout) view.findViewById(R.id.about_app_copyright);
    LinearLayout contentViewND2 = (LinearLayout) aboutAppCopyright.findViewById(R.id.content_view);
    contentViewND2.setBackgroundColor(getResources().getColor(R.color.white));
    TextView headerND2 = (TextView) aboutAppCopyright.findViewById(R.id.header);
    headerND2.setVisibility(View.GONE);
    TextView titleND2 = (TextView) aboutAppCopyright.findViewById(R.id.title);
    titleND2.setText(getString(R.string.preference_about_app_title_app_copyright));
    TextView descriptionND2 = (TextView) aboutAppCopyright.findViewById(R.id.description);
    descriptionND2.setText(getString(R.string.preference_about_app_description_app_copyright));
    accessoryDisclosureIndicator = (ImageView) aboutAppCopyright.findViewById(R.id.accessory_disclosure_indicator);
    accessoryDisclosureIndicator.setVisibility(View.GONE);
    contentViewND2.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        resetCounter();
      }
    });

    // 注意
    LinearLayout aboutAppUserCaution = (LinearLayout) view.findViewById(R.id.about_app_user_caution);
    LinearLayout contentViewNDCaution = (LinearLayout) aboutAppUserCaution.findViewById(R.id.content_view);
    TextView headerNDCaution = (TextView) aboutAppUserCaution.findViewById(R.id.header);
    headerNDCaution.setText(getString(R.string.preference_about_app_header_caution));
    TextView titleNDCaution = (TextView) aboutAppUserCaution.findViewById(R.id.title);
    titleNDCaution.setVisibility(View.GONE);
    TextView descriptionNDCaution = (TextView) aboutAppUserCaution.findViewById(R.id.description);
    descriptionNDCaution.setText(getString(R.string.preference_about_app_description_caution_caution));
    // The caution row gets no background color here, unlike the rows above.
    contentViewNDCaution.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        presentPrivacy();
        resetCounter();
      }
    });

    // 注意：位置情報
    LinearLayout aboutAppLocation = (LinearLayout) view.findViewById(R.id.about_app_location);
    LinearLayout contentViewLocation = (LinearLayout) aboutAppLocation.findViewById(R.id.content_view);
    TextView headerLocation = (TextView) aboutAppLocation.findViewById(R.id.header);
    headerLocation.setVisibility(View.GONE);
    TextView titleLocation = (TextView) aboutAppLocation.findViewById(R.id.title);
    titleLocation.setVisibility(View.GONE);
    TextView descriptionLocation = (TextView) aboutAppLocation.findViewById(R.id.description);
    descriptionLocation.setText(getString(R.string.preference_about_app_description_caution_location));
    contentViewLocation.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        presentCautionLocation();
        resetCounter();
      }
    });

  }

  /**
   * Clears both counters before redrawing, so setupAbout draws the short version text and any
   * partial tap sequence starts over.
   */
  private void resetCounter()
  {
    this.tapCounter = 0;
    this.tapFluentdLogCounter = 0;
    setupAbout();
  }

  /**
   * Does nothing when AppConfig has no hostname, so no browser screen opens.
   */
  private void presentPrivacy()
  {
    BaseContainerFragment baseContainerFragment;
    String URLString;
    Bundle bundle;

    String hostname = AppConfig.getInstance().getHostname();
    if (hostname != null)
    {
      URLString = "https://" + hostname + "/requirement/default.html";
      if (!AppUtil.isJapanese())
      {
        URLString = "https://" + hostname + "/requirement/" + AppUtil.getDefaultLanguage() + "/default.html";
      }
      bundle = new Bundle();
      bundle.putString("url_string", URLString);
      bundle.putString("navigation_title_text", getString(R.string.preference_about_app_description_caution_caution));
      BrowserFragment browserFragment = new BrowserFragment();
      browserFragment.setArguments(bundle);
      // Assumes the parent fragment is a BaseContainerFragment; any other parent would make this
      // cast throw a ClassCastException.
      baseContainerFragment = (BaseContainerFragment) getParentFragment();
      baseContainerFragment.pushFragment(browserFragment, true);
    }
  }

  private void presentCautionLocation()
  {
    // AppUtil chooses the localized asset URL for the location caution page from the activity's
    // settings.
    String URLString = AppUtil.i18nAssetURL("file:///android_asset/location_caution.html", getActivity());
    Bundle bundle = new Bundle();
    bundle.putString("url_string", URLString);
    bundle.putString("navigation_title_text", getString(R.string.preference_about_app_description_caution_location));
    BrowserFragment browserFragment = new BrowserFragment();
    browserFragment.setArguments(bundle);
    BaseContainerFragment baseContainerFragment = (BaseContainerFragment) getParentFragment();
    baseContainerFragment.pushFragment(browserFragment, true);
  }

  /**
   * Builds the support-site overlay and adds it to the activity's content frame. The title and the
   * Open button use the same support URL string resource.
   */
  private void presentOpenSupportWebActionSheet()
  {
    // Assigned before any listener is attached, so hideActionSheet can find and remove this
    // overlay.
    this.actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.preference_about_app_open_support_web_action_sheet, null);

    // アクションシート本体：タップで閉じる
    this.actionSheet.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        hideActionSheet();
      }
    });

    // 閉じるボタン
    Button cancelButton = (Button) this.actionSheet.findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        hideActionSheet();
      }
    });

    // タイトル
    TextView titleView = (TextView) this.actionSheet.findViewById(R.id.title);
    titleView.setText(getActivity().getString(R.string.app_support_web_url));

    // 開くボタン
    Button openButton = (Button) this.actionSheet.findViewById(R.id.open_button);
    openButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        hideActionSheet();
        // The overlay is hidden first, then the support URL is opened through an ACTION_VIEW
        // intent for an external app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.app_support_web_url)));
        startActivity(intent);
      }
    });

    FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
    masterLayout.addView(this.actionSheet);
  }

  /**
   * Safe to call repeatedly, because after the first removal actionSheet is null and the block is
   * skipped.
   */
  private void hideActionSheet()
  {
    if (this.actionSheet != null)
    {
      // getActivity() must still return an activity here, since the overlay is removed from the
      // activity's content frame.
      FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
      masterLayout.removeView(this.actionSheet);
      this.actionSheet = null;
    }
  }
}
