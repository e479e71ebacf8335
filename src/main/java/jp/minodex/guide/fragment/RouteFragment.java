/*
 * Shows a route on a map in two modes. In SUMMARY mode, set in onAttach, the navigation bar offers
 * driving and walking toggles and a start button; onResume and each toggle call
 * RouteController.fetch. setDirections takes the response text, parses it with Gson, draws
 * polylines and markers, and stores steps and endLocation. Start switches to GUIDANCE, rebuilds
 * the bar with previous and next buttons, and calls setupGuidanceMarker, which adds the guidance
 * and shows step 0. doTravel turns travelCurrentIndex into three points (previous, target, next)
 * plus a step count and an instruction text, then animates the guidance there.
 */
package jp.minodex.guide.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.json.google.component.Location;
import jp.minodex.core.json.google.component.Step;
import jp.minodex.core.json.google.response.DirectionsResponse;
import jp.minodex.core.map.CoreMapView;
import jp.minodex.core.map.MarkerExtra;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.core.view.CoreSegmentedControl;
import jp.minodex.guide.R;
import jp.minodex.guide.net.controller.RouteController;

public class RouteFragment extends Fragment implements CoreMapView.OnMapEventListener {

    /** ビュー */
    private View view;

    /** ハンドラ */
    private Handler handler = new Handler();

    /** マップビュー */
    private CoreMapView mapView;

    /** MarkerExtra */
    private MarkerExtra markerExtra;

    /** 最終ステップ到着地点 */
    private Location endLocation;

    /** ステップ */
    private List<Step> steps;

    /** 移動モード */
    private String travelMode;

    /** コントローラ */
    private RouteController controller;

    /** レイアウトモード */
    private LayoutMode layoutMode;

    /** DirectionsResponse */
    private DirectionsResponse directionsResponse;

    /** 現在のTravel位置 */
    private int travelCurrentIndex;

    /** ステップカウントビュー */
    private TextView stepCountTextView;

    /** ガイダンスビュー */
    private TextView guidanceTextView;

    /** ナビゲーションバック文字列 */
    private String navigationBackText;

    /**
     * レイアウトモード
     */
    private enum LayoutMode {
        SUMMARY,
        GUIDANCE
    }

    /**
     * onAttach
     */
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // Reset on every attach, so a re-attached fragment starts in summary mode again.
        layoutMode = LayoutMode.SUMMARY; // 初期モードはSummary
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 引数取得
        if (getArguments() != null) {
            markerExtra = getArguments().getParcelable("marker_extra");
            // May be null; setupNavigation then uses the default back label.
            navigationBackText = getArguments().getString("navigation_back_text");
        }

