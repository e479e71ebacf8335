/*
 * Lets the user choose a home position on a map and save it. onCreateView reads an optional
 * "lat_lng" argument into latLng, then builds the navigation bar and the map buttons. onResume
 * wires the map so that the first camera change calls setupBundledPlace once; long-presses and the
 * enroll button replace latLng and call it again. setupBundledPlace centres the argument point the
 * first time and drops an animated pin, and when the drop ends setupNavigation runs again so the
 * save button follows latLng. Saving writes latLng into UserDefaults as home latitude and
 * longitude; saving and cancel both remove the fragment and then notify closeListener.
 */
package jp.minodex.guide.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.map.CoreMapView;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.R;

/**
 * 自宅設定フラグメント
 */
public class PreferenceHomeFragment extends BaseContainerFragment {

    /** ビュー */
    private View view;

    /** 座標 */
    private LatLng latLng;

    /** 閉じるリスナ */
    private OnCloseListener closeListener;

    /** ナビゲーションタイトル */
    private String navigationTitleText;

    /** マップビュー */
    private CoreMapView mapView;

    /** 引数のLatLngを配置したかのフラグ */
    private boolean isArgLatLngPlotted = false;

    /**
     * 閉じるリスナ
     */
    public interface OnCloseListener {
        /**
         * Called after the fragment's removal has been committed, from both cancel and the save
         * button.
         */
        public void onClose();
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result;
        try {
            // ビュー生成
            view = inflater.inflate(R.layout.preference_home_fragment, null);
            // If inflation gives null, the method returns null without setting up the map; an
            // exception anywhere in setup is printed and also gives a null view.
            if (view != null) {
                // マップビュー
                MapsInitializer.initialize(getActivity());
                // The map view receives onCreate here, and the lifecycle methods below forward
                // onResume, onPause, onDestroy and onLowMemory to it.
                mapView = (CoreMapView)view.findViewById(R.id.map);
                mapView.onCreate(savedInstanceState);
                mapView.setFragment(this);

                // 座標取得
                if (getArguments() != null) {
                    // latLng stays null without a "lat_lng" argument; it must be read before
                    // setupNavigation, which uses it to decide whether the save button is active.
                    latLng = getArguments().getParcelable("lat_lng");
                }

                // レイアウトセットアップ
                setupNavigation();
                setupMapSubview();
            }
            result = view;
        } catch(Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            // This runs on every resume, so the listeners below are registered again each time.
            mapView.initializeMap();
            mapView.getMap().getUiSettings().setAllGesturesEnabled(true);
            // A one-shot listener: the first camera change places the pin, or centres on the
            // current location while latLng is null, then unregisters itself so later pans do not
            // repeat it.
            mapView.getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    setupBundledPlace();
                    mapView.getMap().setOnCameraChangeListener(null);
                }
            });
            mapView.getMap().setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    // A long-press replaces the chosen point; setupBundledPlace then clears the
                    // old pin and drops a new one.
                    PreferenceHomeFragment.this.latLng = latLng;
                    setupBundledPlace();
                }
            });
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
     * ナビゲーションセットアップ
     */
    private void setupNavigation() {
        LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);

        // タイトル
        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        // setupNavigation also runs after each pin drop, so labels and listeners are set again and
        // the right button's colour and listener follow the current latLng.
        navigationTitleText = getString(R.string.preference_home_initial_title_label);
        TextView title = (TextView)navigationTitle.findViewById(R.id.title);
        title.setText(navigationTitleText);

        // 左ボタン
        View leftButton = navigation.findViewById(R.id.left_button);
        TextView leftButtonText = (TextView)leftButton.findViewById(R.id.title);
        leftButtonText.setText(getString(R.string.preference_home_navigation_left_label));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        // 右ボタン
        View rightButton = navigation.findViewById(R.id.right_button);
        TextView rightButtonText = (TextView)rightButton.findViewById(R.id.title);
        rightButtonText.setText(getString(R.string.preference_home_navigation_right_label));

        // While latLng is null the save button is only greyed and gets no click listener.
        if (latLng != null) {
            rightButtonText.setTextColor(getResources().getColor(R.color.blue));

            // 右ボタンイベント
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is read at click time because the enroll button or a long-press
                    // may have changed it after the listener was bound.
                    if (latLng != null) {
                        UserDefaults.getInstance().setHomeLatitude(latLng.latitude);
                        UserDefaults.getInstance().setHomeLongitude(latLng.longitude);
                    }
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(PreferenceHomeFragment.this);
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its instance state.
                    fragmentTransaction.commitAllowingStateLoss();

                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            });

        } else {
            rightButtonText.setTextColor(getResources().getColor(R.color.light_gray));
        }
    }

    /**
     * キャンセル
     */
    public void cancel() {
        // Same removal and callback as the save button, but nothing is written to UserDefaults.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commitAllowingStateLoss();

        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * マップサブビューセットアップ
     */
    private void setupMapSubview() {

        // 現在地登録ボタン
        ImageButton enrollCurrentLocationButton = (ImageButton)view.findViewById(R.id.enroll_current_location_button);
        enrollCurrentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes CoreLocationManager's current location as the home point and drops the pin
                // there.
                latLng = new LatLng(CoreLocationManager.getInstance().getLocation().getLatitude(), CoreLocationManager.getInstance().getLocation().getLongitude());
                setupBundledPlace();
            }
        });

        // 現在地ボタン
        ImageButton currentLocationButton = (ImageButton)view.findViewById(R.id.current_location_button);
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatLng latLng = new LatLng(CoreLocationManager.getInstance().getLocation().getLatitude(), CoreLocationManager.getInstance().getLocation().getLongitude());
                // The local latLng shadows the field, so this only moves the camera to zoom 17 and
                // leaves the chosen home point unchanged.
                mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            }
        });
    }

    /**
     * マーカーを配置する
     */
    public void setupBundledPlace() {
        // 座標がnullの場合現在地を取得する（自宅未登録となる）
        if (latLng == null) {
            // With no chosen point, only the camera moves to the current location and no pin is
            // dropped; setting the flag stops a later choice from being re-centred.
            LatLng latLng = new LatLng(CoreLocationManager.getInstance().getLocation().getLatitude(), CoreLocationManager.getInstance().getLocation().getLongitude());
            mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            isArgLatLngPlotted = true;
        } else {

            // 引数を地図中央に持ってくる
            if (!isArgLatLngPlotted) {
                // The first chosen point is centred once; later choices from a long-press or the
                // enroll button drop the pin without moving the camera.
                mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                isArgLatLngPlotted = true;
            }

            // ピン表示アニメーションのリスナ
            CoreMapView.OnMarkerAnimationListener listener = new CoreMapView.OnMarkerAnimationListener() {
                @Override
                public void onDone() {
                    // The drop can end after Cancel or back has closed the screen.
                    if (isArgLatLngPlotted && isAdded()) {
                        setupNavigation();  // ナビゲーション更新
                    }
                }
            };
            // Each call installs a fresh listener on the map view, replacing the previous one.
            mapView.setMarkerAnimationListener(listener);

            // マーカーを削除しておく
            mapView.clearMarkers();

            // 選択したピン（自宅）を表示する
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_shelter_pin_red);
            mapView.setGestureEnabled(true);
            // The old markers were cleared just above, so only one home pin is shown at a time.
            mapView.animateMarker(latLng, icon);
        }
    }

    /**
     * ネットワーク接続フラグを送る
     */
    @Override
    public void sendNetworkConnectivityChangedFlagToFirstFragment(boolean isNetworkConnected) {
        // NOP
    }

    /**
     * 閉じるリスナをセットする
     */
    public void setCloseListener(OnCloseListener closeListener) {
        // May be left unset; both close paths check for null before calling onClose.
        this.closeListener = closeListener;
    }
}
