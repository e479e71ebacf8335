/*
 * Builds and runs a settings screen. onCreateView reads an optional back-button label and the
 * radius and limit label arrays, then inflates the layout. Every onResume rebuilds the navigation
 * bar and all rows from UserDefaults, so any value written there appears after the next
 * setupLayout call. The radius and limit rows open a picker sheet, travel mode uses a two-button
 * segmented control, and the background-location toggle and the tile-cache row open confirmation
 * alerts. Sheets and alerts are added as overlays to the activity's content FrameLayout and held
 * in the actionSheet and alert fields so that hideActionSheet and hideAlert can remove them, and
 * onPause removes both. The remaining rows hand off to the main activity or push a fragment onto
 * the parent BaseContainerFragment.
 */
package jp.minodex.guide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.map.TileImageStorage;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.core.view.CoreSegmentedControl;
import jp.minodex.guide.R;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Uses the view and navigationTitleText fields inherited from CoreFragment. view is assigned in
 * onCreateView and must exist before setupLayout runs in onResume, because every row lookup goes
 * through it.
 */
public class PreferenceFragment extends CoreFragment {

    /** アクションシート */
    private View actionSheet;

    /** その他のアラート */
    private View alert;

    /** 検索範囲名 */
    private String[] radiuses;

    /** 上限値名 */
    private String[] limits;

    /** 検索範囲インデックス */
    private int radiusIndex = 0;

    /** 上限値インデックス */
    private int limitIndex = 0;

    /** 独自の戻るボタンのテキスト */
    private String navigationBackText;

    /**
     * Adds nothing to the superclass. Arguments and resources are read later, in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /** バンドル値の取得 */
        if (getArguments() != null) {
            // Arguments are optional. Without them navigationBackText stays null and
            // setupNavigation falls back to the default back label.
            navigationBackText = getArguments().getString("navigation_back_text");
        }

        // Each array is used twice: as the picker's displayed labels and as the source of the
        // saved value through Integer.valueOf. Every entry must therefore be an integer string, or
        // saving a picked value throws NumberFormatException.
        radiuses = getResources().getStringArray(R.array.radius);
        limits = getResources().getStringArray(R.array.limit);

        // レイアウトを読み込む //
        view = inflater.inflate(R.layout.preference_fragment, null);