        // ビューが存在する場合、親レイアウトから除去（永続化）
        if (view != null) {
            // A view kept from an earlier creation is detached from its old parent before the new
            // inflation.
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        View result = null;
        try {
            // ビュー生成
            view = inflater.inflate(R.layout.route_fragment, null);

            // コントローラ
            controller = new RouteController(this);

            // 移動モード
            travelMode = UserDefaults.getInstance().getTravelMode();

            if (view != null) {
                // マップビュー
                MapsInitializer.initialize(getActivity());
                mapView = (CoreMapView)view.findViewById(R.id.map);
                mapView.onCreate(savedInstanceState);
                // The map is initialized here and again in setDirections before each route is
                // drawn.
                mapView.initializeMap();
                // Map pan, zoom, click and long-press events come back to this fragment; all four
                // handlers below do nothing.
                mapView.setListener(this);
                mapView.setFragment(this);

                guidanceTextView = (TextView)view.findViewById(R.id.route_guidance_text);
            }

            // レイアウトセットアップ
            setupLayout();
            result = view;
        } catch(Exception e) {
            // On failure result stays null, so the fragment has no view, and later methods guarded
            // by null checks skip their work.
            Log.e(AppUtil.getTag(), "Failed to create route view.", e);
        }

        return result;
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();

        // フェッチ
        if (controller != null) {
            // A fetch runs on every resume, so coming back to this screen requests the route
            // again.
            controller.fetch();
        }

        // マップ
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * onLowMemory
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * レイアウトセットアップ
     */
    private void setupLayout() {
        // Called once at creation and again when start switches the mode, which rebuilds the
        // navigation bar for the new mode.
        setupNavigation();      // ナビゲーションセットアップ
        setupMapSubview();      // マップサブビューセットアップ
    }

    /**
     * ナビゲーションセットアップ
     */
    private void setupNavigation() {
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);

        // 左ボタン
        View leftButton = navigation.findViewById(R.id.left_button);
        ImageView navigationBackImageView = (ImageView)leftButton.findViewById(R.id.image);
        navigationBackImageView.setImageResource(R.drawable.navigation_back_indicator);

        // 左ボタンテキスト
        TextView leftButtonText = (TextView)leftButton.findViewById(R.id.title);
        // Labels of fewer than six characters are shown; longer ones fall back to the default,
        // e.g. "Map" (3) is kept and "Shelters" (8) is replaced.
        if (navigationBackText != null && navigationBackText.length() < 6) {
            leftButtonText.setText(navigationBackText);
        } else {
            leftButtonText.setText(getString(R.string.navigation_back_button_label));
        }

        // 左ボタンイベント
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is routed through the main activity held by AppConfig.
                AppConfig.getInstance().getMainActivity().onBackPressed();
            }
        });

        //--------------------------------------
        // レイアウトモード別セットアップ
        //--------------------------------------
        if (layoutMode == LayoutMode.SUMMARY) {
            // サマリ・ナビゲーションタイトル
            View navigationTitle = navigation.findViewById(R.id.navigation_title);

            // セグメントバー
            final CoreSegmentedControl segmentedControl = (CoreSegmentedControl)navigationTitle.findViewById(R.id.segmented);
            segmentedControl.setVisibility(View.VISIBLE);

            // 移動モードボタン
            final RadioButton drivingButton = (RadioButton)segmentedControl.findViewById(R.id.button_driving);
            final RadioButton walkingButton = (RadioButton)segmentedControl.findViewById(R.id.button_walking);

            // 自動車
            drivingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The buttons are unchecked by hand and the segmented background is refreshed
                    // before the new fetch.
                    walkingButton.setChecked(false);
                    segmentedControl.updateBackground();
                    // travelMode changes before fetch, so getTravelMode already returns the new
                    // mode when the fetch starts.
                    travelMode = "driving";
                    controller.fetch(); // フェッチ
                }
            });

            // 徒歩
            walkingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drivingButton.setChecked(false);
                    segmentedControl.updateBackground();
                    travelMode = "walking";
                    controller.fetch(); // フェッチ
                }
            });

            // 初期値
            if (travelMode.equals("walking")) {
                // Any stored mode other than "walking" checks the driving button.
                walkingButton.setChecked(true);
            } else {
                drivingButton.setChecked(true);
            }

            // タイトル非表示
            TextView totalDistanceTextView = (TextView)navigationTitle.findViewById(R.id.title);
            // In summary mode the title view is hidden, and the same view serves as the step
            // counter in guidance mode.
            totalDistanceTextView.setVisibility(View.GONE);

            // 開始ボタン
            View rightView = navigation.findViewById(R.id.right_button);

            LinearLayout rightViewSegmentedControllLayout = (LinearLayout)rightView.findViewById(R.id.segmented);
            rightViewSegmentedControllLayout.setVisibility(View.GONE);

            Button startButton = (Button)rightView.findViewById(R.id.button_start);
            startButton.setVisibility(View.VISIBLE);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a route there is nothing to guide along.
                    if (directionsResponse == null) {
                        return;
                    }
                    // setupLayout runs setupNavigation again in GUIDANCE mode, hiding the toggles
                    // and start button and showing the step count and previous/next buttons.
                    layoutMode = LayoutMode.GUIDANCE;
                    setupLayout();
                    setupGuidanceMarker();
                }
            });
        } else {
            // ガイダンス・ナビゲーションタイトル
            View navigationTitle = navigation.findViewById(R.id.navigation_title);
            CoreSegmentedControl segmentedControl = (CoreSegmentedControl)navigationTitle.findViewById(R.id.segmented);
            segmentedControl.setVisibility(View.GONE);

            TextView stepCount = (TextView)navigationTitle.findViewById(R.id.title);
            stepCount.setVisibility(View.VISIBLE);
            // Kept in a field so doTravel can write the "n/total" count into it.
            stepCountTextView = stepCount;


            // 戻る・進むボタン
            View rightView = navigation.findViewById(R.id.right_button);

            LinearLayout segmentedControllLayout = (LinearLayout)rightView.findViewById(R.id.segmented);
            segmentedControllLayout.setVisibility(View.VISIBLE);

            Button previousButton = (Button)segmentedControllLayout.findViewById(R.id.button_previous);
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clamped at 0, so pressing previous on the first step shows step 1 again.
                    travelCurrentIndex --;
                    if (travelCurrentIndex < 0) {
                        travelCurrentIndex = 0;
                    }
                    doTravel();
                }
            });

            Button nextButton = (Button)segmentedControllLayout.findViewById(R.id.button_next);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    travelCurrentIndex ++;
                    // Clamped at the last index; with 5 steps the index stops at 4.
                    if (travelCurrentIndex > (steps.size() - 1)) {
                        travelCurrentIndex = steps.size() - 1;
                    }
                    doTravel();
                }
            });

            Button startButton = (Button)rightView.findViewById(R.id.button_start);
            startButton.setVisibility(View.GONE);
        }
    }

    /**
     * マップサブビューのセットアップ
     */
    private void setupMapSubview() {

    }

    /**
     * ガイドマーカーの前処理
     */
    private void setupGuidanceMarker() {
        // setupGuidanceMarker is reached from start only after the null check there, and it always
        // restarts at the first step.
        if (directionsResponse != null) {

            // マーカー表示
            mapView.addRouteGuidance(directionsResponse);

            // 一番始めの矢印を表示する
            travelCurrentIndex = 0;
            doTravel();
        }
    }

    public CoreMapView getMapView() {
        return mapView;
    }

    public MarkerExtra getMarkerExtra() {
        return markerExtra;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public void setDirections(String response) {

        mapView.initializeMap();

        // パース
        Gson gson = new Gson();
        // The whole response text is parsed into DirectionsResponse by Gson.
        directionsResponse = gson.fromJson(response, DirectionsResponse.class);
        // An answer without a route (ZERO_RESULTS and the like) draws nothing and leaves guidance off.
        if (directionsResponse.getSteps() == null) {
            directionsResponse = null;
            return;
        }

        // ポリライン再描画
        mapView.drawPolylines(directionsResponse);

        // マーカー表示
        mapView.addMarkers(directionsResponse, markerExtra);
        // Gestures are turned on only after the new route and its markers are drawn.
        mapView.setGestureEnabled(true);

        // The route summary appears as guidance text before guidance starts.
        guidanceTextView.setText(directionsResponse.getSummary());

        // steps and endLocation are replaced only by a response that has steps; a response without
        // them returns earlier and leaves these fields as they were.
        steps = directionsResponse.getSteps();
        endLocation = directionsResponse.getEndLocation();
    }

    private void doTravel() {
        LatLng previous;
        LatLng target;
        LatLng next;

        List<LatLng> guidancePoints = new ArrayList<LatLng>();

        String html_instructions;

        // Three cases: with 4 steps, index 0 uses the starts of steps 0 and 1, index 3 uses step
        // 2's start and endLocation, and indexes 1 and 2 use the starts of steps i-1, i and i+1.
        if (travelCurrentIndex == 0) {
            // 初回
            Step targetStep = steps.get(travelCurrentIndex);
            Location targetLocation = targetStep.getStart_location();
            // Index 0 reads step 1; with a single step the route end stands in for it.
            Location nextLocation = steps.size() > 1 ? steps.get(travelCurrentIndex + 1).getStart_location() : endLocation;

            target = new LatLng(Double.valueOf(targetLocation.getLat()), Double.valueOf(targetLocation.getLng()));
            next = new LatLng(Double.valueOf(nextLocation.getLat()), Double.valueOf(nextLocation.getLng()));
            // No step comes before the first one, so previous is derived by getOppositeLatLng from
            // target and next.
            previous = CoreLocationManager.getOppositeLatLng(target, next);

            html_instructions = directionsResponse.getSummary();
        } else if (travelCurrentIndex == (steps.size() - 1)) {
            // 目的地
            Location targetLocation = endLocation;
            Step previousStep = steps.get(travelCurrentIndex - 1);
            Location previousLocation = previousStep.getStart_location();

            target = new LatLng(Double.valueOf(targetLocation.getLat()), Double.valueOf(targetLocation.getLng()));
            previous = new LatLng(Double.valueOf(previousLocation.getLat()), Double.valueOf(previousLocation.getLng()));
            // At the last index the target is the route end, and next is derived by
            // getOppositeLatLng from target and previous.
            next = CoreLocationManager.getOppositeLatLng(target, previous);

            // The last index shows the arrival string in place of that step's own instructions.
            html_instructions = getString(R.string.map_route_guidance_arrived);
        } else {
            // 経由地
            Step previousStep = steps.get(travelCurrentIndex - 1);
            Location previousLocation = previousStep.getStart_location();
            Step targetStep = steps.get(travelCurrentIndex);
            Location targetLocation = targetStep.getStart_location();
            Step nextStep = steps.get(travelCurrentIndex + 1);
            Location nextLocation = nextStep.getStart_location();

            target = new LatLng(Double.valueOf(targetLocation.getLat()), Double.valueOf(targetLocation.getLng()));
            next = new LatLng(Double.valueOf(nextLocation.getLat()), Double.valueOf(nextLocation.getLng()));
            previous = new LatLng(Double.valueOf(previousLocation.getLat()), Double.valueOf(previousLocation.getLng()));

            html_instructions = targetStep.getHtml_instructions();
        }
        
        // Passed to animateRouteGuidanceTo in the order previous, target, next.
        guidancePoints.add(previous);
        guidancePoints.add(target);
        guidancePoints.add(next);

        // ステップカウント
        stepCountTextView.setText(String.format("%d/%d", (travelCurrentIndex + 1), steps.size()));
        
        // 誘導文
        String htmlStrippedInstructions = html_instructions.replaceAll("<[^>]+?>", "");
        guidanceTextView.setText(htmlStrippedInstructions);

        // Each move animates the map's route guidance toward the point triple built above.
        mapView.animateRouteGuidanceTo(guidancePoints);
    }

    /**
     * マップイベントリスナ（オーバーライド）
     */
    @Override
    public void onPan() {
        // NOP
    }
    @Override
    public void onZoom() {
        // NOP
    }
    @Override
    public void onClick() {
        // NOP
    }
    @Override
    public void onLongPress() {
        // NOP
    }

    /**
     * アクティビティ・インジケータ表示
     */
    public void presentIndicator() {
        // A null view means onCreateView has not run or failed; the call is logged and ignored.
        if (view == null) {
            Log.e(AppUtil.getTag(), "View is null.");
            return;
        }
        ActivityIndicatorView indicator = (ActivityIndicatorView)view.findViewById(R.id.activity_indicator_view);
        // If the view has no activity indicator, nothing is started.
        if(indicator != null){
            indicator.start();
        }
    }

    /**
     * アクティビティ・インジケータ非表示
     */
    public void hideIndicator() {
        if (view == null) {
            Log.e(AppUtil.getTag(), "View is null.");
            return;
        }
        ActivityIndicatorView indicator = (ActivityIndicatorView)view.findViewById(R.id.activity_indicator_view);
        // Same guards as presentIndicator, but the indicator is stopped.
        if(indicator != null){
            indicator.stop();
        }
    }
}
