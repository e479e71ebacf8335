/*
 * Runs the home tab as one fragment that switches among four layouts held in layoutMode: a home
 * screen with a small map and two rotating information panels, a full map with tile, filter,
 * hazard and location-information sheets, an AR view with a camera preview, compass and markers,
 * and a stripped state used while the home-setting screen is open from AR. Every switch sets
 * layoutMode and then calls setupLayout, which runs setupNavigation and setupMapSubview for the
 * bar and the map overlays. HomeController, built with this fragment, runs the fetches, and the
 * results arrive through the public setters setPlaces, setElevation, setLabel and setFeed and the
 * two add methods. The last response strings are kept, so a layout change or an offline start can
 * redraw without fetching; offline, places are rebuilt from the local database. In AR, sensor
 * updates set heading and start a loop that draws every 210 ms, with distances and texts worked
 * out on short-lived worker threads and posted back.
 */
package jp.minodex.guide.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.Translation;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.json.commons.FeedResponse;
import jp.minodex.core.json.commons.LabelResponse;
import jp.minodex.core.json.google.component.Elevation;
import jp.minodex.core.json.google.response.ElevationResponse;
import jp.minodex.core.json.gsi.GSIElevationResponse;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.json.minodex.PlaceResponse;
import jp.minodex.core.json.minodex.Section;
import jp.minodex.core.map.CoreMapView;
import jp.minodex.core.map.Filter;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.core.sensor.CoreMotionInterface;
import jp.minodex.core.sensor.CoreMotionManager;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.core.view.ViewAnimation;
import jp.minodex.core.view.ViewAnimationObserver;
import jp.minodex.core.view.ViewHeightAnimation;
import jp.minodex.guide.R;
import jp.minodex.guide.db.Additional;
import jp.minodex.guide.net.controller.HomeController;
import jp.minodex.guide.view.ArDirectionIndicatorView;
import jp.minodex.guide.view.ArIndicatorView;
import jp.minodex.guide.view.ArMeasureView;
import jp.minodex.guide.view.ArPlaceIndicatorView;
import jp.ixsavel.kcv1.MainActivity;
import jp.ogwork.camerafragment.camera.CameraFragment;
import jp.ogwork.camerafragment.camera.CameraSurfaceView;

import org.apache.commons.lang3.StringUtils;

public class HomeFragment extends Fragment implements  CoreMapView.OnMapEventListener, CoreMotionInterface.CoreMotionUpdateListener {
    /**
     * Milliseconds an entry stays in a feed panel before the panel moves on. standbyContent passes
     * it as both the first delay and the period of the panel's timer, so with 6000 the next entry
     * comes six seconds after the fade-in of the current one ends.
     */
    static long FEED_DURATION = 6000;

    /**
     * 画面レイアウト
     */
    private View view;

    /**
     * Which of the four layouts is showing. onAttach starts it at HOME, and every handler that
     * changes it calls setupLayout right after; onResume, onPause, setPlaces, setLabel, onPan,
     * onClick and onUpdate all branch on it.
     */
    private LayoutMode layoutMode;

    /**
     * The information area of the home screen. setupLayout shows it only in the HOME layout and
     * hides it for MAP and AR.
     */
    private View informationViewContainer;

    /**
     * Hosts the camera preview, the compass and the AR markers. It is gone in HOME and MAP;
     * setupMapSubview makes it visible for AR and waits for its first layout to learn its size.
     */
    private FrameLayout arViewContainer;

    /**
     * True after the NONE layout has taken mapView out of map_layout. The next AR layout puts the
     * map back as the first child and clears the flag, so the map view is only re-added when it
     * was removed.
     */
    private boolean isMapRemoved;

    /**
     * コントローラ
     */
    private HomeController controller;

    /**
     * The feed as shown. setFeed parses it and swaps an empty first or second list for the no-data
     * list, so standbyContent finds the no-data entry instead of an empty list.
     */
    private FeedResponse feedResponse;
    /**
     * A second, unaltered parse of the same feed JSON; doTranslation takes the texts to translate
     * from it.
     */
    FeedResponse feedResponseTranslated;
    /**
     * Parsed by setLabel. setupLabels reads the first entry of each of its two lists to show the
     * label buttons, and a null value hides both.
     */
    private LabelResponse labelResponse;

    /**
     * Index of the entry each panel shows. Starting at -1 makes the first standbyContent step to
     * 0; the values survive stopFeed, so a restart resumes one past the entry last shown.
     */
    private int feedFirstIndex = -1;
    private int feedSecondIndex = -1;
    /**
     * Content views of the two panels, looked up again by every startFeed, since onCreateView
     * inflates a new view each time.
     */
    private LinearLayout feedFirstView;
    private LinearLayout feedSecondView;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. Timer ticks and the background view builders use it to get back to that
     * thread, and setupLayout, setupMapSubview and fetchAEDPlaces use it for their delayed steps.
     */
    Handler handler = new Handler();

    /** The rotation timer of each panel: [0] the regional (first) one, [1] the disaster (second) one. */
    Timer[] feedTimers = new Timer[2];

    /**
     * 地図情報
     */
    private CoreMapView mapView;
    /**
     * The last place JSON, whether fetched, merged with extra places or built from the database.
     * setPlaces stores and re-parses it on every redraw, and the MAP layout and the AR place
     * markers reuse it instead of fetching.
     */
    private String placeResponseString;
    /**
     * Summary line of radius and place count; it is looked up only by the HOME layout, and
     * setPlaces writes to it only once it is set.
     */
    private TextView placeSummaryView;

    /**
     * Elevation label and the format it is written with. The format switches between a
     * current-location and a map-location template in setupMapSubview, onPan and the search-again
     * handlers; the response and its source flag are kept so a later layout, online or not, can
     * show it again.
     */
    private TextView elevationView;
    private String elevationStringFormat;
    private String elevationResponseString;
    private boolean elevationIsGoogle;

    /**
     * Last label JSON, replayed through setLabel when the MAP layout or an offline HOME layout is
     * built.
     */
    private String labelResponseString;

    /**
     * レイアウトに作用する変数
     */
    private int containerHeight = 0;
    /**
     * Set by enableMapAfterDelay once the full map has its labels and gestures. onPan hides the
     * label buttons and shows the centre mark only while it is true; the HOME and AR layouts and
     * both search-again handlers clear it.
     */
    private boolean didLayoutMapDetail;

    /**
     * コントローラとの共有変数
     */
    private boolean hasPlaces;
    private boolean hasElevation;
    private boolean hasLabel;
    private double elevation;

    /**
     * 画面操作
     */
    private SearchMode searchMode = SearchMode.CURRENT;
    /**
     * Title of the location-information sheet; it names the current location until the map is
     * panned or a search is made around its centre.
     */
    private String locationInformationTitle;
    /**
     * When true, the information button reports the map centre instead of the device location.
     */
    private boolean isMapPanned;
    /**
     * Place whose callout the MAP layout restores. onPause copies the map's selection here, and
     * the HOME layout clears it.
     */
    private Place selectedPlace;

    /**
     * AR用の変数
     */
    private List<ArPlaceIndicatorView> placeIndicatorViews = Collections.synchronizedList(new ArrayList<ArPlaceIndicatorView>());
    private List<ArDirectionIndicatorView> directionIndicatorViews = Collections.synchronizedList(new ArrayList<ArDirectionIndicatorView>());

    /**
     * The camera preview of the AR layout, added under TAG_CAMERA_FRAGMENT once the AR container
     * has its size, and removed by stopAr and the NONE layout.
     */
    private CameraFragment cameraFragment;
    protected static final String TAG_CAMERA_FRAGMENT = "camera";

    /**
     * Device heading in whole degrees from 0 to 360, set by onUpdate and read by every render
     * step.
     */
    private long heading;

    /**
     * Marker filters, addressed both by list position (7 and 8 in setPlaces and the filter clicks)
     * and by id (6 and 9 in the filter sheet and toggleAED). Leaving the full map or AR through a
     * back button puts the defaults back.
     */
    List<Filter> filters = AppConfig.getInstance().defaultFilters();

    /**
     * The compass shown when isRising is true. Each indicator keeps the angle it was last turned
     * to, which becomes the start angle of its next rotation so each turn animates from where the
     * last one stopped.
     */
    private FrameLayout compass;
    private FrameLayout compassHomeView;
    private long compassHomeIndicatorHeading;
    private FrameLayout compassPlaceView;
    private long compassPlaceIndicatorHeading;
    private ImageView compassDirectionView;
    private long compassDirectionHeading;
    /**
     * Distance and bearing of home and of the selected place for AR. -1 means not known yet, and
     * the render steps skip or hide anything that is still -1.
     */
    private double arHomeDistance = -1;
    private double arHomeDirection = -1;
    private double arPlaceDistance = -1;
    private double arPlaceDirection = -1;

    /**
     * Default display; its width turns degrees of heading into pixels in renderIndicatorView and
     * the measure strip.
     */
    private Display display;

    /**
     * The AR render loop. Each run draws once and reposts itself 210 ms later on renderingHandler,
     * so it continues until removeCallbacks in stopAr or onPause; onUpdate starts it when the
     * first sensor update of a session arrives.
     */
    private Handler renderingHandler = new Handler();
    private Runnable renderer = new Runnable() {
        public void run() {
            render();
            renderingHandler.postDelayed(this, 210);
        }
    };
    /**
     * Selected place whose distance and bearing were last computed; a new calculation runs only
     * when the map's selection no longer equals it.
     */
    private Place arOldPlace;
    /**
     * True once onUpdate has started the render loop; stopAr clears it so the next AR session
     * starts the loop again.
     */
    private boolean isArRendering;
    /**
     * Measure strip and centre needle of the camera view, created by addDirectionIndicatorViews
     * and removed by stopAr.
     */
    private ArMeasureView majorView;
    private ImageView needleView;

    /**
     * Overlays attached to the activity's content frame, not to this fragment's view. Each hide
     * method removes its overlay and nulls the field, and onPause hides all three so none stays
     * over the next screen.
     */
    private FrameLayout help;

    private LinearLayout actionSheet;
    private LinearLayout alert;

    private Location lastMapCenterLocation;