        // The inflated tree is kept in the inherited view field. All later lookups, including
        // those inside click listeners, search from it.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout is refreshed on every resume rather than once at creation. This way, values
        // changed on screens pushed from here, or by the pickers, show when this screen is visible
        // again.
        setupLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sheets and alerts are attached to the activity's content frame, not to this fragment's
        // view. They are removed here so they do not stay on top after the user leaves this
        // screen.
        hideActionSheet();
        hideAlert();
    }

    /**
     * レイアウトを設定する
     */
    private void setupLayout() {
        // ナビゲーションバーを設定
        setupNavigation();

        // 設定項目を設定
        setupPreference();
    }

    /**
     * ナビゲーションバーを設定
     */
    private void setupNavigation() {
        // ナビゲーションバー
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);

        // タイトル
        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        // Stores the title in the inherited field as well as putting it on the label below.
        navigationTitleText = getString(R.string.preference_initial_title_label);
        TextView title = (TextView)navigationTitle.findViewById(R.id.title);
        title.setText(navigationTitleText);

        // 戻るボタン
        View leftButton = navigation.findViewById(R.id.left_button);

        // 戻るボタンアイコン
        ImageView leftButtonImage = (ImageView)leftButton.findViewById(R.id.image);
        leftButtonImage.setImageResource(R.drawable.navigation_back_indicator);

        // 戻るボタンテキスト
        TextView leftButtonText = (TextView)leftButton.findViewById(R.id.title);
        // 独自の戻るボタンのテキストは5文字以下の場合のみ使用する
        if (navigationBackText != null && navigationBackText.length() < 6) {
            leftButtonText.setText(navigationBackText);
        } else {
            // Reached when no label was passed and when the passed label has six or more
            // characters. For example, a four-character label is shown as is, while a
            // six-character one is replaced by the default.
            leftButtonText.setText(getString(R.string.navigation_back_button_label));
        }

        // 戻るボタンタッチイベント
        leftButton.setOnClickListener(new View.OnClickListener() {
            // Goes through the main activity's onBackPressed, so the tap follows the same path as
            // the system back key.
            @Override
            public void onClick(View v) {
                // MainActivityのonBackPressed()を呼ぶ
                AppConfig.getInstance().getMainActivity().onBackPressed();
            }
        });
    }

    /**
     * 設定項目を設定
     */
    private void setupPreference() {
        // 検索範囲(通常)
        LinearLayout pref_radius = (LinearLayout)view.findViewById(R.id.pref_radius);
        // Every row is built from the same child ids (content_view, header, value, footer,
        // accessory_disclosure_indicator), so each lookup is scoped to its row container to get
        // that row's own instance.
        LinearLayout content_radius = (LinearLayout)pref_radius.findViewById(R.id.content_view);
        TextView header_radius = (TextView)pref_radius.findViewById(R.id.header);
        header_radius.setText(getString(R.string.preference_header_radius));
        // 表示モデルから値を取得
        TextView value_radius = (TextView)pref_radius.findViewById(R.id.value);
        // The stored radius is formatted into the string template. For example, a stored 500 fills
        // the template's placeholder with 500.
        value_radius.setText(String.format(getString(R.string.preference_value_radius), UserDefaults.getInstance().getRadius()));
        TextView footer_radius = (TextView)pref_radius.findViewById(R.id.footer);
        footer_radius.setText(getString(R.string.preference_footer_radius));
        ImageView radiusAccessory = (ImageView)pref_radius.findViewById(R.id.accessory_disclosure_indicator);
        radiusAccessory.setVisibility(View.GONE);
        content_radius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row body opens the radius picker sheet, which saves its choice and
                // refreshes this row.
                presentRadiusActionSheet();
            }
        });

        // 移動方法
        LinearLayout pref_travel_mode = (LinearLayout)view.findViewById(R.id.pref_travel_mode);
        LinearLayout content_travel_mode = (LinearLayout)pref_travel_mode.findViewById(R.id.content_view);
        content_travel_mode.setBackgroundColor(getResources().getColor(R.color.white));
        TextView header_travel_mode = (TextView)pref_travel_mode.findViewById(R.id.header);
        header_travel_mode.setText(getString(R.string.preference_header_travel_mode));
        TextView value_travel_mode = (TextView)pref_travel_mode.findViewById(R.id.value);
        value_travel_mode.setText(getString(R.string.preference_value_travel_mode));
        TextView footer_travel_mode = (TextView)pref_travel_mode.findViewById(R.id.footer);
        footer_travel_mode.setText(getString(R.string.preference_footer_travel_mode));
        ImageView travelModeAccessory = (ImageView)pref_travel_mode.findViewById(R.id.accessory_disclosure_indicator);
        travelModeAccessory.setVisibility(View.GONE);
        // The segmented control is made visible for this row only. Its two radio buttons are wired
        // by hand below.
        final CoreSegmentedControl segmentedControl = (CoreSegmentedControl)content_travel_mode.findViewById(R.id.segmented);
        segmentedControl.setVisibility(View.VISIBLE);
        final RadioButton drivingButton = (RadioButton)segmentedControl.findViewById(R.id.button_driving);
        final RadioButton walkingButton = (RadioButton)segmentedControl.findViewById(R.id.button_walking);

        // Each button saves its mode immediately, unchecks the other button and asks the control
        // to redraw, so the pair shows a single selection.
        drivingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 表示モデルにセット
                UserDefaults.getInstance().setTravelMode("driving");
                walkingButton.setChecked(false);
                segmentedControl.updateBackground();
            }
        });
        walkingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 表示モデルにセット
                UserDefaults.getInstance().setTravelMode("walking");
                drivingButton.setChecked(false);
                segmentedControl.updateBackground();
            }
        });
        // The initial check state comes from the stored mode. A stored value other than "driving"
        // or "walking" leaves both buttons unchecked. setChecked does not fire the
        // OnClickListeners, so restoring the state writes nothing back.
        if (UserDefaults.getInstance().getTravelMode().equals("driving")) {
            drivingButton.setChecked(true);
        }
        if (UserDefaults.getInstance().getTravelMode().equals("walking")) {
            walkingButton.setChecked(true);
        }

        // 件数
        LinearLayout pref_limit = (LinearLayout)view.findViewById(R.id.pref_limit);
        LinearLayout content_limit = (LinearLayout)pref_limit.findViewById(R.id.content_view);
        TextView header_limit = (TextView)pref_limit.findViewById(R.id.header);
        header_limit.setText(getString(R.string.preference_header_limit));
        // 表示モデルから値を取得
        TextView value_limit = (TextView)pref_limit.findViewById(R.id.value);
        // Same as the radius row: the stored limit is formatted into its own template.
        value_limit.setText(String.format(getString(R.string.preference_value_limit), UserDefaults.getInstance().getLimit()));
        TextView footer_limit = (TextView)pref_limit.findViewById(R.id.footer);
        footer_limit.setText(getString(R.string.preference_footer_limit));
        ImageView limitAccessory = (ImageView)pref_limit.findViewById(R.id.accessory_disclosure_indicator);
        limitAccessory.setVisibility(View.GONE);
        content_limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the limit picker sheet, which works like the radius sheet but saves to the
                // limit setting.
                presentLimitActionSheet();
            }
        });

        // バックグラウンド作動
        LinearLayout pref_use_significant_location_change_monitoring = (LinearLayout)view.findViewById(R.id.pref_use_significant_location_change_monitoring);
        LinearLayout content_use_significant_location_change_monitoring = (LinearLayout)pref_use_significant_location_change_monitoring.findViewById(R.id.content_view);
        content_use_significant_location_change_monitoring.setBackgroundColor(getResources().getColor(R.color.white));
        TextView header_use_significant_location_change_monitoring = (TextView)pref_use_significant_location_change_monitoring.findViewById(R.id.header);
        // This row has no header. Only the value and footer text are shown beside the toggle.
        header_use_significant_location_change_monitoring.setVisibility(View.GONE);
        TextView value_use_significant_location_change_monitoring = (TextView)pref_use_significant_location_change_monitoring.findViewById(R.id.value);
        value_use_significant_location_change_monitoring.setText(getString(R.string.preference_value_use_significant_location_change_monitoring));
        TextView footer_use_significant_location_change_monitoring = (TextView)pref_use_significant_location_change_monitoring.findViewById(R.id.footer);
        footer_use_significant_location_change_monitoring.setText(getString(R.string.preference_footer_use_significant_location_change_monitoring));
        ImageView useSignificantLocationChangeMonitoringAccessory = (ImageView)pref_use_significant_location_change_monitoring.findViewById(R.id.accessory_disclosure_indicator);
        useSignificantLocationChangeMonitoringAccessory.setVisibility(View.GONE);
        ToggleButton useSignificantLocationChangeMonitoringToggle = (ToggleButton)pref_use_significant_location_change_monitoring.findViewById(R.id.toggle);
        useSignificantLocationChangeMonitoringToggle.setVisibility(View.VISIBLE);
        // Turning the toggle on saves at once. Turning it off saves nothing here; it opens a
        // confirmation alert that either stores false or turns the toggle back on.
        useSignificantLocationChangeMonitoringToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 表示モデルにセット
                    UserDefaults.getInstance().setUseSignificantLocationChangeMonitoring(isChecked);
                } else {
                    presentSignificantLocationAlert();
                }
            }
        });
        // The listener is set before the stored value is applied. Restoring a stored true onto an
        // unchecked toggle therefore calls it with true, which only saves the same value again.
        // Restoring false onto an unchecked toggle changes nothing and fires nothing.
        useSignificantLocationChangeMonitoringToggle.setChecked(UserDefaults.getInstance().getUseSignificantLocationChangeMonitoring());

        // ひなん予約行
        LinearLayout pref_safety = (LinearLayout)view.findViewById(R.id.pref_safety);
        LinearLayout content_safety = (LinearLayout)pref_safety.findViewById(R.id.content_view);
        TextView header_safety = (TextView)pref_safety.findViewById(R.id.header);
        // 見出しは非表示
        header_safety.setVisibility(View.GONE);
        TextView value_safety = (TextView)pref_safety.findViewById(R.id.value);
        value_safety.setText(getString(R.string.preference_value_safety));
        TextView footer_safety = (TextView)pref_safety.findViewById(R.id.footer);
        // 説明文は非表示
        footer_safety.setVisibility(View.GONE);
        content_safety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the safety reservation screen through the main activity.
                presentSafetyEnroll();
            }
        });
        // The cast requires the row's parent to lay it out with LinearLayout params. setMargins
        // replaces all four margins, so left, top and right become 0 and only the bottom gets the
        // 4 value converted by AppUtil.
        LinearLayout.LayoutParams safetyParams = (LinearLayout.LayoutParams)pref_safety.getLayoutParams();
        // ひなん予約行の下マージンを調整
        safetyParams.setMargins(0, 0, 0, AppUtil.getPixelByDp(getResources(), 4));

        // ひなん先行
        LinearLayout pref_home = (LinearLayout)view.findViewById(R.id.pref_home);
        LinearLayout content_home = (LinearLayout)pref_home.findViewById(R.id.content_view);
        TextView header_home = (TextView)pref_home.findViewById(R.id.header);
        // 見出しは非表示
        header_home.setVisibility(View.GONE);
        TextView value_home = (TextView)pref_home.findViewById(R.id.value);
        value_home.setText(getString(R.string.preference_value_home));
        TextView footer_home = (TextView)pref_home.findViewById(R.id.footer);
        // 説明文は非表示
        footer_home.setVisibility(View.GONE);
        content_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the evacuation destination screen through the main activity, passing null.
                presentHome();
            }
        });

        // タイルキャッシュサイズ
        LinearLayout pref_cache_size = (LinearLayout)view.findViewById(R.id.pref_cache_size);
        // The cache size is read on each rebuild. After the remove-cache alert deletes tiles and
        // calls setupLayout, the header shows the new size.
        String cacheSize = TileImageStorage.getCacheSizeString(getActivity());
        LinearLayout content_cache_size = (LinearLayout)pref_cache_size.findViewById(R.id.content_view);
        TextView header_cache_size = (TextView)pref_cache_size.findViewById(R.id.header);
        // 表示用テンプレートから値を取得
        header_cache_size.setMaxLines(2);
        // The header may take two lines so that the template plus the size string can wrap instead
        // of being cut to one line.
        header_cache_size.setText(String.format(getString(R.string.preference_header_cache_size_template), cacheSize));
        TextView value_cache_size = (TextView)pref_cache_size.findViewById(R.id.value);
        value_cache_size.setText(getString(R.string.preference_value_cache_size));
        TextView footer_cache_size = (TextView)pref_cache_size.findViewById(R.id.footer);
        footer_cache_size.setText(getString(R.string.preference_footer_cache_size));
        ImageView cache_size_accessory = (ImageView)pref_cache_size.findViewById(R.id.accessory_disclosure_indicator);
        cache_size_accessory.setVisibility(View.GONE);
        // The tap only opens the confirmation alert. Tiles are removed only when the alert's
        // delete button is pressed.
        content_cache_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 削除は確認アラートで行う
                presentRemoveCacheAlert();
            }
        });

        // アプリについて行
        LinearLayout pref_about_app = (LinearLayout)view.findViewById(R.id.pref_about_app);
        LinearLayout content_about_app = (LinearLayout)pref_about_app.findViewById(R.id.content_view);
        TextView header_about_app = (TextView)pref_about_app.findViewById(R.id.header);
        // 見出しは非表示
        header_about_app.setVisibility(View.GONE);
        TextView value_about_app = (TextView)pref_about_app.findViewById(R.id.value);
        value_about_app.setText(getString(R.string.preference_value_about_app));
        TextView footer_about_app = (TextView)pref_about_app.findViewById(R.id.footer);
        // 説明文は非表示
        footer_about_app.setVisibility(View.GONE);
        content_about_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes the about-app fragment onto the parent container.
                presentAboutApp();
            }
        });
        // Same bottom-margin handling as the safety row: only the bottom margin is set, and the
        // other three become 0.
        LinearLayout.LayoutParams aboutAppParams = (LinearLayout.LayoutParams)pref_about_app.getLayoutParams();
        // アプリについて行の下マージンを調整
        aboutAppParams.setMargins(0, 0, 0, AppUtil.getPixelByDp(getResources(), 4));

        // 避難場所についてへ
        LinearLayout pref_about_place = (LinearLayout)view.findViewById(R.id.pref_about_place);
        LinearLayout content_about_place = (LinearLayout)pref_about_place.findViewById(R.id.content_view);
        TextView header_about_place = (TextView)pref_about_place.findViewById(R.id.header);
        // 見出しは非表示
        header_about_place.setVisibility(View.GONE);
        TextView value_about_place = (TextView)pref_about_place.findViewById(R.id.value);
        value_about_place.setText(getString(R.string.preference_value_about_place));
        TextView footer_about_place = (TextView)pref_about_place.findViewById(R.id.footer);
        // 説明文は非表示
        footer_about_place.setVisibility(View.GONE);
        content_about_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the about-place page in a browser fragment if a URL is available.
                presentAboutPlace();
            }
        });
    }

    /**
     * 検索範囲のアクションシートを表示
     */
    private void presentRadiusActionSheet() {
        // Each call inflates a new sheet and overwrites actionSheet, so hideActionSheet removes
        // only the most recently shown sheet. A tap that reaches the sheet's root closes it.
        actionSheet = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.picker_action_sheet, null);

        // 背景フレーム
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // アクションシートを閉じる
                hideActionSheet();
            }
        });

        // アクションシートのタイトル
        TextView title = (TextView)actionSheet.findViewById(R.id.title);
        title.setText(R.string.preference_header_radius);

        // アクションシートの閉じるボタン
        ImageButton closeButton = (ImageButton)actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // アクションシートを閉じる
                hideActionSheet();
            }
        });

        // ナンバーピッカー
        NumberPicker picker = (NumberPicker)actionSheet.findViewById(R.id.picker);
        // The picker works on indices. For example, with 5 labels the range is 0 to 4 and the
        // displayed text comes from the array. It opens at the index of the saved setting.
        picker.setMaxValue(radiuses.length - 1);
        picker.setMinValue(0);
        picker.setDisplayedValues(radiuses);
        // The stored radius is turned into text and matched exactly against the labels to pick the
        // starting index. For example, with labels {"100","500","1000"} and a stored 500, the
        // picker opens at index 1.
        picker.setValue(Arrays.asList(radiuses).indexOf(String.valueOf(UserDefaults.getInstance().getRadius())));
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        // The value is saved only when scrolling comes to rest, so positions passed during a fling
        // are not stored. For example, settling on index 2 saves Integer.valueOf(radiuses[2]).
        picker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    radiusIndex = view.getValue();
                    // radiusIndex records the last picked position. The saved radius is the parsed
                    // label at that position, not the index itself.
                    UserDefaults.getInstance().setRadius(Integer.valueOf(radiuses[radiusIndex]));
                    // 再描画
                    setupLayout();
                }
            }
        });

        // アクションシートを配置
        FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
        // Adding the sheet to android.R.id.content makes it cover the whole activity, including
        // views outside this fragment.
        masterLayout.addView(actionSheet);
    }

    /**
     * 上限値のアクションシートを表示
     */
    private void presentLimitActionSheet() {
        // Mirrors presentRadiusActionSheet but works with the limits array and the limit setting.
        // It shares the actionSheet field, so only one sheet is tracked at a time.
        actionSheet = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.picker_action_sheet, null);

        // 背景フレーム
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // アクションシートを閉じる
                hideActionSheet();
            }
        });

        // アクションシートのタイトル
        TextView title = (TextView)actionSheet.findViewById(R.id.title);
        title.setText(R.string.preference_header_limit);

        // アクションシートの閉じるボタン
        ImageButton closeButton = (ImageButton)actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // アクションシートを閉じる
                hideActionSheet();
            }
        });

        // ナンバーピッカー
        NumberPicker picker = (NumberPicker)actionSheet.findViewById(R.id.picker);
        picker.setMaxValue(limits.length - 1);
        picker.setMinValue(0);
        picker.setDisplayedValues(limits);
        // The stored limit is matched against the labels as text to pick the starting index, in
        // the same way as the radius.
        picker.setValue(Arrays.asList(limits).indexOf(String.valueOf(UserDefaults.getInstance().getLimit())));
        picker.setFocusable(true);
        picker.setFocusableInTouchMode(true);
        picker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    // limitIndex records the settled position. The parsed label at that position
                    // is what is saved as the limit.
                    limitIndex = view.getValue();
                    UserDefaults.getInstance().setLimit(Integer.valueOf(limits[limitIndex]));
                    // 再描画
                    setupLayout();
                }
            }
        });

        // アクションシートを配置
        FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    /**
     * アクションシートを閉じる
     */
    private void hideActionSheet() {
        // Removes the current sheet from the content frame and clears the reference. This is
        // called from the sheet's own buttons and from onPause.
        FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
        masterLayout.removeView(actionSheet);
        actionSheet = null;
    }

    /**
     * ひなんよ予約登録画面を表示
     */
    private void presentSafetyEnroll() {
        // ひなんよ予約登録画面を表示
        AppConfig.getInstance().getMainActivity().presentSafetyEdit();
    }

    /**
     * ひなん先設定画面を表示
     */
    private void presentHome() {
        // ひなん先設定画面を表示
        AppConfig.getInstance().getMainActivity().presentPreferenceHome(null);
    }

    /**
     * アプリについて画面を表示
     */
    private void presentAboutApp() {
        // 引き継ぎ値
        Bundle bundle = new Bundle();

        // The bundle is empty, so the about-app fragment starts with arguments but no values.
        PreferenceAboutAppFragment fragment = new PreferenceAboutAppFragment();
        fragment.setArguments(bundle);

        // getParentFragment is cast to BaseContainerFragment, so this fragment must be hosted
        // inside one; otherwise the cast throws ClassCastException. Passing true keeps this screen
        // to return to on back.
        BaseContainerFragment containerFragment = (BaseContainerFragment)getParentFragment();
        // history登録する
        containerFragment.pushFragment(fragment, true);
    }

    /**
     * 避難場所についてをWebViewを表示
     */
    private void presentAboutPlace() {
        // When URLStringFactory returns null, the tap does nothing.
        String URLString = URLStringFactory.URLStringForAboutPlace();
        if (URLString != null) {
            // 引き継ぎ値
            Bundle bundle = new Bundle();
            bundle.putString("url_string", URLString);
            // The browser fragment reads url_string as the page to load, and its title reuses this
            // row's label.
            bundle.putString("navigation_title_text", getString(R.string.preference_value_about_place));

            BrowserFragment fragment = new BrowserFragment();
            fragment.setArguments(bundle);

            BaseContainerFragment containerFragment = (BaseContainerFragment)getParentFragment();
            // history登録する
            containerFragment.pushFragment(fragment, true);
        }
    }

    /**
     * タイルキャッシュを削除するアラートを表示
     */
    private void presentRemoveCacheAlert() {
        // Stored in the alert field, which it shares with the location alert, so hideAlert removes
        // whichever alert was shown last.
        alert = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.preference_remove_cache_alert, null);

        // 削除ボタン
        Button routeButton = (Button)alert.findViewById(R.id.change_button);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // その他のアラートを閉じる
                hideAlert();
                // The alert closes first. Then the tiles are removed, and setupLayout re-reads the
                // cache size so the header updates.
                TileImageStorage.removeCache(getActivity());
                setupLayout();
            }
        });

        // キャンセルボタン
        Button cancelButton = (Button)alert.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // その他のアラートを閉じる
                hideAlert();
            }
        });

        // その他のアラートを配置
        FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
        masterLayout.addView(alert);
    }

    /**
     * バックグランド実行を無効にするアラートを表示
     */
    private void presentSignificantLocationAlert() {
        // Shown when the toggle is switched off. While this alert is open, the toggle already
        // shows off, but the setting has not been changed.
        alert = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.preference_significant_location_alert, null);

        // 無効化ボタン
        Button routeButton = (Button)alert.findViewById(R.id.change_button);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // その他のアラートを閉じる
                hideAlert();
                // 表示モデルにセット
                UserDefaults.getInstance().setUseSignificantLocationChangeMonitoring(false);
                // The restart runs only when the main activity exists and reports the background
                // service as running. The service is stopped, then the location manager is
                // stopped, prepared again with the activity and started, in that order. This moves
                // location updates from the background service to the foreground manager.
                if (AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isSignificantLocationChangeServiceRunning()) {
                    // 実行中のサービスを止める
                    AppConfig.getInstance().getMainActivity().stopService();
                    // ロケーションマネージャーの停止
                    CoreLocationManager.getInstance().stop();

                    // ロケーションマネージャーの準備
                    CoreLocationManager.getInstance().prepare(AppConfig.getInstance().getMainActivity());
                    // ロケーションマネージャーの再開
                    CoreLocationManager.getInstance().start();
                }
            }
        });

        // キャンセルボタン
        Button cancelButton = (Button)alert.findViewById(R.id.cancel_button);
        // Cancelling keeps background monitoring on. The stored value is set back to true, and the
        // toggle is rechecked to match it.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // その他のアラートを閉じる
                hideAlert();
                // 表示モデルにセット
                UserDefaults.getInstance().setUseSignificantLocationChangeMonitoring(true);
                // トグルをオンに戻す
                LinearLayout pref_use_significant_location_change_monitoring = (LinearLayout)view.findViewById(R.id.pref_use_significant_location_change_monitoring);
                // The toggle is found again through view because this listener is created outside
                // setupPreference and holds no reference to the original toggle.
                ToggleButton useSignificantLocationChangeMonitoringToggle = (ToggleButton)pref_use_significant_location_change_monitoring.findViewById(R.id.toggle);
                // This fires the toggle's listener with true, which saves true once more, so the
                // alert is not reopened.
                useSignificantLocationChangeMonitoringToggle.setChecked(true);
            }
        });

        // その他のアラートを配置
        FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
        // Placed in the same content frame as the sheets, so it covers the whole screen until
        // hideAlert removes it.
        masterLayout.addView(alert);
    }

    /**
     * その他のアラートを終了する
     */
    public void hideAlert() {
        // The null check makes the call a no-op when no alert is showing, as in onPause. It is
        // public, so it may also be called from outside this fragment.
        if (alert != null) {
            FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
            masterLayout.removeView(alert);
            alert = null;
        }
    }

}