    /**
     * Each attach starts from the HOME layout, whatever layout was showing before.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        layoutMode = LayoutMode.HOME;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view, the controller and the map view. A view kept from an earlier call is first
     * taken out of its old parent; a new view is then inflated in any case and replaces it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null) {
                parent.removeView(view);
            }
        }

        try {
            // Inflated without a parent; the framework attaches the returned view.
            view = inflater.inflate(R.layout.home_fragment, null);
            // A new controller is made for each view, with this fragment as its target.
            controller = new HomeController(this);

            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            display = wm.getDefaultDisplay();

            if (view != null) {
                informationViewContainer = view.findViewById(R.id.information_view_container);

                arViewContainer = (FrameLayout) view.findViewById(R.id.ar_view_container);

                // The maps library is initialised before the map view is used, and the saved state
                // is forwarded to the map view's own onCreate.
                MapsInitializer.initialize(this.getActivity());
                mapView = (CoreMapView) view.findViewById(R.id.map);
                mapView.onCreate(savedInstanceState);
                mapView.setFragment(this);
            }
        } catch (Exception e) {
            Log.e(AppUtil.getTag(), e.getMessage());
            return null;
        }

        return view;
    }

    /**
     * Resumes the map, turns its location layer on and rebuilds the current layout. Online, the
     * HOME and AR layouts clear the three response flags and the elevation after setupLayout has
     * run; in AR the fetch that follows is the only one, because setupLayout fetches only for
     * HOME. Offline, the map is switched to the GSI_STD tile mode before the layout is built from
     * kept and database data.
     */
    public void onResume() {
        super.onResume();

        AppUtil.gaiSend(getActivity(), "トップ画面");

        if (mapView != null) {
            mapView.onResume();
            // Initializing map options.
            mapView.initializeMap();
            // The location layer is enabled only when the map view has a map.
            if (mapView.getMap() != null) {
                mapView.getMap().setMyLocationEnabled(true);
            }
        } else {
            // Do nothing.
        }

        if (AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected()) {
            setupLayout();

            if (layoutMode == LayoutMode.HOME || layoutMode == LayoutMode.AR) {
                hasPlaces = false;
                hasElevation = false;
                hasLabel = false;
                elevation = -1;

                // setupLayout has already fetched for the home layout.
                if (layoutMode == LayoutMode.AR) {
                    controller.fetch();
                }
            }
        } else {
            if (mapView != null) {
                mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_STD);
            }

            setupLayout();
        }
    }

    /**
     * Saves what must survive a pause and stops everything that runs on its own: the feed timers,
     * the map's location layer, the AR render loop and, in AR, the camera and the sensors.
     * Overlays hang on the activity's content frame, so they are removed here.
     */
    public void onPause() {
        super.onPause();

        lastMapCenterLocation = new Location("map_center_location");
        lastMapCenterLocation.setLatitude(mapView.getCenterLatLng().latitude);
        lastMapCenterLocation.setLongitude(mapView.getCenterLatLng().longitude);

        stopFeed();

        if (mapView != null) {
            // The selection is reset and then copied from the map, so the next MAP layout restores
            // its callout through restoreSelectedPlaceCallout.
            selectedPlace = null;
            if (mapView.getSelectedPlace() != null) {
                selectedPlace = mapView.getSelectedPlace();
            }
            if (mapView.getMap() != null) {
                mapView.getMap().setMyLocationEnabled(false);
            }
            mapView.onPause();
        }

        // The render loop is stopped in every layout; in AR, stopAr below also tears down the AR
        // views.
        if (renderer != null) {
            renderingHandler.removeCallbacks(renderer);
        }

        // Only an AR session has camera, sensors and markers to release.
        if (layoutMode == LayoutMode.AR) {
            stopAr();
        }

        hideAlert();
        hideActionSheet();
        hideHelp();
    }

    public void onDestroy() {
        super.onDestroy();
        // Forwards destroy to the map view when it was created.
        if (mapView != null) {
            mapView.onDestroy();
        } else {
            // Do nothing.
        }
    }

    public void onLowMemory() {
        super.onLowMemory();
        // Forwards the low-memory call to the map view when it was created.
        if (mapView != null) {
            mapView.onLowMemory();
        } else {
            // Do nothing.
        }
    }

    /**
     * Builds the layout named by layoutMode, which callers set first. Each branch sets the
     * container visibility and the map's share of the height (weight 0.6 beside the information
     * area, 1.0 alone), then runs setupNavigation and setupMapSubview and fills or replays the
     * data; NONE tears down instead.
     */
    private void setupLayout() {
        if (mapView != null) {
            // Any open map callout is closed before the layout changes.
            mapView.clearCallout();
        }

        if (layoutMode == LayoutMode.HOME) {
            // HOME never keeps a selection; only the MAP layout restores one.
            selectedPlace = null;

            arViewContainer.setVisibility(View.GONE);
            informationViewContainer.setVisibility(View.VISIBLE);
            // The fragment listens to map events from here on, so a tap on the small map reaches
            // onClick and opens the full map.
            mapView.setListener(this);

            placeSummaryView = (TextView) view.findViewById(R.id.place_summary_view);
            elevationView = (TextView) view.findViewById(R.id.elevation_view);

            // Searches from the home screen always centre on the current location.
            searchMode = SearchMode.CURRENT;

            // The detail flag is cleared and the full map's label buttons are hidden, so nothing
            // from an earlier full-map visit shows until enableMapAfterDelay runs again; the
            // centre mark shown here is hidden again by setupMapSubview.
            didLayoutMapDetail = false;
            View mapContainer = view.findViewById(R.id.map_container);
            ImageButton mapWeatherButton = (ImageButton) mapContainer.findViewById(R.id.map_button_weather);
            ImageButton mapLAlertButton = (ImageButton) mapContainer.findViewById(R.id.map_button_l_alert);
            ImageView mapCenter = (ImageView) view.findViewById(R.id.map_center);
            if (mapWeatherButton != null) {
                mapWeatherButton.setVisibility(View.GONE);
            }
            if (mapLAlertButton != null) {
                mapLAlertButton.setVisibility(View.GONE);
            }
            if (mapCenter != null) {
                mapCenter.setVisibility(View.VISIBLE);
            }

            ImageButton safetySearchButton = (ImageButton) view.findViewById(R.id.safety_search_button);
            safetySearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSafetySearchClick(v);
                }
            });
            // The search button needs a network; the enroll button below also needs a known
            // location. Both are recomputed on every HOME build.
            AppUtil.setImageButtonEnabled(
                    getActivity(),
                    AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected(),
                    safetySearchButton,
                    R.drawable.safety_confirm_button_normal
            );

            ImageButton safetyEnrollButton = (ImageButton) view.findViewById(R.id.safety_enroll_button);
            safetyEnrollButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSafetyEnrollClick(v);
                }
            });
            AppUtil.setImageButtonEnabled(
                    getActivity(),
                    AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected()
                            && CoreLocationManager.getInstance().hasLocation(),
                    safetyEnrollButton,
                    R.drawable.safety_enroll_button_normal
            );

            ((MainActivity) getActivity()).presentTab();
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.map_layout);
            // The map takes weight 0.6 of the vertical space, sharing it with the information area
            // below.
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.6f));
            setupNavigation();
            setupMapSubview();

            if (AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected()) {
                // The places are fetched and merged anew: a redraw of the last ones before the
                // answer would fetch the extra places into them again.
                hasPlaces = false;
                hasYellowPlaces = false;
                hasAEDPlaces = false;
                controller.fetch();
            } else {
                // Offline the home screen is drawn from kept data: places come from the database
                // when nothing was fetched before, elevation and labels are replayed if they were
                // kept, and the feed panels show the no-data asset.
                if (placeResponseString == null) {
                    generatePlaceResponseStringForCurrentLocationFromDB();
                }

                // With no database data placeResponseString can still be null; Gson then returns
                // null and setPlaces draws nothing.
                setPlaces(placeResponseString);

                if (elevationResponseString != null) {
                    setElevation(elevationResponseString, elevationIsGoogle);
                }

                if (labelResponseString != null) {
                    setLabel(labelResponseString);
                }

                try {
                    // Set 'no feed' message.
                    setFeed(AppUtil.loadTextAsset("feed_no_data.json", getActivity()));
                } catch (Exception e) {
                    Log.e(AppUtil.getTag(), "Exception occured.", e);
                }
            }
        } else if (layoutMode == LayoutMode.MAP) {
            // The full map hides the tab bar and takes the whole height with weight 1.0. It
            // fetches nothing: the data kept from HOME is replayed through the same setters.
            arViewContainer.setVisibility(View.GONE);
            informationViewContainer.setVisibility(View.GONE);
            ((MainActivity) getActivity()).hideTab();
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.map_layout);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

            if (placeResponseString == null) {
                generatePlaceResponseStringForCurrentLocationFromDB();
            }

            setPlaces(placeResponseString);

            if (elevationResponseString != null) {
                setElevation(elevationResponseString, elevationIsGoogle);
            }

            if (labelResponseString != null) {
                setLabel(labelResponseString);
            }

            setupNavigation();
            setupMapSubview();

            // The callout is restored 310 ms later, after the markers replayed above.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restoreSelectedPlaceCallout();
                }
            }, 310);
        } else if (layoutMode == LayoutMode.AR) {
            // AR view container is already visible.
            informationViewContainer.setVisibility(View.GONE);

            // AR hides the centre mark and keeps the map at weight 0.6 below the camera;
            // setupMapSubview then waits for the AR container's layout before adding the camera.
            didLayoutMapDetail = false;
            ImageView mapCenter = (ImageView) view.findViewById(R.id.map_center);
            if (mapCenter != null) {
                mapCenter.setVisibility(View.GONE);
            }

            FrameLayout layout = (FrameLayout) view.findViewById(R.id.map_layout);
            layout.setVisibility(View.VISIBLE);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.6f));
            // Back from the NONE layout: the map view detached there is put back as the layout's
            // first child.
            if (isMapRemoved) {
                layout.addView(mapView, 0);
                isMapRemoved = false;
            }

            setupNavigation();
            setupMapSubview();
        } else if (layoutMode == LayoutMode.NONE) {
            // NONE empties the screen while another screen is shown over it: the camera fragment
            // is removed and the map view detached, to be re-added by the next AR layout.
            removeCameraFragment();

            FrameLayout layout = (FrameLayout) view.findViewById(R.id.map_layout);
            layout.removeView(mapView);
            isMapRemoved = true;
        } else {
            // Out of scope.
        }
    }

    final void onSafetySearchClick(View v) {
        presentSafetySearchActionSheet();
    }

    final void onSafetyEnrollClick(View v) {
        ((MainActivity) getActivity()).presentSafetyEnroll(true, getString(R.string.safety_enroll_section_name_current_location), null);
    }

    /**
     * Runs 310 ms after the MAP layout is built. It logs whether a selection was kept and, if so,
     * selects the place on the map again and shows its callout.
     */
    final void restoreSelectedPlaceCallout() {
        // Restore selected place.
        Log.e(AppUtil.getTag(), new StringBuilder().append("selectedPlace is ").append(selectedPlace == null ? "null." : "not null.").toString());
        if (selectedPlace != null) {
            mapView.setSelectedPlace(selectedPlace);

            // Restore callout.
            mapView.presentSelectedCallout();
        }
    }

    /**
     * Sets the bar title and both buttons for the current layout: HOME offers help and settings,
     * MAP back and search again, AR back and refresh. Listeners are replaced on every call, so
     * each button acts for the layout built last.
     */
    private void setupNavigation() {
        LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);

        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        View leftButton = navigation.findViewById(R.id.left_button);
        View rightButton = navigation.findViewById(R.id.right_button);

        if (layoutMode == LayoutMode.HOME) {
            TextView title = (TextView) navigationTitle.findViewById(R.id.title);
            title.setText(getString(R.string.jcc_home_navigation_title));

            ImageView leftButtonImage = (ImageView) leftButton.findViewById(R.id.image);
            leftButtonImage.setImageResource(R.drawable.help_button);
            TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
            // The help button shows only its image; any text is cleared.
            leftButtonText.setText(null);
            leftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onHelpClick(v);
                }
            });

            TextView rightButtonTitle = (TextView) rightButton.findViewById(R.id.title);
            rightButtonTitle.setText(getString(R.string.navigation_preference_button_label));
            rightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onPreferenceClick(v);
                }
            });
        } else if (layoutMode == LayoutMode.MAP) {
            TextView title = (TextView) navigationTitle.findViewById(R.id.title);
            title.setText(getString(R.string.map_initial_title_label));

            ImageView leftButtonImage = (ImageView) leftButton.findViewById(R.id.image);
            leftButtonImage.setImageResource(R.drawable.navigation_back_indicator);
            TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
            leftButtonText.setText(getString(R.string.navigation_back_button_label));
            leftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onMapBackClick(v);
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){ onMapSearchAgainClick(v);
                }
            });

            TextView rightButtonTitle = (TextView) rightButton.findViewById(R.id.title);
            rightButtonTitle.setText(getString(R.string.navigation_search_again_button_label));
        } else if (layoutMode == LayoutMode.AR) {
            TextView title = (TextView) navigationTitle.findViewById(R.id.title);
            title.setText(getString(R.string.map_initial_title_label));

            ImageView leftButtonImage = (ImageView) leftButton.findViewById(R.id.image);
            leftButtonImage.setImageResource(R.drawable.navigation_back_indicator);
            TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
            leftButtonText.setText(getString(R.string.navigation_back_button_label));
            leftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onArBackClick(v);
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onArRefreshClick(v);
                }
            });

            TextView rightButtonTitle = (TextView) rightButton.findViewById(R.id.title);
            rightButtonTitle.setText(getString(R.string.navigation_refresh_button_label));
        } else {
            // Out of scope.
        }
    }

    final void onHelpClick(View v) {
        presentHelp();
    }

    final void onPreferenceClick(View v) {
        presentPreference();
    }

    /**
     * Returns from the full map to HOME. stopAr also clears the AR marks on the map; the filters
     * go back to their defaults and the tile mode to MAP_TILE_MODE_DEV, so choices made in the
     * full map do not carry over to the home screen.
     */
    final void onMapBackClick(View v) {
        stopAr();

        filters = AppConfig.getInstance().defaultFilters();
        mapView.setTileMode(AppConfig.MAP_TILE_MODE_DEV);

        layoutMode = LayoutMode.HOME;
        setupLayout();
    }

    final void onMapSearchAgainClick(View v) {
        presentMapSearchAgainActionSheet();
    }

    /**
     * Leaves AR for HOME the same way the map back button leaves the full map.
     */
    final void onArBackClick(View v) {
        stopAr();

        filters = AppConfig.getInstance().defaultFilters();
        mapView.setTileMode(AppConfig.MAP_TILE_MODE_DEV);

        layoutMode = LayoutMode.HOME;
        setupLayout();
    }

    /**
     * Clears the three flags and the elevation so every response of the new fetch is applied, then
     * fetches again.
     */
    final void onArRefreshClick(View v) {
        hasPlaces = false;
        hasElevation = false;
        hasLabel = false;
        elevation = -1;

        controller.fetch();
    }

    /**
     * Shows the overlay group of the current layout on the map and wires its buttons. HOME drops
     * any hazard mode and re-initialises the map; MAP locks the map for one second and then
     * unlocks it and shows its labels; AR waits for the AR container's first layout to add the
     * camera and start the sensors.
     */
    private void setupMapSubview() {
        View homeContainer = view.findViewById(R.id.home_container);
        View mapContainer = view.findViewById(R.id.map_container);
        View arContainer = view.findViewById(R.id.ar_container);

        if (layoutMode == LayoutMode.HOME) {
            // The home screen always reports elevation for the current location.
            elevationStringFormat = getString(R.string.map_elevation_current_location_template);

            // A hazard mode chosen in the full map is switched off on returning home.
            mapView.setHazardMode(null);

            if (hazardLayer != null) {
                hazardLayer.removeLayerFromMap();
            }

            ImageView mapCenter = (ImageView) view.findViewById(R.id.map_center);
            ImageButton mapInformationButton = (ImageButton) mapContainer.findViewById(R.id.map_button_information);
            mapInformationButton.setImageResource(R.drawable.map_button_information_for_map_location);
            if (mapCenter != null) {
                mapCenter.setVisibility(View.GONE);
            }

            hideZoomMessageForHazard();

            // Only one of the three overlay groups is visible at a time.
            homeContainer.setVisibility(View.VISIBLE);
            mapContainer.setVisibility(View.GONE);
            arContainer.setVisibility(View.GONE);

            mapView.initializeMap();
        } else if (layoutMode == LayoutMode.MAP) {
            homeContainer.setVisibility(View.GONE);
            mapContainer.setVisibility(View.VISIBLE);
            arContainer.setVisibility(View.GONE);

            // Marker taps and gestures stay off until enableMapAfterDelay runs one second later; a
            // setPlaces call in this layout turns them on sooner.
            mapView.setOnMarkerClickEnabled(false);
            mapView.setGestureEnabled(false);

            ImageButton mapTileButton = (ImageButton) mapContainer.findViewById(R.id.map_button_tile);
            mapTileButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onMapTileButtonClick(v);
                }
            });

            ImageButton mapFilterButton = (ImageButton) mapContainer.findViewById(R.id.map_button_filter);
            mapFilterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onMapFilterButtonClick(v);
                }
            });

            // The hazard and legend buttons are kept in fields because onHazardModeButtonClick
            // shows and hides the legend button.
            hazardButton = (ImageButton) mapContainer.findViewById(R.id.map_button_hazard);
            hazardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onHazardButtonClick(v);
                }
            });

            hazardLegendButton = (ImageButton) mapContainer.findViewById(R.id.map_button_legend);
            hazardLegendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onHazardLegendButtonClick(v);
                }
            });
            // The legend button stays hidden until a hazard mode is switched on.
            hazardLegendButton.setVisibility(View.GONE);

            // Kept in a field for the zoom-message helpers, which do nothing while it is null.
            zoomMessageForHazard = (LinearLayout) mapContainer.findViewById(R.id.map_zoom_message_for_hazard);
            zoomMessageForHazard.setVisibility(View.GONE);

            ImageButton mapArButton = (ImageButton) mapContainer.findViewById(R.id.map_button_ar);
            mapArButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onMapArButtonClick(v);
                }
            });

            // A fresh full map reports the current location until it is panned; the information
            // icon follows searchMode, so after a map-centre search it keeps the map-location
            // icon.
            locationInformationTitle = getString(R.string.map_information_title_current_location);
            isMapPanned = false;
            ImageButton mapInformationButton = (ImageButton) mapContainer.findViewById(R.id.map_button_information);
            mapInformationButton.setImageResource(R.drawable.map_button_information_for_current_location);
            if (searchMode == SearchMode.MAP) {
                mapInformationButton.setImageResource(R.drawable.map_button_information_for_map_location);
            }
            mapInformationButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onMapInformationButtonClick(v);
                }
            });

            // One second later the map is unlocked and the label buttons are set up.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableMapAfterDelay();
                }
            }, 1000);
        } else if (layoutMode == LayoutMode.AR) {
            homeContainer.setVisibility(View.GONE);
            mapContainer.setVisibility(View.GONE);
            arContainer.setVisibility(View.VISIBLE);

            ImageButton mapHomeButton = (ImageButton) arContainer.findViewById(R.id.map_button_home);
            mapHomeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onArHomeButtonClick(v);
                }
            });

            ImageButton mapModeButton = (ImageButton) arContainer.findViewById(R.id.map_button_map);
            mapModeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onArMapButtonClick(v);
                }
            });

            // The camera fragment needs the container's measured size, which is known only after
            // layout. The listener removes itself on its first call, so for each AR layout the
            // camera is added and AR started once.
            arViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    arViewContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // The camera goes into ar_camera_container, and startAr follows it.
                    addCameraFragment(arViewContainer.getWidth(), arViewContainer.getHeight(), R.id.ar_camera_container);
                    startAr();
                }
            });

            arViewContainer.setVisibility(View.VISIBLE);

            // Map gestures return after one second, without the label set-up the full map does.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableMapGestures();
                }
            }, 1000);
        } else {
            // Do nothing.
        }
    }

    final void onMapTileButtonClick(View v) {
        presentMapTileActionSheet();
    }

    final void onMapFilterButtonClick(View v) {
        presentMapFilterActionSheet();
    }

    private ImageButton mapAEDButton = null;

    private ImageButton hazardButton = null;
    final void onHazardButtonClick(View v) {
        presentHazardActionSheet();
    }

    /**
     * Shown only while a hazard mode is on; onHazardModeButtonClick sets its visibility.
     */
    private ImageButton hazardLegendButton = null;
    final void onHazardLegendButtonClick(View v) {
        presentHazardLegendActionSheet();
    }

    /**
     * Opens AR only when enableSensor reports the motion sensors usable; otherwise an alert is
     * shown and the layout stays as it is.
     */
    final void onMapArButtonClick(View v) {
        AppUtil.gaiSend(getActivity(), "拡大地図：ARカメラ");

        boolean available = CoreMotionManager.getInstance().enableSensor();
        if (!available) {
            presentArUnavailableAlert();
        } else {
            layoutMode = LayoutMode.AR;
            setupLayout();
        }
    }

    /**
     * Shows the information sheet for the device location, or for the map centre after a pan or a
     * search again. The device location is read first and replaced only when isMapPanned is set.
     */
    final void onMapInformationButtonClick(View v) {
        Location location = CoreLocationManager.getInstance().getLocation();
        if (isMapPanned) {
            LatLng latLng = mapView.getCenterLatLng();
            location = new Location("map_center_location");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
        }

        presentInformation(location);
    }

    /**
     * Runs one second after the full map is built: unlocks taps and gestures, turns the location
     * layer back on, shows the label buttons from labelResponse, marks the detail layout done so
     * onPan may hide the labels, and listens to map events again.
     */
    final void enableMapAfterDelay() {
        // Enable gestures.
        {
            mapView.setOnMarkerClickEnabled(true);
            mapView.setGestureEnabled(true);
            if (mapView.getMap() != null) {
                mapView.getMap().setMyLocationEnabled(true);
            }
        }

        setupLabels();
        didLayoutMapDetail = true;

        mapView.setListener(this);
    }

    /**
     * Opens the home-setting screen from AR. The NONE layout removes the camera and the map while
     * it is open. On close the home distance and bearing go back to -1 so calculateRenderingValues
     * computes them again for the possibly changed home, and the AR layout is built afresh.
     */
    final void onArHomeButtonClick(View v) {
        stopAr();

        layoutMode = LayoutMode.NONE;
        setupLayout();

        AppConfig.getInstance().getMainActivity().presentPreferenceHome(new MainActivity.OnModalCloseListener() {
            @Override
            public void onModalClose() {
                stopAr();

                arHomeDistance = -1;
                arHomeDirection = -1;

                layoutMode = LayoutMode.AR;
                setupLayout();
            }
        });
    }

    /**
     * Leaves AR for the full map; unlike the back buttons it keeps the filters and the tile mode.
     */
    final void onArMapButtonClick(View v) {
        stopAr();

        layoutMode = LayoutMode.MAP;
        setupLayout();
    }

    final void enableMapGestures() {
        // Enable gestures.
        {
            mapView.setOnMarkerClickEnabled(true);
            mapView.setGestureEnabled(true);
            if (mapView.getMap() != null) {
                mapView.getMap().setMyLocationEnabled(true);
            }
        }
    }

    private void savePlaces() {
    }

    /**
     * Builds a place response in the same JSON form as a fetched one from the local database, for
     * offline use and the AR markers. The radius setting in kilometres becomes metres (3 becomes
     * 3000), and CoreLocationManager turns it into a latitude and longitude box around the device.
     * Up to the limit setting of places in the box are read, each with its Additional rows, and
     * written into three text templates loaded from the app's assets.
     */
    private void generatePlaceResponseStringForCurrentLocationFromDB() {
        int radius = UserDefaults.getInstance().getRadius() * 1000;
        double latitudeFrom = CoreLocationManager.getInstance().latitudeFromRadiusInMeter(radius);
        double latitudeTo = CoreLocationManager.getInstance().latitudeToRadiusInMeter(radius);
        double longitudeFrom = CoreLocationManager.getInstance().longitudeFromRadiusInMeter(radius);
        double longitudeTo = CoreLocationManager.getInstance().longitudeToRadiusInMeter(radius);

        // A bound at or below zero stops here, so placeResponseString keeps its earlier value,
        // which may be null.
        if (latitudeFrom <= 0 || latitudeTo <= 0 || longitudeFrom <= 0 || longitudeTo <= 0) {
            return;
        }

        String responseTemplate;
        String placeTemplate;
        String additionalTemplate;
        // If a template cannot be loaded, nothing is built and the method returns.
        try {
            responseTemplate = AppUtil.loadTextAsset("place_response_template.txt", getActivity());
            placeTemplate = AppUtil.loadTextAsset("place_template.txt", getActivity());
            additionalTemplate = AppUtil.loadTextAsset("additional_template.txt", getActivity());
        } catch (Exception e) {
            Log.e(AppUtil.getTag(), "Exception occured on loading template.");
            return;
        }

        int limit = UserDefaults.getInstance().getLimit();
        // The box test is inclusive on all four sides and the result is capped at limit rows; no
        // order is requested.
        List<jp.minodex.guide.db.Place> places = new Select().
                from(jp.minodex.guide.db.Place.class).
                where(
                        "latitude >= ? and latitude <= ? and longitude >= ? and longitude <= ?",
                        latitudeFrom,
                        latitudeTo,
                        longitudeFrom,
                        longitudeTo).
                limit(limit).
                execute();
        String placeString = "";
        if (places.size() > 0) {
            String[] placeStrings = new String[places.size()];
            int placeCount = 0;
            for (jp.minodex.guide.db.Place place : places) {
                // One further query per place reads its additional rows, matched on the place
                // relation.
                List<Additional> additionals = new Select().
                        from(Additional.class).
                        where("place = ?", place).
                        execute();
                String additionalString = "";
                if (additionals.size() > 0) {
                    String[] additionalStrings = new String[additionals.size()];
                    int additionalCount = 0;
                    for (Additional additional : additionals) {
                        // Title and description are each wrapped in double quotes and formatted
                        // into the additional template; the pieces are joined with commas below.
                        additionalStrings[additionalCount] = String.format(additionalTemplate, new StringBuilder().append("\"").append(additional.title).append("\"").toString(), new StringBuilder().append("\"").append(additional.description).append("\"").toString());
                        additionalCount ++;
                    }
                    additionalString = StringUtils.join(additionalStrings, ',');
                }

                // Sixteen values fill the place template in order, each wrapped in double quotes
                // or given as the bare word null when missing, followed by the joined additionals.
                // The order must match the template's %s placeholders; a place titled T puts T in
                // double quotes into the title slot.
                placeStrings[placeCount] = String.format(
                        placeTemplate,
                        (place.identifier == null) ? "null" : new StringBuilder().append("\"").append(place.identifier).append("\"").toString(),
                        (place.latitude == null) ? "null" : new StringBuilder().append("\"").append(place.latitude).append("\"").toString(),
                        (place.longitude == null) ? "null" : new StringBuilder().append("\"").append(place.longitude).append("\"").toString(),
                        (place.altitude == null) ? "null" : new StringBuilder().append("\"").append(place.altitude).append("\"").toString(),
                        (place.title == null) ? "null" : new StringBuilder().append("\"").append(place.title).append("\"").toString(),
                        (place.zipCode == null) ? "null" : new StringBuilder().append("\"").append(place.zipCode).append("\"").toString(),
                        (place.address == null) ? "null" : new StringBuilder().append("\"").append(place.address).append("\"").toString(),
                        (place.tel == null) ? "null" : new StringBuilder().append("\"").append(place.tel).append("\"").toString(),
                        (place.facility == null) ? "null" : new StringBuilder().append("\"").append(place.facility).append("\"").toString(),
                        (place.facilityType == null) ? "null" : new StringBuilder().append("\"").append(place.facilityType).append("\"").toString(),
                        (place.storm_level == null) ? "null" : new StringBuilder().append("\"").append(place.storm_level).append("\"").toString(),
                        (place.strom_level == null) ? "null" : new StringBuilder().append("\"").append(place.strom_level).append("\"").toString(),
                        (place.tsunami_level == null) ? "null" : new StringBuilder().append("\"").append(place.tsunami_level).append("\"").toString(),
                        (place.annotationId == null) ? "null" : new StringBuilder().append("\"").append(place.annotationId).append("\"").toString(),
                        (place.annotationImage == null) ? "null" : new StringBuilder().append("\"").append(place.annotationImage).append("\"").toString(),
                        (place.equipment == null) ? "null" : new StringBuilder().append("\"").append(place.equipment).append("\"").toString(),
                        additionalString
                );

                placeCount ++;
            }

            // With no places the list part stays an empty string.
            placeString = StringUtils.join(placeStrings, ',');
        }

        // The joined places fill the second of the eight template slots; the other seven get the
        // word null.
        String responseString = String.format(responseTemplate, "null", placeString, "null", "null", "null", "null", "null", "null");
        placeResponseString = responseString;
    }

    public CoreMapView getMapView() {
        return mapView;
    }

    /**
     * Stores and draws a place response. It is called with fetched data, by the add methods after
     * merging, and again for every redraw such as a layout change, a filter change or a new
     * elevation. When the filter at position 7 or 8 is on and its places are not merged yet, it
     * asks for them and returns without drawing. With both on: this call starts the yellow fetch,
     * addYellowPlaces calls back and starts the AED fetch, and addAEDPlaces calls back and the
     * markers are drawn.
     */
    public void setPlaces(String response) {
        // hasPlaces turns true even when the string is null or nothing is drawn.
        hasPlaces = true;

        placeResponseString = response;

        savePlaces();

        if (mapView != null) {
            PlaceResponse placeResponse = null;
            Gson gson = new Gson();
            // Parsed on every call; Gson returns null for a null string, and then nothing is
            // drawn.
            placeResponse = gson.fromJson(placeResponseString, PlaceResponse.class);

            if (placeResponse != null) {
                // Filters are addressed by position. Index 7 triggers the yellow-place fetch and
                // index 8 triggers the AED fetch, so reordering defaultFilters changes this
                // behaviour. Offline there is nothing to fetch: the saved places hold every kind.
                boolean online = AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected();
                if (online && filters.get(7).isOn() && !hasYellowPlaces) {
                    fetchYellowPlaces();
                } else if (online && filters.get(8).isOn() && !hasAEDPlaces) {
                    fetchAEDPlaces();
                } else {
                    // The enroll button is rewired and re-enabled now that places have arrived; it
                    // still needs a network and a location.
                    ImageButton safetyEnrollButton = (ImageButton) view.findViewById(R.id.safety_enroll_button);
                    safetyEnrollButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSafetyEnrollButtonClick(v);
                        }
                    });
                    AppUtil.setImageButtonEnabled(
                            getActivity(),
                            AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected()
                                    && CoreLocationManager.getInstance().hasLocation(),
                            safetyEnrollButton,
                            R.drawable.safety_enroll_button_normal
                    );

                    // The map is reinitialised before the markers are added.
                    mapView.initializeMap();

                    // The marker centre is the map's user location, or the location manager's when
                    // the map has none; a map-centre search replaces both with the current map
                    // centre.
                    LatLng center = mapView.getUserLatLng();
                    if (center == null && CoreLocationManager.getInstance().hasLocation()) {
                        center = new LatLng(CoreLocationManager.getInstance().getLocation().getLatitude(), CoreLocationManager.getInstance().getLocation().getLongitude());
                    }
                    if (searchMode == SearchMode.MAP) {
                        center = mapView.getCenterLatLng();
                    }
                    // The filters, the elevation (-1 while unknown) and the centre go to
                    // addMarkers with the places.
                    mapView.addMarkers(placeResponse, filters, elevation, center);

                    // Only the small home map stays locked against taps and gestures.
                    if (layoutMode != LayoutMode.HOME) {
                        mapView.setOnMarkerClickEnabled(true);
                        mapView.setGestureEnabled(true);
                    } else {
                        // Do nothing.
                    }

                    if (placeSummaryView != null) {
                        // The template gets the radius setting and the number of places, for
                        // example 3 and 12.
                        placeSummaryView.setText(String.format(getString(R.string.map_place_summary_template), UserDefaults.getInstance().getRadius(), placeResponse.getPlaces().size()));
                        placeSummaryView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    final void onSafetyEnrollButtonClick(View v) {
        ((MainActivity) getActivity()).presentSafetyEnroll(true, getString(R.string.safety_enroll_section_name_current_location), null);
    }

    /**
     * Merges the places returned for the yellow filter into the kept response. The flag is set
     * first, so the setPlaces call below moves on to the AED check or to drawing instead of asking
     * again. With nothing kept the response is used whole.
     */
    public void addYellowPlaces(String response) {
        hasYellowPlaces = true;
        if (placeResponseString == null) {
            setPlaces(response);
        } else {
            PlaceResponse placeResponse = new Gson().fromJson(placeResponseString, PlaceResponse.class);
            PlaceResponse yellowPlaceResponse = new Gson().fromJson(response, PlaceResponse.class);

            // The new sections are appended to the kept ones without de-duplication, and the
            // merged object is written back to JSON so placeResponseString stays the one source
            // for redraws.
            Collection<Section> sections = placeResponse.getSections();
            sections.addAll(yellowPlaceResponse.getSections());
            placeResponse.setSections(sections);

            setPlaces(new Gson().toJson(placeResponse));
        }
    }

    /**
     * Does for the AED places what addYellowPlaces does for the yellow ones, with hasAEDPlaces as
     * the flag.
     */
    public void addAEDPlaces(String response) {
        hasAEDPlaces = true;
        if (placeResponseString == null) {
            setPlaces(response);
        } else {
            PlaceResponse placeResponse = new Gson().fromJson(placeResponseString, PlaceResponse.class);
            PlaceResponse aedPlaceResponse = new Gson().fromJson(response, PlaceResponse.class);

            Collection<Section> sections = placeResponse.getSections();
            sections.addAll(aedPlaceResponse.getSections());
            placeResponse.setSections(sections);

            setPlaces(new Gson().toJson(placeResponse));
        }
    }

    /**
     * True once places of that kind are merged into placeResponseString. The home fetch, both
     * search-again handlers and toggleAED clear them; panning does not.
     */
    private boolean hasYellowPlaces = false;
    private boolean hasAEDPlaces = false;

    /**
     * Asks the place fetcher for the yellow-filter places. The search point is the map centre, or
     * the device location in CURRENT mode when one is known. With nothing kept a full fetch is
     * made with true; otherwise the fetch gets false and the category string 6. Nothing is drawn
     * here.
     */
    private void fetchYellowPlaces() {
        // Needs the controller and a map centre; without either the call does nothing.
        if (controller != null && mapView.getCenterLatLng() != null) {
            Location location = new Location("map_center_location");
            location.setLatitude(mapView.getCenterLatLng().latitude);
            location.setLongitude(mapView.getCenterLatLng().longitude);
            if (searchMode == SearchMode.CURRENT) {
                if (CoreLocationManager.getInstance().hasLocation()) {
                    location = CoreLocationManager.getInstance().getLocation();
                }
            }

            if (placeResponseString == null) {
                controller.getPlaceFetcher().fetch(location, true);
            } else {
                controller.getPlaceFetcher().fetch(location, false, "6");
            }
        }
    }

    private int trialCountForAED = 0;
    /**
     * Asks the place fetcher for the AED places around the map centre only, never the device
     * location.
     */
    private void fetchAEDPlaces() {
        if (controller != null && mapView.getCenterLatLng() != null) {
            Location location = new Location("map_center_location");
            location.setLatitude(mapView.getCenterLatLng().latitude);
            location.setLongitude(mapView.getCenterLatLng().longitude);

            // Retry a few times while the map center is not yet available.
            if (location.getLatitude() <= 0 || location.getLongitude() <= 0) {
                // Each retry raises trialCountForAED by one after its attempt; an attempt that
                // finds the count at 5 resets it to 0 and schedules nothing more.
                if (trialCountForAED < 5) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        retryFetchAEDPlaces();
                        }
                    }, 310);
                } else {
                    trialCountForAED = 0;
                }
            } else {
                if (placeResponseString == null) {
                    controller.getPlaceFetcher().fetch(location, true);
                } else {
                    // Same call as for the yellow places, with the category string 9, which is
                    // also the id of the filter toggleAED keeps on.
                    controller.getPlaceFetcher().fetch(location, false, "9");
                }
            }
        }
    }

    /**
     * Runs the delayed attempt, then counts it.
     */
    final void retryFetchAEDPlaces() {
        fetchAEDPlaces();

        trialCountForAED ++;
    }

    /**
     * Stores and shows an elevation response, then redraws the markers with the new value.
     * isGoogle picks the parser: the Google response takes the first of its results, the other
     * source one elevation field. Both are written with elevationStringFormat, so the label names
     * the current location or the map location after the last search or pan.
     */
    public void setElevation(String response, boolean isGoogle) {
        hasElevation = true;

        elevationResponseString = response;
        elevationIsGoogle = isGoogle;

        // Looked up on each call, so the label of the current view is used.
        elevationView = (TextView) view.findViewById(R.id.elevation_view);

        if (elevationIsGoogle) {
            ElevationResponse elevationResponse = null;
            Gson gson = new Gson();
            elevationResponse = gson.fromJson(elevationResponseString, ElevationResponse.class);

            // A missing or empty result list hides the label and returns before the marker redraw.
            if (elevationResponse == null || elevationResponse.getResults() == null || elevationResponse.getResults().size() <= 0) {
                elevationView.setVisibility(View.GONE);
                return;
            } else {
                try {
                    // The first element of the results collection is taken through toArray.
                    Elevation e = (Elevation) elevationResponse.getResults().toArray()[0];
                    elevation = Double.valueOf(e.getElevation());

                    elevationView.setText(String.format(elevationStringFormat, Double.valueOf(elevation)));
                    elevationView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // A parse or format failure is logged, and elevation keeps its earlier value.
                    Log.e(AppUtil.getTag(), "Exception occured.", e);
                }
            }
        } else {
            try {
                GSIElevationResponse elevationResponse = new Gson().fromJson(elevationResponseString, GSIElevationResponse.class);
                elevation = Double.valueOf(elevationResponse.getElevation());

                elevationView.setText(String.format(elevationStringFormat, Double.valueOf(elevation)));
                elevationView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(AppUtil.getTag(), "Exception occured.", e);
            }
        }

        // Markers are redrawn only when an elevation is known and places were applied. If places
        // come later, setPlaces itself passes the elevation to addMarkers.
        if (elevation != -1 && hasPlaces && placeResponseString != null) {
            setPlaces(placeResponseString);
        } else {
            // Do nothing.
        }
    }

    /**
     * Labels only take effect through setupMapSubview. In the map layout, that schedules
     * setupLabels after its one-second delay. The AR layout shows no labels, and building it again
     * would add a second camera.
     */
    public void setLabel(String response) {
        hasLabel = true;

        // The kept string is parsed into labelResponse; a null parse hides both label buttons at
        // the next setupLabels.
        labelResponseString = response;
        labelResponse = null;
        Gson gson = new Gson();
        labelResponse = gson.fromJson(labelResponseString, LabelResponse.class);

        if (layoutMode != LayoutMode.AR) {
            setupMapSubview();
        }
    }

    /**
     * Shows the alert and weather label buttons from the first entry of each label list. The
     * drawable is found by name from the entry's feed level, so level 2 gives
     * map_button_l_alert_2; Resources.getIdentifier returns 0 when no drawable has that name. Each
     * button opens its entry's detail, and an empty list leaves its button as it was.
     */
    private void setupLabels() {
        View mapContainer = view.findViewById(R.id.map_container);
        ImageButton mapWeatherButton = (ImageButton) mapContainer.findViewById(R.id.map_button_weather);
        ImageButton mapLAlertButton = (ImageButton) mapContainer.findViewById(R.id.map_button_l_alert);

        // No labels at all hides both buttons.
        if (labelResponse == null) {
            mapLAlertButton.setVisibility(View.GONE);
            mapWeatherButton.setVisibility(View.GONE);
        } else {
            if (labelResponse.getCommons().size() > 0) {
                // The first alert entry is captured for the click listener.
                final Commons lAlert = (Commons) labelResponse.getCommons().toArray()[0];
                int imageResourceID = getResources().getIdentifier("map_button_l_alert_" + lAlert.getFeed_level(), "drawable", getActivity().getPackageName());
                mapLAlertButton.setImageResource(imageResourceID);
                mapLAlertButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLAlertButtonClick(lAlert, v);
                    }
                });

                mapLAlertButton.setVisibility(View.VISIBLE);
            } else {
                // Do nothing.
            }

            if (labelResponse.getJmx().size() > 0) {
                final Commons jmx = (Commons) labelResponse.getJmx().toArray()[0];
                int imageResourceID = getResources().getIdentifier("map_button_weather_" + jmx.getFeed_level(), "drawable", getActivity().getPackageName());
                mapWeatherButton.setImageResource(imageResourceID);
                mapWeatherButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onJmxButtonClick(jmx, v);
                    }
                });

                mapWeatherButton.setVisibility(View.VISIBLE);
            } else {
                // Do nothing.
            }
        }
    }

    /**
     * Opens the detail of the alert label on the parent container's stack; prefecture and city are
     * left null, and the back button reads the standard back label.
     */
    final void onLAlertButtonClick(Commons lAlert, View v) {
        Bundle bundle = new Bundle();

        bundle.putString("prefecture", null);
        bundle.putString("city", null);
        bundle.putString("category", lAlert.getCommons_category());
        bundle.putParcelable("commons", lAlert);
        bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));

        CommonsDetailFragment fragment = new CommonsDetailFragment();
        fragment.setArguments(bundle);
        ((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
    }

    /**
     * Same as onLAlertButtonClick, for the weather label.
     */
    final void onJmxButtonClick(Commons jmx, View v) {
        Bundle bundle = new Bundle();

        bundle.putString("prefecture", null);
        bundle.putString("city", null);
        bundle.putString("category", jmx.getCommons_category());
        bundle.putParcelable("commons", jmx);
        bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));

        CommonsDetailFragment fragment = new CommonsDetailFragment();
        fragment.setArguments(bundle);
        ((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
    }

    public boolean hasPlaces() {
        return hasPlaces;
    }

    public void setHasPlaces(boolean value) {
        hasPlaces = value;
    }

    public boolean hasElevation() {
        return hasElevation;
    }

    public void setHasElevation(boolean value) {
        hasElevation = value;
    }

    public boolean hasLabel() {
        return hasLabel;
    }

    public void setHasLabel(boolean value) {
        hasLabel = value;
    }

    /* OnMapEventListener */
    @Override
    public void onPan() {
        // These four checks only log the layout mode and the detail flag.
        if (layoutMode == LayoutMode.HOME) {
            Log.e(AppUtil.getTag(), "HOME");
        }

        if (layoutMode == LayoutMode.MAP) {
            Log.e(AppUtil.getTag(), "MAP");
        }

        if (layoutMode == LayoutMode.AR) {
            Log.e(AppUtil.getTag(), "AR");
        }

        if (didLayoutMapDetail) {
            Log.e(AppUtil.getTag(), "didLayoutMapDetail is true.");
        }

        // Panning the full map switches the information context to the map centre and resets the
        // label buttons. The merged-place flags stay: the places are refetched (and the flags
        // cleared) only by a search again or the home's fetch, and every marker redraw reports a
        // pan.
        if (layoutMode == LayoutMode.MAP) {
            // Reset label buttons.
            if (didLayoutMapDetail) {
                View mapContainer = view.findViewById(R.id.map_container);
                ImageButton mapWeatherButton = (ImageButton) mapContainer.findViewById(R.id.map_button_weather);
                ImageButton mapLAlertButton = (ImageButton) mapContainer.findViewById(R.id.map_button_l_alert);
                ImageView mapCenter = (ImageView) view.findViewById(R.id.map_center);
                if (mapWeatherButton != null) {
                    mapWeatherButton.setVisibility(View.GONE);
                }
                if (mapLAlertButton != null) {
                    mapLAlertButton.setVisibility(View.GONE);
                }
                if (mapCenter != null) {
                    mapCenter.setVisibility(View.VISIBLE);
                }

                ImageButton mapInformationButton = (ImageButton) mapContainer.findViewById(R.id.map_button_information);
                mapInformationButton.setImageResource(R.drawable.map_button_information_for_map_location);
            }

            // The information sheet and elevation label now name the map location, and the
            // information button uses the map centre.
            locationInformationTitle = getString(R.string.map_information_title_map_location);
            elevationStringFormat = getString(R.string.map_elevation_map_location_template);
            isMapPanned = true;

            // Each pan rechecks the hazard zoom range, adding or removing the overlay and the zoom
            // message.
            presentHazardZoomMessageIfNeeded();
        } else {
            // Do nothing.
        }
    }

    @Override
    public void onZoom() {
    }

    @Override
    public void onClick() {
        // A tap on the small home map opens the full map; taps in other layouts are ignored.
        if (layoutMode == LayoutMode.HOME) {
            AppUtil.gaiSend(getActivity(), "トップ：マップ拡大");
            layoutMode = LayoutMode.MAP;
            setupLayout();
        } else {
            // Do nothing.
        }
    }

    @Override
    public void onLongPress() {
    }

    private void presentContainer(Animation.AnimationListener animationListener) {
        ViewHeightAnimation a = new ViewHeightAnimation(informationViewContainer, 0, containerHeight);
        a.setDuration(100);
        a.setAnimationListener(animationListener);
        view.startAnimation(a);
    }

    private void hideContainer(Animation.AnimationListener animationListener) {
        containerHeight = informationViewContainer.getLayoutParams().height;
        ViewHeightAnimation a = new ViewHeightAnimation(informationViewContainer, containerHeight, 0);
        a.setDuration(100);
        a.setAnimationListener(animationListener);
        view.startAnimation(a);
    }

    /**
     * Finds the spinner inside one of three frames chosen by type: the regional panel, the
     * disaster panel or the map layout. It returns null after logging when the view or the frame
     * is missing, so every caller checks before starting or stopping it.
     */
    private ActivityIndicatorView getActivityIndicatorView(IndicatorType type) {
        ActivityIndicatorView view = null;

        if (this.view == null) {
            Log.e(AppUtil.getTag(), "View is null.");
        } else {
            FrameLayout layout = null;
            if (type == IndicatorType.REGIONAL_INFO) {
                layout = (FrameLayout) this.view.findViewById(R.id.regional_info_view);
            }
            if (type == IndicatorType.DISASTER_INFO) {
                layout = (FrameLayout) this.view.findViewById(R.id.disaster_info_view);
            }
            if (type == IndicatorType.MAP) {
                layout = (FrameLayout) this.view.findViewById(R.id.map_layout);
            }

            if (layout == null) {
                Log.e(AppUtil.getTag(), "Layout object for indicator view is null.");
            } else {
                view = (ActivityIndicatorView) layout.findViewById(R.id.activity_indicator_view);
            }
        }

        return view;
    }

    public void presentMapIndicator() {
        ActivityIndicatorView activityIndicatorView = getActivityIndicatorView(IndicatorType.MAP);
        if (activityIndicatorView != null) {
            activityIndicatorView.start();
        }
    }

    public void hideMapIndicator() {
        ActivityIndicatorView activityIndicatorView = getActivityIndicatorView(IndicatorType.MAP);
        if (activityIndicatorView != null) {
            activityIndicatorView.stop();
        }
    }

    /**
     * Spinners on both feed panels; doTranslation shows them and reloadFeedData hides them.
     */
    public void presentFeedIndicator() {
        presentRegionalInfoIndicator();
        presentDisasterInfoIndicator();
    }

    public void hideFeedIndicator() {
        hideRegionalInfoIndicator();
        hideDisasterInfoIndicator();
    }

    private void presentRegionalInfoIndicator() {
        ActivityIndicatorView activityIndicatorView = getActivityIndicatorView(IndicatorType.REGIONAL_INFO);
        if (activityIndicatorView != null) {
            activityIndicatorView.start();
        }
    }

    private void hideRegionalInfoIndicator() {
        ActivityIndicatorView activityIndicatorView = getActivityIndicatorView(IndicatorType.REGIONAL_INFO);
        if (activityIndicatorView != null) {
            activityIndicatorView.stop();
        }
    }

    private void presentDisasterInfoIndicator() {
        ActivityIndicatorView activityIndicatorView = getActivityIndicatorView(IndicatorType.DISASTER_INFO);
        if (activityIndicatorView != null) {
            activityIndicatorView.start();
        }
    }

    private void hideDisasterInfoIndicator() {
        ActivityIndicatorView activityIndicatorView = getActivityIndicatorView(IndicatorType.DISASTER_INFO);
        if (activityIndicatorView != null) {
            activityIndicatorView.stop();
        }
    }

    /**
     * Parses a new feed and restarts both panels. Cached translations belong to the previous feed,
     * so they and the translated flag are cleared first. The feed is parsed twice: feedResponse
     * gets the no-data lists in place of empty ones, while feedResponseTranslated keeps the lists
     * as sent. Any failure is logged and the panels are not restarted.
     */
    public void setFeed(String feed) {
        try {
            didTranslateFeed = false;
            stringsForTranslatedFeedFirst = null;
            stringsForTranslatedFeedSecond = null;

            // The no-data feed is loaded from the assets on each call; only a list that is present
            // but empty is replaced by it, and a null list is left as it is.
            String feedNoData = AppUtil.loadTextAsset("feed_no_data.json", AppConfig.getInstance().getMainActivity());
            FeedResponse feedNoDataResponse = new Gson().fromJson(feedNoData, FeedResponse.class);

            feedResponse = new Gson().fromJson(feed, FeedResponse.class);

            feedResponseTranslated = null;
            feedResponseTranslated = new Gson().fromJson(feed, FeedResponse.class);

            if (feedResponse.getFirst() != null && feedResponse.getFirst().isEmpty()) {
                feedResponse.setFirst(feedNoDataResponse.getFirst());
            }
            if (feedResponse.getSecond() != null && feedResponse.getSecond().isEmpty()) {
                feedResponse.setSecond(feedNoDataResponse.getSecond());
            }

            setupTranslationButton();

            startFeed();
        } catch (Exception e) {
            Log.e(AppUtil.getTag(), "Exception occured.", e);
        }
    }

    /**
     * Cancels both panel timers. A cancelled timer runs no further ticks, but a step it already
     * posted to handler still runs.
     */
    private void stopFeed() {
        for (Timer feedTimer : feedTimers) {
            if (feedTimer != null) {
                feedTimer.purge();
                feedTimer.cancel();
            }
        }
    }

    /**
     * Looks up both panels' content views and shows the next entry in each; nothing happens before
     * the view exists.
     */
    private void startFeed() {
        if (view == null) {
        } else {
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.regional_info_view);
            feedFirstView = (LinearLayout) layout.findViewById(R.id.content_view);

            layout = (FrameLayout) view.findViewById(R.id.disaster_info_view);
            feedSecondView = (LinearLayout) layout.findViewById(R.id.content_view);

            standbyContent();
        }
    }

    /**
     * Advances both panels, the regional one first.
     */
    final void standbyContent() {
        standbyContent(true, feedFirstIndex, feedFirstView);
        standbyContent(false, feedSecondIndex, feedSecondView);
    }

    /**
     * Shows the entry after index in one panel and, for lists of more than one entry, schedules
     * the next step. isFirst picks the list, the translated strings and the timer slot.
     */
    private void standbyContent(final boolean isFirst, int index, final View cell) {
        // This panel's running rotation timer is cancelled first. Each call schedules a fresh one
        // after its animation ends, and without this the timers would pile up.
        Timer feedTimer = feedTimers[isFirst ? 0 : 1];
        if (feedTimer != null) {
            feedTimer.purge();
            feedTimer.cancel();
        }

        List<Commons> commonses = (List<Commons>) feedResponse.getFirst();
        List<String> translated = stringsForTranslatedFeedFirst;
        if (!isFirst) {
            commonses = (List<Commons>) feedResponse.getSecond();
            translated = stringsForTranslatedFeedSecond;
        }

        // Steps to the next entry and wraps: with three entries an index of 2 gives 3, past the
        // last index 2, so entry 0 is shown; the starting -1 gives 0.
        int count = index + 1;
        if (count > commonses.size() - 1) {
            count = 0;
        }

        final Commons commons;
        if (isFirst) {
            feedFirstIndex = count;
            commons = commonses.get(feedFirstIndex);
        } else {
            feedSecondIndex = count;
            commons = commonses.get(feedSecondIndex);
        }

        // The level icon is hidden first and shown again only when this entry has a level image or
        // attachments.
        TextView textView = (TextView) cell.findViewById(R.id.text);
        TextView detailView = (TextView) cell.findViewById(R.id.detail);
        ImageView indicatorView = (ImageView) cell.findViewById(R.id.accessory_disclosure_indicator);
        ImageView feedLevelView = (ImageView) cell.findViewById(R.id.feed_level);
        feedLevelView.setVisibility(View.GONE);

        // A no-data entry shows fixed texts without the disclosure arrow, gets no new click
        // listener and schedules no timer, so that panel stops rotating.
        if (commons.getCommons_category() != null && commons.getCommons_category().equals("NoData")) {
            textView.setText(getString(R.string.commons_no_data_title));
            detailView.setText(getString(R.string.commons_no_data_body));

            indicatorView.setVisibility(View.INVISIBLE);
        } else {
            // When a translation is active, the text comes from the translated list, which holds a
            // title and a body for each entry. The untranslated fallbacks use an empty string so
            // that a null title never reaches setText.
            String text = (didTranslateFeed ? translated.get(2 * count) : commons.getPn_title() != null ? commons.getPn_title() : "");
            // With a translation active, entry 1 reads its title from position 2 and its body from
            // position 3 of the translated list.
            textView.setText(text);

            String detail = (didTranslateFeed ? translated.get(2 * count + 1) : commons.getPn_body() != null ? commons.getPn_body() : "");
            detailView.setText(detail);

            if (commons.getCommons_category() != null && commons.getFeed_level() != null) {
                // -999999 stays when the category matches neither name; together with
                // getIdentifier's 0 for a missing drawable, only a positive id shows the icon. The
                // name is the category's prefix plus the level, so a weather entry at level 2
                // looks for feed_commons_jmx_2.
                int imageResourceID = -999999;
                if (commons.getCommons_category().equals("EvacuationOrder")) {
                    imageResourceID = getResources().getIdentifier("feed_commons_l_alert_" + commons.getFeed_level(), "drawable", getActivity().getPackageName());
                }
                if (commons.getCommons_category().equals("WeatherEmergencyWarningsAndWarningsAndAdvisories")) {
                    imageResourceID = getResources().getIdentifier("feed_commons_jmx_" + commons.getFeed_level(), "drawable", getActivity().getPackageName());
                }

                if (imageResourceID > 0) {
                    feedLevelView.setVisibility(View.VISIBLE);
                    feedLevelView.setImageResource(imageResourceID);
                }
            }

            // An entry with attachments shows the attachment icon, replacing any level icon set
            // above.
            if (commons.getAttachments() != null && commons.getAttachments().size() > 0) {
                feedLevelView.setVisibility(View.VISIBLE);
                feedLevelView.setImageResource(R.drawable.commons_attachment);
            }

            // The click opens this entry's detail; the listener is replaced at every step.
            final Commons finalCommons = commons;
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFeedCellClick(isFirst, finalCommons, v);
                }
            });

            // A single-entry list is shown without the fade and never rotates.
            if (commonses.size() != 1) {
                ViewAnimation.transitionCrossDissolveIn(getActivity(), cell, new ViewAnimationObserver() {
                    public void onAnimationDidStop(boolean finished) {
                    }

                    // The timer is made only after the fade-in ends and stored in the panel's
                    // slot, so the next standbyContent cancels it. Its first tick comes
                    // FEED_DURATION later and posts the next step through handler, unless the main
                    // activity reports the feed as held; then the timer tries again after another
                    // FEED_DURATION. Each step cancels the timer that called it, so each timer in
                    // effect leads to one step.
                    public void onAnimationDidStop(boolean finished, Object context) {
                        Timer feedTimer = new Timer();
                        feedTimers[isFirst ? 0 : 1] = feedTimer;
                        TimerTask task = new TimerTask() {
                            public void run() {
                                if (AppConfig.getInstance().getMainActivity() == null || !AppConfig.getInstance().getMainActivity().isFeedHolding()) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            HomeFragment.this.standbyContent(isFirst, (isFirst ? feedFirstIndex : feedSecondIndex), cell);
                                        }
                                    });
                                }
                            }
                        };
                        feedTimer.scheduleAtFixedRate(task, FEED_DURATION, FEED_DURATION);
                    }
                });
            } else {
                // Do nothing.
            }
        }
    }

    /**
     * Opens the tapped entry's detail, with the app name as the back-button text.
     */
    final void onFeedCellClick(boolean isFirst, Commons finalCommons, View v) {
        if (isFirst) {
            AppUtil.gaiSend(getActivity(), "トップ：防災情報（上）");
        } else {
            AppUtil.gaiSend(getActivity(), "トップ：防災情報（下）");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("commons", finalCommons);
        bundle.putString("navigation_back_text", getString(R.string.app_name));

        CommonsDetailFragment fragment = new CommonsDetailFragment();
        fragment.setArguments(bundle);
        ((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
    }

    /* ActionSheets */
    private void presentMapSearchAgainActionSheet() {
        // Shows the search-again sheet over the activity content, closing an open alert first.
        // Tapping the sheet's background or cancel closes it; the two options search again around
        // the current location or the map centre.
        if (alert != null) {
            hideAlert();
        }

        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_search_again_action_sheet, null);
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchAgainSheetClick(v);
            }
        });

        Button currentLocationButton = (Button) actionSheet.findViewById(R.id.search_again_current_location_button);
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchAgainCurrentLocationClick(v);
            }
        });

        Button mapLocationButton = (Button) actionSheet.findViewById(R.id.search_again_map_location_button);
        mapLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchAgainMapLocationClick(v);
            }
        });


        Button cancelButton = (Button) actionSheet.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchAgainCancelClick(v);
            }
        });

        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    final void onSearchAgainSheetClick(View v) {
        hideActionSheet();
    }

    /**
     * Searches again around the device location. The response flags, both merge flags and the
     * detail flag are cleared first, so every response of the new fetch is applied and setPlaces
     * fetches the extra places again; searchMode CURRENT makes the marker centre the user
     * location.
     */
    final void onSearchAgainCurrentLocationClick(View v) {
        AppUtil.gaiSend(getActivity(), "拡大地図：現在地から再検索");

        hideActionSheet();

        searchMode = SearchMode.CURRENT;
        hasPlaces = false;
        hasElevation = false;
        hasLabel = false;
        hasYellowPlaces = false;
        hasAEDPlaces = false;
        didLayoutMapDetail = false;
        controller.fetch(CoreLocationManager.getInstance().getLocation());

        // The information icon, the sheet title and the elevation wording switch to the current
        // location.
        ImageButton mapInformationButton = (ImageButton) view.findViewById(R.id.map_container).findViewById(R.id.map_button_information);
        mapInformationButton.setImageResource(R.drawable.map_button_information_for_current_location);
        locationInformationTitle = getString(R.string.map_information_title_current_location);
        isMapPanned = true;
        elevationStringFormat = getString(R.string.map_elevation_current_location_template);
    }

    /**
     * Searches again around the map centre. With searchMode MAP, setPlaces centres the markers on
     * the map centre and fetchYellowPlaces searches there; the flags are cleared as for the
     * current-location search.
     */
    final void onSearchAgainMapLocationClick(View v) {
        AppUtil.gaiSend(getActivity(), "拡大地図：地図中心から再検索");

        hideActionSheet();

        LatLng latLng = mapView.getCenterLatLng();
        Location location = new Location("map_center_location");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);

        searchMode = SearchMode.MAP;
        hasPlaces = false;
        hasElevation = false;
        hasLabel = false;
        hasYellowPlaces = false;
        hasAEDPlaces = false;
        didLayoutMapDetail = false;
        controller.fetch(location);

        ImageButton mapInformationButton = (ImageButton) view.findViewById(R.id.map_container).findViewById(R.id.map_button_information);
        mapInformationButton.setImageResource(R.drawable.map_button_information_for_map_location);
        locationInformationTitle = getString(R.string.map_information_title_map_location);
        isMapPanned = true;
        elevationStringFormat = getString(R.string.map_elevation_map_location_template);
    }

    final void onSearchAgainCancelClick(View v) {
        hideActionSheet();
    }

    /**
     * Offers three ways to look for people: the app's safety-search screen, or one of two web
     * pages opened in a modal web view with URLs from URLStringFactory. Each choice closes the
     * sheet first; the background and cancel close it too.
     */
    private void presentSafetySearchActionSheet() {
        if (alert != null) {
            hideAlert();
        }

        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.home_safety_search_action_sheet, null);
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSafetySearchSheetClick(v);
            }
        });

        Button cancelButton = (Button) actionSheet.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSafetySearchCancelClick(v);
            }
        });

        Button safetySearchButton = (Button) actionSheet.findViewById(R.id.google_person_finder_button);
        safetySearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSafetySearchOptionClick(v);
            }
        });

        Button web171Button = (Button) actionSheet.findViewById(R.id.web171_button);
        web171Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            onWeb171ButtonClick(v);
            }
        });

        Button jAnpiButton = (Button) actionSheet.findViewById(R.id.j_anpi_button);
        jAnpiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJAnpiButtonClick(v);
            }
        });

        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    final void onSafetySearchSheetClick(View v) {
        hideActionSheet();
    }

    final void onSafetySearchCancelClick(View v) {
        hideActionSheet();
    }

    final void onSafetySearchOptionClick(View v) {
        AppUtil.gaiSend(getActivity(), "安否確認");

        hideActionSheet();
        ((MainActivity) getActivity()).presentSafetySearch();
    }

    final void onWeb171ButtonClick(View v) {
        AppUtil.gaiSend(getActivity(), "安否確認：災害用伝言板");

        hideActionSheet();
        ((MainActivity)getActivity()).presentModalWeb(URLStringFactory.URLStringForWeb171(), getString(R.string.home_safety_search_web171_initial_title));
    }

    final void onJAnpiButtonClick(View v) {
        AppUtil.gaiSend(getActivity(), "安否確認：J-anpi検索");

        hideActionSheet();
        ((MainActivity)getActivity()).presentModalWeb(URLStringFactory.URLStringForJAnpi(), getString(R.string.home_safety_search_j_anpi_initial_title));
    }

    /**
     * Shows the legend of the current hazard mode and does nothing when none is on. The volcano
     * mode opens a separate legend screen. The other modes use the legend sheet, which starts with
     * the landslide-warning image, switches to the inundation image for that mode, and for active
     * faults hides the image and loads a localised HTML legend from the assets.
     */
    private void presentHazardLegendActionSheet() {
        if (alert != null) {
            hideAlert();
        }

        if (actionSheet != null) {
            hideActionSheet();
        }

        if (mapView.getHazardMode() != null) {
            if (mapView.getHazardMode().equals(AppConfig.MAP_HAZARD_MODE_VOLCANO)) {
                ((MainActivity)getActivity()).presentVolcanoLegend("VolcanoLegendMtFuji.plist");
            } else {
                actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_hazard_legend, null);
                actionSheet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    onHazardLegendSheetClick(v);
                    }
                });

                ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHazardLegendCloseClick(v);
            }
                });

                ImageView imageView = (ImageView) actionSheet.findViewById(R.id.image_view);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.map_legend_landslide_warning));
                if (mapView.getHazardMode().equals(AppConfig.MAP_HAZARD_MODE_INUNDATION)) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.map_legend_inundation));
                }
                if (mapView.getHazardMode().equals(AppConfig.MAP_HAZARD_MODE_ACTIVE_FAULT)) {
                    imageView.setVisibility(View.GONE);

                    WebView webView = (WebView) actionSheet.findViewById(R.id.web_view);
                    // The web view fits the page to its width, allows zoom, script and DOM
                    // storage, and gets a transparent background.
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setDatabaseEnabled(true);
                    webView.getSettings().setAppCacheEnabled(false);
                    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(AppUtil.i18nAssetURL("file:///android_asset/hazard_legend_active_fault.html", getActivity()));
                }

                FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
                masterLayout.addView(actionSheet);
            }
        }
    }

    final void onHazardLegendSheetClick(View v) {
        hideActionSheet();
    }

    final void onHazardLegendCloseClick(View v) {
        hideActionSheet();
    }

    /**
     * Offers the four hazard modes. Each button carries the zoom range its overlay is drawn in: 14
     * to 22 for landslide warning and inundation, 8 to 13 for active faults, 1 to 28 for
     * volcanoes. presentHazardZoomMessageIfNeeded repeats the first two ranges.
     */
    private void presentHazardActionSheet() {
        if (alert != null) {
            hideAlert();
        }

        if (actionSheet != null) {
            hideActionSheet();
        }

        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_hazard, null);
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHazardSheetClick(v);
            }
        });

        ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHazardCloseClick(v);
            }
        });

        float startLevel = 14;
        float stopLevel = 22;
        setupHazardActionSheetButton(R.id.landslide_warning, startLevel, stopLevel, AppConfig.MAP_HAZARD_MODE_LANDSLIDE_WARNING, R.drawable.map_hazard_landslide_warning_on, R.drawable.map_hazard_landslide_warning_off, R.string.map_hazard_landslide_warning_title);
        setupHazardActionSheetButton(R.id.inundation, startLevel, stopLevel, AppConfig.MAP_HAZARD_MODE_INUNDATION, R.drawable.map_hazard_inundation_on, R.drawable.map_hazard_inundation_off, R.string.map_hazard_inundation_title);

        startLevel = 8;
        stopLevel = 13;
        setupHazardActionSheetButton(R.id.active_fault, startLevel, stopLevel, AppConfig.MAP_HAZARD_MODE_ACTIVE_FAULT, R.drawable.map_hazard_active_fault_on, R.drawable.map_hazard_active_fault_off, R.string.map_hazard_active_fault_title);

        startLevel = 1;
        stopLevel = 28;
        setupHazardActionSheetButton(R.id.volcano, startLevel, stopLevel, AppConfig.MAP_HAZARD_MODE_VOLCANO, R.drawable.map_hazard_volcano_on, R.drawable.map_hazard_volcano_off, R.string.map_hazard_volcano_title);


        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    final void onHazardSheetClick(View v) {
        hideActionSheet();
    }

    final void onHazardCloseClick(View v) {
        hideActionSheet();
    }

    /**
     * Sets up one mode button: its background shows on for the mode currently set and off
     * otherwise, and its click carries the mode and its zoom range.
     */
    private void setupHazardActionSheetButton(int layoutID, final float startLevel, final float stopLevel, final String hazardMode, int resourceOnID, int resourceOffID, int titleID) {
        LinearLayout layout = (LinearLayout) actionSheet.findViewById(layoutID);

        ImageButton button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getHazardMode() == null || !mapView.getHazardMode().equals(hazardMode) ? getResources().getDrawable(resourceOffID) : getResources().getDrawable(resourceOnID));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHazardModeButtonClick(hazardMode, startLevel, stopLevel, v);
            }
        });

        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(titleID));
    }

    /**
     * Toggles a hazard mode. Tapping the mode already on leaves mode null, which switches hazards
     * off with the legend button hidden; any other mode is switched on and the legend button
     * shown. First the camera is moved into the mode's range: at zoom 10, inundation (14 to 22)
     * moves it to 14, and at zoom 15 active faults (8 to 13) move it to 13. The move happens even
     * when switching off.
     */
    final void onHazardModeButtonClick(String hazardMode, float startLevel, float stopLevel, View v) {
        String mode = null;

        hazardLegendButton.setVisibility(View.GONE);

        if (mapView.getHazardMode() == null || !mapView.getHazardMode().equals(hazardMode)) {
            mode = hazardMode;
            hazardLegendButton.setVisibility(View.VISIBLE);
        }

        // Tilt, bearing and target are kept, so only the zoom changes.
        float zoomLevel = mapView.getMap().getCameraPosition().zoom;
        float tilt = mapView.getMap().getCameraPosition().tilt;
        float bearing = mapView.getMap().getCameraPosition().bearing;
        LatLng target = mapView.getMap().getCameraPosition().target;

        if (zoomLevel < startLevel) {
            CameraPosition position = new CameraPosition(target, startLevel, tilt, bearing);
            CameraUpdate camera = CameraUpdateFactory.newCameraPosition(position);
            mapView.getMap().moveCamera(camera);
        }

        if (zoomLevel > stopLevel) {
            CameraPosition position = new CameraPosition(target, stopLevel, tilt, bearing);
            CameraUpdate camera = CameraUpdateFactory.newCameraPosition(position);
            mapView.getMap().moveCamera(camera);
        }

        mapView.setHazardMode(mode);

        hideActionSheet();
    }

    /**
     * Offers the five tile modes. Each button shows on for the current tile mode, and a choice
     * sets that mode on the map and closes the sheet.
     */
    private void presentMapTileActionSheet() {
        if (alert != null) {
            hideAlert();
        }

        if (actionSheet != null) {
            hideActionSheet();
        }

        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_tile, null);
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTileSheetClick(v);
            }
        });

        ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTileCloseClick(v);
            }
        });

        LinearLayout layout = (LinearLayout) actionSheet.findViewById(R.id.dev);
        ImageButton button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_DEV) ? getResources().getDrawable(R.drawable.map_tile_dev_on) : getResources().getDrawable(R.drawable.map_tile_dev_off));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDevTileClick(v);
            }
        });
        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_dev));

        layout = (LinearLayout) actionSheet.findViewById(R.id.std);
        button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_STD) ? getResources().getDrawable(R.drawable.map_tile_gsi_std_on) : getResources().getDrawable(R.drawable.map_tile_gsi_std_off));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            onGsiStdTileClick(v);
            }
        });
        title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_gsi_std));

        layout = (LinearLayout) actionSheet.findViewById(R.id.pale);
        button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_PALE) ? getResources().getDrawable(R.drawable.map_tile_gsi_pale_on) : getResources().getDrawable(R.drawable.map_tile_gsi_pale_off));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGsiPaleTileClick(v);
            }
        });
        title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_gsi_pale));

        layout = (LinearLayout) actionSheet.findViewById(R.id.ort);
        button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_ORT) ? getResources().getDrawable(R.drawable.map_tile_gsi_ort_on) : getResources().getDrawable(R.drawable.map_tile_gsi_ort_off));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGsiOrtTileClick(v);
            }
        });
        title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_gsi_ort));

        layout = (LinearLayout) actionSheet.findViewById(R.id.relief);
        button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_RELIEF) ? getResources().getDrawable(R.drawable.map_tile_gsi_relief_on) : getResources().getDrawable(R.drawable.map_tile_gsi_relief_off));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGsiReliefTileClick(v);
            }
        });
        title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_gsi_relief));

        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    final void onTileCloseClick(View v) {
        hideActionSheet();
    }

    final void onTileSheetClick(View v) {
        hideActionSheet();
    }

    final void onDevTileClick(View v) {
        AppUtil.gaiSend(getActivity(), "マップ：標準マップ");

        mapView.setTileMode(AppConfig.MAP_TILE_MODE_DEV);

        hideActionSheet();
    }

    final void onGsiStdTileClick(View v) {
        AppUtil.gaiSend(getActivity(), "マップ：国土地理院　標準地図");

        mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_STD);

        hideActionSheet();
    }

    final void onGsiPaleTileClick(View v) {
        AppUtil.gaiSend(getActivity(), "マップ：国土地理院　淡色地図");

        mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_PALE);

        hideActionSheet();
    }

    final void onGsiOrtTileClick(View v) {
        AppUtil.gaiSend(getActivity(), "マップ：国土地理院　オルソ地図");

        mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_ORT);

        hideActionSheet();
    }

    final void onGsiReliefTileClick(View v) {
        AppUtil.gaiSend(getActivity(), "マップ：国土地理院　色別標高図");

        mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_RELIEF);

        hideActionSheet();
    }

    /**
     * Shows the filters as four rows of two, at list positions 0 and 1, 2 and 3, 4 and 5, and 6
     * and 7; positions from 8 on get no button here.
     */
    private void presentMapFilterActionSheet() {
        AppUtil.gaiSend(getActivity(), "拡大地図：フィルタ");

        if (alert != null) {
            hideAlert();
        }

        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_filter, null);
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterSheetClick(v);
            }
        });

        ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterCloseClick(v);
            }
        });

        int filterCounter = 0;
        setupMapFilterActionSheetRow(R.id.first_row, filterCounter);
        filterCounter += 2;
        setupMapFilterActionSheetRow(R.id.second_row, filterCounter);
        filterCounter += 2;
        setupMapFilterActionSheetRow(R.id.third_row, filterCounter);
        filterCounter += 2;
        setupMapFilterActionSheetRow(R.id.forth_row, filterCounter);

        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    final void onFilterCloseClick(View v) {
        hideActionSheet();
    }

    final void onFilterSheetClick(View v) {
        hideActionSheet();
    }

    /**
     * Fills one row from the filter at filterCounter and the next one. The icon is found by name
     * from the filter's image plus _on or _off, so an image x that is on gives drawable/x_on. A
     * filter with id 6 or 9 is not set up; when it is the first, the whole row, second button
     * included, keeps its layout defaults. A second position past the list's end hides the second
     * button.
     */
    private void setupMapFilterActionSheetRow(int rowId, final int filterCounter) {
        if (actionSheet != null) {
            LinearLayout row = (LinearLayout) actionSheet.findViewById(rowId);

            int first_counter = filterCounter;
            Filter filter = filters.get(first_counter);
            if (filter.getId() != 6 && filter.getId() != 9) {
                String resourcePath = new StringBuilder().append("drawable/").append(filters.get(first_counter).getImage())
                        .append((filters.get(first_counter).isOn()) ? "_on" : "_off").toString();
                // getIdentifier returns 0 when no drawable has that name.
                int resourceId = getResources().getIdentifier(resourcePath, null, getActivity().getPackageName());

                LinearLayout button = (LinearLayout) row.findViewById(R.id.first_button);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFirstFilterClick(filterCounter, v);
                    }
                });

                ImageView imageView = (ImageView) button.findViewById(R.id.image);
                imageView.setImageResource(resourceId);

                TextView textView = (TextView) button.findViewById(R.id.title);
                textView.setText(filters.get(first_counter).getTitle());

                final int second_counter = filterCounter + 1;
                if (second_counter > filters.size() - 1) {
                    LinearLayout secondButton = (LinearLayout) row.findViewById(R.id.second_button);
                    secondButton.setVisibility(View.GONE);
                } else {
                    filter = filters.get(second_counter);
                    if (filter.getId() != 6 && filter.getId() != 9) {
                        String resourcePath1 = new StringBuilder().append("drawable/").append(filters.get(second_counter).getImage())
                                .append((filters.get(second_counter).isOn()) ? "_on" : "_off").toString();
                        int resourceId1 = getResources().getIdentifier(resourcePath1, null, getActivity().getPackageName());

                        LinearLayout button1 = (LinearLayout) row.findViewById(R.id.second_button);

                        button1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            onSecondFilterClick(second_counter, v);
                            }
                        });

                        ImageView imageView1 = (ImageView) button1.findViewById(R.id.image);
                        imageView1.setImageResource(resourceId1);

                        TextView textView1 = (TextView) button1.findViewById(R.id.title);
                        textView1.setText(filters.get(second_counter).getTitle());
                    }
                }
            }
        }
    }

    /**
     * Flips the filter, updates its icon and redraws. Turning on position 8 fetches the AED
     * places; any other change clears the markers and redraws from the kept string, where
     * setPlaces may first fetch extra places still missing for positions 7 and 8.
     */
    final void onFirstFilterClick(int firstCounter, View v) {
        filters.get(firstCounter).setOn(!filters.get(firstCounter).isOn());
        String resourcePath1 = new StringBuilder().append("drawable/").append(filters.get(firstCounter).getImage())
                .append((filters.get(firstCounter).isOn()) ? "_on" : "_off").toString();
        int resourceId1 = getResources().getIdentifier(resourcePath1, null, getActivity().getPackageName());

        ImageView imageView1 = (ImageView) v.findViewById(R.id.image);
        imageView1.setImageResource(resourceId1);

        if (firstCounter == 8 && filters.get(firstCounter).isOn()) {
            fetchAEDPlaces();
        } else {
            mapView.clearMarkers();
            setPlaces(placeResponseString);
        }
    }

    /**
     * Same as onFirstFilterClick for the second button, where turning on position 7 fetches the
     * yellow places.
     */
    final void onSecondFilterClick(int secondCounter, View v) {
        filters.get(secondCounter).setOn(!filters.get(secondCounter).isOn());
        String resourcePath1 = new StringBuilder().append("drawable/").append(filters.get(secondCounter).getImage())
                .append((filters.get(secondCounter).isOn()) ? "_on" : "_off").toString();
        int resourceId1 = getResources().getIdentifier(resourcePath1, null, getActivity().getPackageName());

        ImageView imageView1 = (ImageView) v.findViewById(R.id.image);
        imageView1.setImageResource(resourceId1);

        if (secondCounter == 7 && filters.get(secondCounter).isOn()) {
            fetchYellowPlaces();
        } else {
            mapView.clearMarkers();
            setPlaces(placeResponseString);
        }
    }

    /**
     * Removes the open sheet from the content frame and forgets it; with none open it does
     * nothing.
     */
    final void hideActionSheet() {
        if (actionSheet != null) {
            FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
            masterLayout.removeView(actionSheet);
            actionSheet = null;
        }
    }

    /**
     * Shown when the sensors AR needs are unavailable; its OK button removes it.
     */
    private void presentArUnavailableAlert() {
        alert = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.home_ar_unavailable_alert, null);

        Button cancelButton = (Button) alert.findViewById(R.id.ok_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onArUnavailableOkClick(v);
            }
        });

        FrameLayout  masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(alert);
    }

    final void onArUnavailableOkClick(View v) {
        hideAlert();
    }

    /**
     * Does nothing when no alert is shown.
     */
    private void hideAlert() {
        if (alert != null) {
            FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
            masterLayout.removeView(alert);
            alert = null;
        }
    }

    /**
     * Creates the back-camera preview fragment and adds it to the given container. The view size
     * captured here picks the preview and picture sizes through the camera library's choose
     * methods. commitAllowingStateLoss lets the transaction run even after the activity has saved
     * its state.
     */
    public void addCameraFragment(final int viewWidth, final int viewHeight, int containerViewId) {
        cameraFragment = new CameraFragment();
            Bundle bundle = new Bundle();
        bundle.putInt("cameraFacing", Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraFragment.setArguments(bundle);

        cameraFragment.setOnPreviewSizeChangeListener(new CameraSurfaceView.OnPreviewSizeChangeListener() {
            @Override
            public Camera.Size onPreviewSizeChange(List<Camera.Size> supportedPreviewSizeList) {
                return cameraFragment.choosePreviewSize(supportedPreviewSizeList, 0, 0, viewWidth, viewHeight);
            }

            @Override
            public void onPreviewSizeChanged(Camera.Size size) {
                // Camera preview sizes are reported in landscape, so size.width is matched to the
                // view height and size.height is scaled to the width. For example, with a view
                // 1080 wide by 1500 high and a 1920x1080 size, rate is 0.78125 and width is 843.
                // That is narrower than the view, so width becomes 1080, rate becomes 1080/1080
                // and height becomes (int)(1920·1.0) = 1920.
                float rate = (float)viewHeight / size.width;
                int height = viewHeight;
                int width = (int) (size.height * rate);
                if(width < viewWidth) {
                    width = viewWidth;
                    rate = (float)viewWidth / size.height;
                    height = (int)(size.width * rate);
                }

                cameraFragment.setLayoutBounds(width, height);
            }
        });

        cameraFragment.setOnPictureSizeChangeListener(new CameraSurfaceView.OnPictureSizeChangeListener() {
            @Override
            public Camera.Size onPictureSizeChange(List supportedPictureSizeList) {
                return choosePictureSizeForCamera(viewWidth, viewHeight, supportedPictureSizeList);
            }
        });

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(containerViewId, cameraFragment, TAG_CAMERA_FRAGMENT)
                .commitAllowingStateLoss();
    }

    /**
     * Picks the picture size for the view size with the same library helper used for the preview.
     */
    final Camera.Size choosePictureSizeForCamera(int viewWidth, int viewHeight, List supportedPictureSizeList) {
        return cameraFragment.choosePictureSize(supportedPictureSizeList, 0, 0, viewWidth, viewHeight);
    }

    /**
     * Removes the camera fragment when one was created; the field keeps its reference.
     */
    private void removeCameraFragment() {
        if (cameraFragment != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(cameraFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Starts an AR session: the feed timers stop, sensor updates start with this fragment as
     * listener, the compass views are looked up, and the direction and place markers are built on
     * a new thread and then posted back to be added. Drawing starts with the first sensor update,
     * in onUpdate.
     */
    private void startAr() {
        stopFeed();

        CoreMotionManager.getInstance().start(this);

        createCompass();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                createIndicatorViewsInBackground();
            }
        });
        thread.start();
    }

    /**
     * Builds the direction marks, then the place marks; each posts its own step to add its views.
     */
    final void createIndicatorViewsInBackground() {
        createDirectionIndicatorViews();
        createPlaceIndicatorViews();
    }

    /**
     * Ends an AR session. The render loop is stopped first so no further frame touches the views
     * removed below; then the camera, the measure strip, the needle, the compass, the map's AR
     * marks and the marker views go, and the sensors stop last.
     */
    private void stopAr() {
        if (renderer != null) {
            renderingHandler.removeCallbacks(renderer);
        }
        isArRendering = false;

        removeCameraFragment();

        FrameLayout layout = (FrameLayout) arViewContainer.findViewById(R.id.ar_subview_container);
        if (majorView != null) {
            layout.removeView(majorView);
            majorView = null;
        }

        if (needleView != null) {
            layout.removeView(needleView);
            needleView = null;
        }

        if (compass != null) {
            compass.setVisibility(View.GONE);
        }

        mapView.clearArHomeArrow();
        mapView.clearArIndicator();

        synchronized (directionIndicatorViews) {
            for (ArDirectionIndicatorView directionIndicatorView : directionIndicatorViews) {
                layout.removeView(directionIndicatorView);
            }
            // The list is replaced while the old one's lock is held; later code locks the new
            // list.
            directionIndicatorViews = Collections.synchronizedList(new ArrayList<ArDirectionIndicatorView>());
        }
        synchronized (placeIndicatorViews) {
            for (ArPlaceIndicatorView placeIndicatorView : placeIndicatorViews) {
                layout.removeView(placeIndicatorView);
            }
            placeIndicatorViews = Collections.synchronizedList(new ArrayList<ArPlaceIndicatorView>());
        }

        CoreMotionManager.getInstance().stop();
    }

    /**
     * Looks up the compass views; it acts only on the main thread.
     */
    private void createCompass() {
        if (isMainThread()) {
            compass = (FrameLayout) arViewContainer.findViewById(R.id.ar_compass_container);
            compassHomeView = (FrameLayout) compass.findViewById(R.id.ar_compass_home_indicator_container);
            compassPlaceView = (FrameLayout) compass.findViewById(R.id.ar_compass_place_indicator_container);
            compassDirectionView = (ImageView) compass.findViewById(R.id.ar_compass_direction);
        }
    }

    /**
     * Acts only off the main thread: builds one direction mark each for north, east, south and
     * west in a new list, then posts their adding to the thread handler belongs to.
     */
    private void createDirectionIndicatorViews() {
        if (!isMainThread()) {
            directionIndicatorViews = Collections.synchronizedList(new ArrayList<ArDirectionIndicatorView>());
            ArDirectionIndicatorView view = new ArDirectionIndicatorView(getActivity());
            view.setType(ArDirectionIndicatorView.Type.NORTH);
            view.createContent();
            directionIndicatorViews.add(view);

            view = new ArDirectionIndicatorView(getActivity());
            view.setType(ArDirectionIndicatorView.Type.EAST);
            view.createContent();
            directionIndicatorViews.add(view);

            view = new ArDirectionIndicatorView(getActivity());
            view.setType(ArDirectionIndicatorView.Type.SOUTH);
            view.createContent();
            directionIndicatorViews.add(view);

            view = new ArDirectionIndicatorView(getActivity());
            view.setType(ArDirectionIndicatorView.Type.WEST);
            view.createContent();
            directionIndicatorViews.add(view);

            handler.post(new Runnable() {
                @Override
                public void run() {
                addDirectionIndicatorViews();
                }
            });
        }
    }

    /**
     * Acts only off the main thread. It builds a mark for each place whose annotation image equals
     * the key of a filter that is on; the first filter with that key decides, and a place with no
     * matching filter is left out. Distance and bearing are taken from the device location. Places
     * come from placeResponseString, built from the database first when none is kept.
     */
    private void createPlaceIndicatorViews() {
        if (!isMainThread()) {
            placeIndicatorViews = Collections.synchronizedList(new ArrayList<ArPlaceIndicatorView>());
            if (placeResponseString == null) {
                generatePlaceResponseStringForCurrentLocationFromDB();
            }

            PlaceResponse placeResponse = null;
            Gson gson = new Gson();
            placeResponse = gson.fromJson(placeResponseString, PlaceResponse.class);
            if (placeResponse != null) {
            for (Place place : placeResponse.getPlaces()) {
                boolean on = false;
                for (Filter filter : filters) {
                    if (place.getAnnotationImage().equals(filter.getKey())) {
                        on = filter.isOn();
                        break;
                    }
                }
                if (on) {
                    double distance = CoreLocationManager.distance(
                            CoreLocationManager.getInstance().getLocation().getLatitude(),
                            CoreLocationManager.getInstance().getLocation().getLongitude(),
                            Double.valueOf(place.getLatitude()),
                            Double.valueOf(place.getLongitude()),
                            1
                    );
                    double direction = CoreLocationManager.direction(
                            CoreLocationManager.getInstance().getLocation().getLatitude(),
                            CoreLocationManager.getInstance().getLocation().getLongitude(),
                            Double.valueOf(place.getLatitude()),
                            Double.valueOf(place.getLongitude())
                    );
                    ArPlaceIndicatorView v = new ArPlaceIndicatorView(getActivity());
                    v.setDistance(distance);
                    v.setDirection(direction);
                    v.setPlace(place);
                    v.createContent();

                    placeIndicatorViews.add(v);
                }
            }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    addPlaceIndicatorViews();
                }
            });
        }
    }

    /**
     * Adds the measure strip at index 0, every direction mark at index 1 and the needle last,
     * centred horizontally, so the needle is drawn above the rest. Each view is removed before it
     * is added, because adding a view that already has a parent throws.
     */
    private void addDirectionIndicatorViews() {
        if (isMainThread()) {
            majorView = new ArMeasureView(getActivity());

            FrameLayout layout = (FrameLayout) arViewContainer.findViewById(R.id.ar_subview_container);
            layout.removeView(majorView);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(majorView, 0, layoutParams);

            synchronized (directionIndicatorViews) {
                for (ArDirectionIndicatorView directionIndicatorView : directionIndicatorViews) {
                    layout.removeView(directionIndicatorView);

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layout.addView(directionIndicatorView, 1, lp);
                }
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            needleView = new ImageView(getActivity());
            needleView.setImageDrawable(getResources().getDrawable(R.drawable.ar_needle));
            needleView.setLayoutParams(lp);
            layout.removeView(needleView);
            layout.addView(needleView);
        }
    }

    /**
     * Adds each place mark at index 0, behind the measure strip and the direction marks.
     */
    final void addPlaceIndicatorViews() {
         if (isMainThread()) {
             synchronized (placeIndicatorViews) {
                 for (ArPlaceIndicatorView placeIndicatorView : placeIndicatorViews) {
                     FrameLayout layout = (FrameLayout) arViewContainer.findViewById(R.id.ar_subview_container);
                    layout.removeView(placeIndicatorView);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layout.addView(placeIndicatorView, 0, layoutParams);
                }
            }
        }
    }

    /**
     * One frame of the AR loop. The values are recomputed on a worker thread that is not waited
     * for, so a frame may draw with the values of the frame before. isRising selects the compass,
     * otherwise the camera overlays; the map arrow, the map heading mark and the caption then
     * follow.
     */
    private void render() {
        if (isMainThread()) {
            calculateValuesForRendering();

            if (CoreMotionManager.getInstance().isRising()) {
                renderCompass();
            } else {
                renderCamera();
            }
            renderHomeArrowOnMap();
            renderIndicatorOnMap();
            renderInformation();
        }
    }

    /**
     * A new thread is started for each frame, every 210 ms.
     */
    private void calculateValuesForRendering() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                calculateRenderingValues();
            }
        });
        thread.start();
    }

    /**
     * Computes the home and selected-place distance and bearing for AR. Home values are computed
     * only while they are -1, so once per home; place values are computed again only when the
     * selection changes. A new bearing resets its indicator angle and posts an instant rotation to
     * renderingHandler. With no selection the place values return to -1.
     */
    final void calculateRenderingValues() {
        if (UserDefaults.getInstance().getHomeLatitude() == -1 || UserDefaults.getInstance().getHomeLatitude() == -1) {
            arHomeDistance = -1;
            arHomeDirection = -1;
        } else {
            if (arHomeDistance == -1) {
                arHomeDistance = CoreLocationManager.distance(
                        CoreLocationManager.getInstance().getLocation().getLatitude(),
                        CoreLocationManager.getInstance().getLocation().getLongitude(),
                        UserDefaults.getInstance().getHomeLatitude(),
                        UserDefaults.getInstance().getHomeLongitude(),
                        1
                );
            }

            if (arHomeDirection == -1) {
                arHomeDirection = CoreLocationManager.direction(
                        CoreLocationManager.getInstance().getLocation().getLatitude(),
                        CoreLocationManager.getInstance().getLocation().getLongitude(),
                        UserDefaults.getInstance().getHomeLatitude(),
                        UserDefaults.getInstance().getHomeLongitude()
                );
                compassHomeIndicatorHeading = 0;

                renderingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    updateHomeCompassIndicator();
                    }
                });
            } else {
                // Do nothing.
            }
        }

        if (mapView.getSelectedPlace() != null) {
            Place place = mapView.getSelectedPlace();
            if (arOldPlace == null || !arOldPlace.equals(place)) {
                arPlaceDistance = CoreLocationManager.distance(
                        CoreLocationManager.getInstance().getLocation().getLatitude(),
                        CoreLocationManager.getInstance().getLocation().getLongitude(),
                        Double.valueOf(place.getLatitude()),
                        Double.valueOf(place.getLongitude()),
                        1
                );
                arPlaceDirection = CoreLocationManager.direction(
                        CoreLocationManager.getInstance().getLocation().getLatitude(),
                        CoreLocationManager.getInstance().getLocation().getLongitude(),
                        Double.valueOf(place.getLatitude()),
                        Double.valueOf(place.getLongitude())
                );
                arOldPlace = place;

                compassPlaceIndicatorHeading = 0;

                renderingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlaceCompassIndicator();
                    }
                });

            } else {
                // Do nothing.
            }
        } else {
            arOldPlace = null;
            arPlaceDistance = -1;
            arPlaceDirection = -1;
        }
    }

    /**
     * Turns the home indicator at once to the bearing relative to the heading: with heading 90 and
     * bearing 45, indicatorDegree is -(90 - 45) = -45. fillAfter keeps the turned pose, and the
     * angle is stored as the start of the next animated turn.
     */
    final void updateHomeCompassIndicator() {
        float indicatorDegree = (float) -(heading - arHomeDirection);

        RotateAnimation rotateAnimation = new RotateAnimation(0,
                indicatorDegree,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(0);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        compassHomeView.startAnimation(rotateAnimation);

        compassHomeIndicatorHeading = (long) indicatorDegree;
    }

    /**
     * Same as updateHomeCompassIndicator, for the selected place.
     */
    final void updatePlaceCompassIndicator() {
        float indicatorDegree = (float) -(heading - arPlaceDirection);

        RotateAnimation rotateAnimation = new RotateAnimation(0,
                indicatorDegree,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(0);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        compassPlaceView.startAnimation(rotateAnimation);

        compassPlaceIndicatorHeading = (long) indicatorDegree;
    }

    /**
     * Formats a distance in metres. Below 1000 it is whole metres, so 850 gives 850 with the m
     * unit; from 1000 on it is kilometres with one decimal, so 1234 gives 1.2 with the km unit.
     * String.format uses the default locale, so the decimal mark can differ.
     */
    private Pair<String, String> generateDistanceStringPair(double distance) {
        String unitString = getString(R.string.ar_compass_distance_unit_m);
        String distanceString = String.format("%.0f", distance);

        if (distance >= 1000) {
            unitString = getString(R.string.ar_compass_distance_unit_km);
            distanceString = String.format("%.1f", distance / 1000);
        }

        return new Pair<String, String>(distanceString, unitString);
    }

    /**
     * The home arrow is drawn only when home is more than 10 away and its bearing is known; a -1
     * distance also falls under the first test and clears the arrow.
     */
    private void renderHomeArrowOnMap() {
        if (arHomeDistance <= 10 || arHomeDirection == -1) {
            mapView.clearArHomeArrow();
        } else {
            if (mapView.getUserLatLng() != null) {
                LatLng position = mapView.getUserLatLng();
                mapView.addArHomeArrow(position, arHomeDirection);
            }
        }
    }

    /**
     * Marks the user's position with the current heading when the map knows that position.
     */
    private void renderIndicatorOnMap() {
        if (mapView.getUserLatLng() != null) {
            LatLng position = mapView.getUserLatLng();
            mapView.addArIndicator(position, heading);
        }
    }

    /**
     * Builds the caption on a new thread, and only while the fragment is attached, since getString
     * needs its resources.
     */
    private void renderInformation() {
        if (isAdded()) {
            final TextView titleView = (TextView) arViewContainer.findViewById(R.id.ar_information_title);
            final TextView descriptionView = (TextView) arViewContainer.findViewById(R.id.ar_information_description);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    updateInformationText(titleView, descriptionView);
                }
            });
            thread.start();
        }
    }

    /**
     * Picks the AR caption: the default text, replaced by the home distance when known, and that
     * in turn by the selected place's title and distance, with its altitude text first when it has
     * one, so an altitude and a distance read as the elevation text, a space and the distance
     * text.
     */
    final void updateInformationText(final TextView titleView, final TextView descriptionView) {
        String title = getString(R.string.ar_information_default_description);
        String description = "";

        if (arHomeDistance >= 0) {
            Pair<String, String> pair = generateDistanceStringPair(arHomeDistance);
            title = getString(R.string.ar_information_home);
            description = String.format(getString(R.string.ar_information_place_distance_template), pair.first, pair.second);
        }

        if (arPlaceDistance >= 0) {
            Pair<String, String> pair = generateDistanceStringPair(arPlaceDistance);

            Place place = mapView.getSelectedPlace();
            if (place != null) {
                title = place.getTitle();
                String elevation = "";
                String distance = String.format(getString(R.string.ar_information_place_distance_template), pair.first, pair.second);
                if (place.getAltitude() != null) {
                    elevation = String.format(getString(R.string.ar_information_place_elevation_template), place.getAltitude());
                }

                description = String.format("%s", distance);
                if (elevation.length() > 0) {
                    description = String.format("%s %s", elevation, distance);
                }
            }
        }

        final String finalTitle = title;
        final String finalDescription = description;
        renderingHandler.post(new Runnable() {
            @Override
            public void run() {
                applyInformationText(titleView, finalTitle, finalDescription, descriptionView);
            }
        });
    }

    /**
     * Applies the caption on renderingHandler if still attached. With a description the title is
     * one centred line; the default text alone gets two left-aligned lines, and the description is
     * hidden.
     */
    final void applyInformationText(final TextView titleView, final String finalTitle, final String finalDescription, final TextView descriptionView) {
        if (isAdded()) {
            titleView.setText(finalTitle);

            if (finalDescription.length() > 0) {
                titleView.setMaxLines(1);
                titleView.setGravity(Gravity.CENTER);
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(finalDescription);
            } else {
                if (isAdded() && finalTitle.equals(getString(R.string.ar_information_default_description))) {
                    titleView.setMaxLines(2);
                    titleView.setGravity(Gravity.LEFT);
                }
                descriptionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the compass: the dial turns against the heading, the home and place indicators turn to
     * their bearings, and the distance texts are refreshed.
     */
    private void renderCompass() {
        compass.setVisibility(View.VISIBLE);

        renderCompassDirectionView();
        renderCompassIndicatorViews();

        TextView titleView = (TextView) compass.findViewById(R.id.ar_compass_distance_text_title);
        TextView descriptionView = (TextView) compass.findViewById(R.id.ar_compass_distance_text_description);
        TextView unitView = (TextView) compass.findViewById(R.id.ar_compass_distance_text_unit);
        renderCompassDistance(titleView, descriptionView, unitView);
    }

    /**
     * Turns the dial from its last angle to -heading over 210 ms, the same as the loop period;
     * heading 30 turns it to -30. The angle is stored as the next start.
     */
    private void renderCompassDirectionView() {
        compassDirectionView.clearAnimation();

        RotateAnimation rotateAnimation = new RotateAnimation(compassDirectionHeading,
                -heading,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(210);
        rotateAnimation.setFillAfter(true);
        compassDirectionView.startAnimation(rotateAnimation);

        compassDirectionHeading = -heading;

        Log.e(AppUtil.getTag(), "" + compassDirectionHeading);
    }

    /**
     * Both indicators are hidden every frame and shown again only when their bearing is known;
     * each turns from its last angle to the new one over 210 ms.
     */
    private void renderCompassIndicatorViews() {
        compassHomeView.clearAnimation();
        compassPlaceView.clearAnimation();

        compassHomeView.setVisibility(View.GONE);
        for (int i = 0; i < compassHomeView.getChildCount(); i ++) {
            compassHomeView.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        if (arHomeDirection >= 0) {
            float indicatorDegree = (float) -(heading - arHomeDirection);

            RotateAnimation rotateAnimation = new RotateAnimation(compassHomeIndicatorHeading,
                    indicatorDegree,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setDuration(210);
            rotateAnimation.setFillAfter(true);
            compassHomeIndicatorHeading = (long) indicatorDegree;

            compassHomeView.setVisibility(View.VISIBLE);
            for (int i = 0; i < compassHomeView.getChildCount(); i ++) {
                compassHomeView.getChildAt(i).setVisibility(View.VISIBLE);
            }

            compassHomeView.startAnimation(rotateAnimation);
        } else {
            // Don't start animation.
        }

        compassPlaceView.setVisibility(View.GONE);
        for (int i = 0; i < compassPlaceView.getChildCount(); i ++) {
            compassPlaceView.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        if (arPlaceDirection >= 0) {
            float indicatorDegree = (float) -(heading - arPlaceDirection);

            RotateAnimation rotateAnimation = new RotateAnimation(compassPlaceIndicatorHeading,
                    indicatorDegree,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setDuration(210);
            rotateAnimation.setFillAfter(true);
            compassPlaceIndicatorHeading = (long) indicatorDegree;

            compassPlaceView.setVisibility(View.VISIBLE);
            for (int i = 0; i < compassPlaceView.getChildCount(); i ++) {
                compassPlaceView.getChildAt(i).setVisibility(View.VISIBLE);
            }

            compassPlaceView.startAnimation(rotateAnimation);
        } else {
            // Don't start animation.
        }
    }

    /**
     * Computes the distance texts on a new thread and applies them through renderingHandler.
     */
    private void renderCompassDistance(final TextView titleView, final TextView descriptionView, final TextView unitView) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                updateCompassDistanceText(titleView, descriptionView, unitView);
            }
        });
        thread.start();
    }

    /**
     * The selected place's distance, when known, replaces the home distance; with neither, all
     * three texts are empty.
     */
    final void updateCompassDistanceText(TextView titleView, TextView descriptionView, TextView unitView) {
        String title = "";
        String description = "";
        String unit = "";

        if (arHomeDistance >= 0) {
            Pair<String, String> pair = generateDistanceStringPair(arHomeDistance);

            title = getString(R.string.ar_compass_distance_title);
            description = pair.first;
            unit = pair.second;
        }

        if (arPlaceDistance >= 0) {
            Pair<String, String> pair = generateDistanceStringPair(arPlaceDistance);

            title = getString(R.string.ar_compass_distance_title);
            description = pair.first;
            unit = pair.second;
        }

        final String finalTitle = title;
        final String finalDescription = description;
        final String finalUnit = unit;
        final TextView finalTitleView = titleView;
        final TextView finalDescriptionView = descriptionView;
        final TextView finalUnitView = unitView;
        renderingHandler.post(new Runnable() {
            @Override
            public void run() {
                applyCompassDistanceText(finalTitleView, finalTitle, finalDescriptionView, finalDescription, finalUnitView, finalUnit);
            }
        });
    }

    static void applyCompassDistanceText(final TextView titleView, final String finalTitle, final TextView descriptionView, final String finalDescription, final TextView unitView, final String finalUnit) {
        titleView.setText(finalTitle);
        descriptionView.setText(finalDescription);
        unitView.setText(finalUnit);
    }

    /**
     * Camera mode: the compass is hidden, the measure strip is placed for the heading, and every
     * direction and place mark is moved to its heading-relative position while its list's lock is
     * held.
     */
    private void renderCamera() {
        compass.setVisibility(View.GONE);

        if (majorView != null) {
            majorView.setPositionX(heading, display);
        }

        synchronized (directionIndicatorViews) {
            for (ArDirectionIndicatorView directionIndicatorView : directionIndicatorViews) {
                renderIndicatorView(directionIndicatorView, heading);
            }
        }
        synchronized (placeIndicatorViews) {
            for (ArPlaceIndicatorView placeIndicatorView : placeIndicatorViews) {
                renderIndicatorView(placeIndicatorView, heading);
            }
        }
    }

    /**
     * Places a mark horizontally. angle is 18.9 degrees either side of the heading, so 37.8
     * degrees span the display width; on a 1080-pixel display each degree is about 28.57 pixels.
     * Near north the heading is shifted by 360: heading 10 and direction 355 give tmp 370 and x
     * about -428.6, heading 350 and direction 5 give tmp -10 and x about +428.6, each then moved
     * by half the view width less half the content width.
     */
    private void renderIndicatorView(ArIndicatorView view, long heading) {
        if (isMainThread()) {
            float angle = 18.9F;
            float offset = 360.0F - angle;
            float direction = (float)view.getDirection();
            long tmp = heading;
            if ((0.0D <= heading) && (heading <= angle) && (offset <= direction)) {
                tmp = heading + 360L;
            }
            if ((offset <= heading) && (direction <= angle)) {
                tmp = heading - 360L;
            }
            double x = (tmp - direction) * display.getWidth() / 37.8D * -1.0D - view.getContentWidth() / 2.0D + view.getWidth() / 2.0D;
            if ((view instanceof ArPlaceIndicatorView)) {
                if (((ArPlaceIndicatorView)view).getPlace().getTitle().equals("旧元町小学校")) {
                    Log.e(AppUtil.getTag(), "{ " + x + ", " + tmp + ", " + heading + ", " + display.getWidth() + ", " + view.getWidth() + ", " + view.getContentWidth() + "}");
                }
            }
            view.setPositionX((float)x);
        }
    }

    /* CoreMotionUpdateListener */
    public void onUpdate(float[] attitude, float[] orientation) {
        // Sensor callback, ignored outside AR. The first update of a session draws one frame at
        // once through renderer.run, which also schedules the loop; later updates only refresh
        // heading.
        if (layoutMode == LayoutMode.AR) {
            // The heading comes from the orientation sensor in degrees when one exists. Otherwise
            // attitude[0] is converted from radians and from -180..180 to the sensor's 0..360. In
            // both cases it is rounded to a whole degree.
            heading = CoreMotionManager.getInstance().hasOrientationSensor() ? Math.round(orientation[0]) : (Math.round(Math.toDegrees(attitude[0])) + 360) % 360;

            if (renderer != null) {
                if (!isArRendering) {
                    renderer.run();
                    isArRendering = true;
                }
            }
        }
    }

    /**
     * True when the current thread is the activity's main-looper thread. It is also true whenever
     * the activity, its looper or the looper's thread is missing, so the guarded methods still run
     * then.
     */
    private boolean isMainThread() {
        return ((Thread.currentThread() == null || getActivity() == null || getActivity().getMainLooper() == null || getActivity().getMainLooper().getThread() == null) || ((Thread.currentThread().equals(getActivity().getMainLooper().getThread()))));
    }

    /* Public methods */
    public void toggleAED() {
        // Switches the map to AED places only: the merge flags are cleared, the filters backed up,
        // every filter except id 9 turned off and the AED places requested.
        hasYellowPlaces = false;
        hasAEDPlaces = false;

        backupFilters();

        for (Filter filter : filters) {
            filter.setOn(filter.getId() == 9);
        }
        fetchAEDPlaces();
    }

    /* AED */
    List<Filter> filterBackup;

    private void restoreFilters() {
        if (filterBackup != null) {
            filters = new ArrayList<Filter>(filterBackup.size());
            for (Filter backup : filterBackup) {
                Filter filter = new Filter();
                filter.setId(backup.getId());
                filter.setTitle(backup.getTitle());
                filter.setImage(backup.getImage());
                filter.setKey(backup.getKey());
                filter.setOn(backup.isOn());
                filters.add(filter);
            }
            filterBackup = null;
        }
    }

    /**
     * Copies each filter field by field, so later setOn calls on the live filters leave the backup
     * unchanged.
     */
    private void backupFilters() {
        filterBackup = new ArrayList<Filter>(filters.size());
        for (Filter filter : filters) {
            Filter backup = new Filter();
            backup.setId(filter.getId());
            backup.setTitle(filter.getTitle());
            backup.setImage(filter.getImage());
            backup.setKey(filter.getKey());
            backup.setOn(filter.isOn());
            filterBackup.add(backup);
        }
    }

    private boolean isAEDOnly() {
        boolean onlyAED = true;

        for (Filter filter : filters) {
            if (filter.isOn() && filter.getId() != 9) {
                onlyAED = false;
                break;
            }
        }

        return onlyAED;
    }

    /**
     * The four layouts setupLayout can build; NONE is the stripped state used while the
     * home-setting screen is open from AR.
     */
    private enum LayoutMode {
        HOME,
        MAP,
        AR,
        NONE
    }

    /**
     * Where a search is centred: the device location or the map centre.
     */
    private enum SearchMode {
        CURRENT,
        MAP
    }


    /**
     * Pushes the settings screen on the parent container with the standard back label.
     */
    private void presentPreference() {
        AppUtil.gaiSend(getActivity(), "トップ：各種設定");

        Bundle bundle = new Bundle();
        bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));

        PreferenceFragment fragment = new PreferenceFragment();
        fragment.setArguments(bundle);
        ((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
    }

    /**
     * Shows the help overlay, a gallery of pages from HelpAdapter, on the activity content; its
     * close button removes it.
     */
    private void presentHelp() {
        AppUtil.gaiSend(getActivity(), "トップ：ヘルプ画面");

        help = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.home_help, null);
        Gallery gallery = (Gallery) help.findViewById(R.id.gallery);
        ImageButton closeButton = (ImageButton) help.findViewById(R.id.close_button);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            onHelpCloseClick(v);
            }
        });

        gallery.setSpacing(0);
        gallery.setAdapter(new HelpAdapter(getActivity()));

        FrameLayout  masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(help);
    }

    final void onHelpCloseClick(View v) {
        hideHelp();
    }

    private void hideHelp() {
        if (help != null) {
            // Does nothing when help is not open.
            FrameLayout  masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
            masterLayout.removeView(help);
            help = null;
        }
    }

    /**
     * The lookups run on a background thread. Every row with a result is filled and shown on the
     * main thread, and the sheet is shown at once with a spinner until then.
     */
    private void presentInformation(final Location location) {
        if (alert != null) {
            hideAlert();
        }

        // Uses the shared actionSheet field, so hideActionSheet, the background tap and the close
        // button remove it like the other sheets.
        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_information, null);
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInformationSheetClick(v);
            }
        });

        ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInformationCloseClick(v);
            }
        });

        TextView title = (TextView) actionSheet.findViewById(R.id.title);
        title.setText(locationInformationTitle);

        final ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView) actionSheet.findViewById(R.id.activity_indicator_view);

        final LinearLayout locationNameRow = (LinearLayout) actionSheet.findViewById(R.id.location_name_row);

        final LinearLayout elevationRow = (LinearLayout) actionSheet.findViewById(R.id.elevation_row);

        final LinearLayout commonsSectionTitle = (LinearLayout) actionSheet.findViewById(R.id.commons_section_title);
        final LinearLayout jmxRow = (LinearLayout) actionSheet.findViewById(R.id.jmx_row);
        final LinearLayout lAlertRow = (LinearLayout) actionSheet.findViewById(R.id.l_alert_row);

        final LinearLayout hazardLandslideWarningSectionTitle = (LinearLayout) actionSheet.findViewById(R.id.hazard_landslide_warning_section_title);
        final LinearLayout hazardLandslideWarningSteepTerrainRow = (LinearLayout) actionSheet.findViewById(R.id.hazard_landslide_warning_steep_terrain_row);
        final LinearLayout hazardLandslideWarningSedimentRow = (LinearLayout) actionSheet.findViewById(R.id.hazard_landslide_warning_sediment_row);
        final LinearLayout hazardLandslideWarningLandslideRow = (LinearLayout) actionSheet.findViewById(R.id.hazard_landslide_warning_landslide_row);

        final LinearLayout hazardInundationSectionTitle = (LinearLayout) actionSheet.findViewById(R.id.hazard_inundation_section_title);
        final LinearLayout hazardInundationRow = (LinearLayout) actionSheet.findViewById(R.id.hazard_inundation_row);

        final TextView placeSummaryTextView = (TextView) actionSheet.findViewById(R.id.place_summary_view);

        // The spinner starts before the worker thread, which gets this fragment, the location,
        // every row it may fill and the spinner.
        activityIndicatorView.start();

        new Thread(new MapInformationTask(this, location, placeSummaryTextView, locationNameRow, elevationRow, jmxRow, commonsSectionTitle, lAlertRow, hazardLandslideWarningSteepTerrainRow, hazardLandslideWarningSectionTitle, hazardLandslideWarningSedimentRow, hazardLandslideWarningLandslideRow, hazardInundationRow, hazardInundationSectionTitle, activityIndicatorView)).start();

        FrameLayout  masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    final void onInformationSheetClick(View v) {
        hideActionSheet();
    }

    final void onInformationCloseClick(View v) {
        hideActionSheet();
    }

    /**
     * Shows whether the hazard overlay can be drawn at the current zoom. Without a hazard mode, a
     * map, its projection or camera position, or in volcano mode, the message is hidden and the
     * overlay left alone. Inside the mode's range the message is hidden and the overlay added if
     * needed; outside, the overlay is removed and the message asks to zoom in below the range or
     * out above it, so active faults at zoom 15 ask to zoom out.
     */
    private void presentHazardZoomMessageIfNeeded() {
        if (mapView.getHazardMode() == null || mapView.getMap() == null ||
               mapView.getMap().getProjection() == null || mapView.getMap().getCameraPosition() == null ||
               mapView.getHazardMode().equals(AppConfig.MAP_HAZARD_MODE_VOLCANO)) {
            hideZoomMessageForHazard();
        } else {
            float startLevel = 14;
            float stopLevel = 22;
            if (mapView.getHazardMode().equals(AppConfig.MAP_HAZARD_MODE_ACTIVE_FAULT)) {
                startLevel = 8;
                stopLevel = 13;
            }

            float zoomLevel = mapView.getMap().getCameraPosition().zoom;

            if (startLevel <= zoomLevel && zoomLevel <= stopLevel) {
                hideZoomMessageForHazard();
                mapView.addHazardOverlayIfNeeded();
            } else {
                mapView.removeHazardOverlay();

                // Present message.
                if (zoomLevel < startLevel) {
                    showZoomUpMessageForHazard();
                } else {
                    showZoomDownMessageForHazard();
                }
            }
        }
    }

    private void hideZoomMessageForHazard() {
        if (zoomMessageForHazard != null) {
            zoomMessageForHazard.setVisibility(View.GONE);
        }
    }

    /**
     * The zoom message bar, set by the MAP branch of setupMapSubview; the three helpers do nothing
     * while it is null.
     */
    private LinearLayout zoomMessageForHazard = null;
    private void showZoomUpMessageForHazard() {
        if (zoomMessageForHazard != null) {
            TextView textView = (TextView) zoomMessageForHazard.findViewById(R.id.map_zoom_message_text_for_hazard);
            textView.setText(getString(R.string.map_zoom_up_message_for_hazard));
            zoomMessageForHazard.setVisibility(View.VISIBLE);
        }
    }

    private void showZoomDownMessageForHazard() {
        if (zoomMessageForHazard != null) {
            TextView textView = (TextView) zoomMessageForHazard.findViewById(R.id.map_zoom_message_text_for_hazard);
            textView.setText(getString(R.string.map_zoom_down_message_for_hazard));
            zoomMessageForHazard.setVisibility(View.VISIBLE);
        }
    }

    //------ Hazard -----
    private GeoJsonLayer hazardLayer = null;

    /**
     * Colour, title and type of one hazard GeoJSON feature, each worked out by the helpers below
     * when the object is built.
     */
    class HazardInformation {

        private Integer color;
        private String title;
        private String type;

        public HazardInformation(GeoJsonFeature feature) {
            setColor(getHazardFeatureColor(feature));
            setTitle(getHazardFeatureTitle(feature));
            setType(getHazardFeatureType(feature));
        }

        public Integer getColor() {
            return color;
        }

        public void setColor(Integer color) {
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    // Used for inundation, landslide.
    private int getHazardFeatureColor(GeoJsonFeature feature) {
        // Returns the colour for a feature from its codes. A31_001 is checked first, and an
        // unmatched value there falls through to the A33_001 checks. An A33_001 of 3 has its own
        // value, a missing A33_002 gives 0, and otherwise both codes are joined, so 1 and 2 give
        // 12. Codes 11 and 21 under A31_001 and 21 joined share the starting value of color. No
        // match returns Integer.MIN_VALUE.
        int color = -2130706688;

        if (feature.hasProperty("A31_001")) {
            switch (feature.getProperty("A31_001")) {
                case "11":
                case "21":
                    return color;
                case "12":
                    return -2139095169;
                case "13":
                    return -2139095041;
                case "14":
                    return -2147418113;
                case "15":
                    return -2139160449;
                case "22":
                    return -2139095169;
                case "23":
                    return -2139095041;
                case "24":
                    return -2147418113;
                case "25":
                    return -2139127809;
                case "26":
                    return -2130739201;
                case "27":
                    return -2139160449;
                default:
                    break;
            }
        } else {
            // Do nothing.
        }

        if (feature.hasProperty("A33_001")) {
            if (feature.getProperty("A33_001").equals("3")) {
                return -2147483393;
            }
            if (!feature.hasProperty("A33_002")) {
                return 0;
            }
            switch (String.format("%s%s", feature.getProperty("A33_001"), feature.getProperty("A33_002"))) {
                case "11":
                    return -2147418368;
                case "12":
                    return -2147451136;
                case "21":
                    return color;
                case "22":
                    return -2130771968;
                default:
                    break;
            }
        } else {
            // Do nothing.
        }

        return Integer.MIN_VALUE;
    }

    private String getHazardFeatureTitle(GeoJsonFeature feature) {
        // Returns the message for the same codes as the colour, checked in the same order, or null
        // when nothing matches.
        if (feature.hasProperty("A31_001")) {
            switch(feature.getProperty("A31_001")) {
                case "11" :
                    return getString(R.string.message_hazard_inundation_11);
                case "12" :
                    return getString(R.string.message_hazard_inundation_12);
                case "13" :
                    return getString(R.string.message_hazard_inundation_13);
                case "14" :
                    return getString(R.string.message_hazard_inundation_14);
                case "15" :
                    return getString(R.string.message_hazard_inundation_15);
                case "21" :
                    return getString(R.string.message_hazard_inundation_21);
                case "22" :
                    return getString(R.string.message_hazard_inundation_22);
                case "23" :
                    return getString(R.string.message_hazard_inundation_23);
                case "24" :
                    return getString(R.string.message_hazard_inundation_24);
                case "25" :
                    return getString(R.string.message_hazard_inundation_25);
                case "26" :
                    return getString(R.string.message_hazard_inundation_26);
                case "27" :
                    return getString(R.string.message_hazard_inundation_27);
            }
        } else {
            // Do nothing.
        }

        if (feature.hasProperty("A33_001")) {
            if (feature.getProperty("A33_001").equals("3")) {
                return getString(R.string.message_hazard_landslide_warning_3);
            } else if (feature.hasProperty("A33_002")) {
                switch(String.format("%s%s", feature.getProperty("A33_001"), feature.getProperty("A33_002"))) {
                    case "11" :
                        return getString(R.string.message_hazard_landslide_warning_11);
                    case "12" :
                        return getString(R.string.message_hazard_landslide_warning_12);
                    case "21" :
                        return getString(R.string.message_hazard_landslide_warning_21);
                    case "22" :
                        return getString(R.string.message_hazard_landslide_warning_22);
                }
            } else {
                // Do nothing.
            }
        } else {
            // Do nothing.
        }

        return null;
    }

    private String getHazardFeatureType(GeoJsonFeature feature) {
        String type = null;

        // Any A31_001 gives inundation whatever its value; otherwise an A33_001 of 3, 2 or 1 gives
        // one of the three landslide-warning types, and anything else null.
        if (feature.hasProperty("A31_001")) {
            type = "inundation";
        } else {
            if (feature.hasProperty("A33_001")) {
                if (feature.getProperty("A33_001").equals("3")) {
                    type = "landslide_warning_landslide";
                } else {
                    switch (feature.getProperty("A33_001")) {
                        case "2" :
                            type = "landslide_warning_sediment";
                            break;
                        case "1" :
                            type = "landslide_warning_steep_terrain";
                            break;
                    }
                }
            }

        }

        return type;
    }

    // Used for landslide_warning = steep_terrain, sediment
    final int getHazardMaxRankIndexForSteepTerrain(List<GeoJsonFeature> features) {
        // Steep terrain is the A33_001 value 1.
        return getHazardMaxRankIndexForLandslideWarningWithValidateNumber(features, 1);
    }

    // Used for landslide_warning = steep_terrain, sediment
    final int getHazardMaxRankIndexForSediment(List<GeoJsonFeature> features) {
        // Sediment is the A33_001 value 2.
        return getHazardMaxRankIndexForLandslideWarningWithValidateNumber(features, 2);
    }

    // Used for landslide_warning = landslide
    final int getHazardMaxRankIndexForLandslide(List<GeoJsonFeature> features) {
        // Returns the index of the first landslide_warning feature whose A33_001 is 3, or -1 when
        // there is none.
        int maxRankIndex = -1;
        int index = 0;
        for (GeoJsonFeature feature : features) {
            if (feature.hasProperty("A33_001") && feature.getProperty("A33_001").equals("3") && feature.hasProperty("type") && feature.getProperty("type").equals("landslide_warning")) {
                int value = Integer.valueOf(feature.getProperty("A33_001"));
                if (value == 3) {
                    maxRankIndex = index;
                    break;
                }
            }

            index ++;
        }

        return maxRankIndex;
    }

    // Used for inundation
    final int getHazardMaxRankIndexForInundation(List<GeoJsonFeature> features) {
        // Finds the index of the inundation feature with the highest A31_001. 15 and 27 stop the
        // search at once, and ties go to the later feature because of <=: values 12, 22, 13 give
        // index 1, while 12, 22, 15 give 2. A non-numeric code makes Integer.valueOf throw
        // NumberFormatException; no inundation feature gives -1.
        int maxRankIndex = -1;
        int maxRampValue = 0;
        int index = 0;

        for (GeoJsonFeature feature : features) {
            if (feature.hasProperty("A31_001") && feature.hasProperty("type") && feature.getProperty("type").equals("inundation")) {
                int value = Integer.valueOf(feature.getProperty("A31_001"));
                if (value == 15 || value == 27) {
                    maxRankIndex = index;
                    break;
                } else if (maxRampValue <= value) {
                    maxRampValue = value;
                    maxRankIndex = index;
                } else {
                    // Don't change the rank index.
                }
            } else {
                // Do nothing.
            }

            index ++;
        }

        return maxRankIndex;
    }

    private int getHazardMaxRankIndexForLandslideWarningWithValidateNumber(List<GeoJsonFeature> features, int validateNumber) {
        // Same search over landslide_warning features with the given A33_001, ranked by A33_002,
        // where 2 stops it at once; features without A33_002 are skipped.
        int maxRankIndex = -1;
        int maxRampValue = 0;
        int index = 0;

        for (GeoJsonFeature feature : features) {
            if (feature.hasProperty("A33_001") && feature.getProperty("A33_001").equals(String.valueOf(validateNumber)) && feature.hasProperty("A33_002") && feature.hasProperty("type") && feature.getProperty("type").equals("landslide_warning")) {
                int value = Integer.valueOf(feature.getProperty("A33_002"));
                if (value == 2) {
                    maxRankIndex = index;
                    break;
                } else if (maxRampValue <= value) {
                    maxRampValue = value;
                    maxRankIndex = index;
                } else {
                    // Don't change the rank index.
                }
            } else {
                // Do nothing.
            }

            index ++;
        }

        return maxRankIndex;
    }

    public void setupTranslationButton() {
        // Hidden when AppUtil.isJapanese() is true; otherwise it reads translate or undo according
        // to didTranslateFeed, and each call replaces its listener.
        Button translateButton = (Button) view.findViewById(R.id.translate_button);
        if(AppUtil.isJapanese()) {
            translateButton.setVisibility(View.GONE);
        } else {
            translateButton.setText(getString(R.string.jcc_translate_do_button));
            if(didTranslateFeed) {
                translateButton.setText(getString(R.string.jcc_translate_undo_button));
            }
            translateButton.setVisibility(View.VISIBLE);
            translateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTranslateButtonClick(v);
                }
            });
        }
    }

    final void onTranslateButtonClick(View v) {
        doTranslation();
    }

    /**
     * Translated title and body strings of each panel, in the order standbyContent reads them;
     * setFeed clears them for each new feed.
     */
    List<String> stringsForTranslatedFeedFirst;
    List<String> stringsForTranslatedFeedSecond;
    /**
     * True while the panels show the translated strings.
     */
    boolean didTranslateFeed;
    /**
     * This toggles translation. Translating off just re-renders. Translating on reuses cached
     * results, or translates the first feed and then the second in sequence. An error shows a
     * toast and reloads the feed untranslated.
     */
    private void doTranslation() {
        presentFeedIndicator();
        if (didTranslateFeed) {
            didTranslateFeed = false;
            reloadFeedData();
        } else {
            // Null caches, as setFeed leaves them, start a translation from ja into the language
            // AppUtil picks, using the first panel's sources with this fragment handed to the
            // listener; with both caches filled, translation is only switched back on.
            if (null == stringsForTranslatedFeedFirst || null == stringsForTranslatedFeedSecond) {
                Translation.translateArray(new HomeFeedTranslateListener(this), feedResponseTranslated.getSortedFeedTranslateSources("first"), "ja", AppUtil.getMSTextTranslateLanguage(), false);
            } else {
                didTranslateFeed = true;
                reloadFeedData();
            }
        }
    }

    /**
     * Restarts both panels at their next entry in the current translation state, relabels the
     * button and hides the spinners.
     */
    final void reloadFeedData() {
        startFeed();
        setupTranslationButton();
        hideFeedIndicator();
    }


    /**
     * Adapter for the help gallery, one page per image id.
     */
    private class HelpAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        private final Integer[] images = {
                R.drawable.help_page1,
        };

        public HelpAdapter(Context c) {
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One page for each image listed, one here.
            return (images != null) ? images.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when one is given; the bitmap is decoded again on each
            // call, and the old image is cleared before the new one is set.
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.home_help_image, parent, false);
            }

            Bitmap helpImage = BitmapFactory.decodeResource(getResources(), images[position]);
            ((ImageView) view).setImageDrawable(null);
            ((ImageView) view).setImageBitmap(null);
            ((ImageView) view).setImageBitmap(helpImage);

            return view;
        }
    }

    /**
     * Which spinner getActivityIndicatorView looks up.
     */
    private enum IndicatorType {
        REGIONAL_INFO,
        DISASTER_INFO,
        MAP
    }
}
