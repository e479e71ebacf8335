/*
 * Shows a person's last known location on an embedded map under a navigation bar, and pops a text
 * callout above a marker. onCreateView inflates the layout, initialises the maps library, passes
 * the lifecycle to the map view and reads the "person" argument. Later lifecycle methods forward
 * to the map view too. The map has a single camera-change listener slot, and each step replaces it
 * with the next: first placing markers, then building the callout, then clearing it. So the order
 * of events depends on which listener was set last.
 */
package jp.minodex.guide.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Iterator;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.google.component.Person;
import jp.minodex.core.map.CoreMapView;
import jp.minodex.core.map.MarkerExtra;
import jp.minodex.guide.R;

public class SafetyMapFragment extends BaseContainerFragment {

    private View view;
    private String navigationTitleText;
    private CoreMapView mapView;
    private Person person;
    /**
     * Created with the fragment; used only to delay the first callout after the markers are
     * placed.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        try {
            // Inflated with no parent, so the root view is not attached to the container here.
            this.view = inflater.inflate(R.layout.safety_map_fragment, null);
            if (this.view != null) {
                // Initialises the maps library before camera-update factories and the map view are
                // used.
                MapsInitializer.initialize(this.getActivity());
                mapView = (CoreMapView) this.view.findViewById(R.id.map);
                // The map view must receive its host's lifecycle calls, starting with the saved
                // state here.
                mapView.onCreate(savedInstanceState);
                mapView.setFragment(this);
                if (getArguments() != null) person = getArguments().getParcelable("person");
                setupNavigation();
            }
            view = this.view;
        } catch (Exception e) {
            Log.e(AppUtil.getTag(), "Exception occured.", e);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mapView != null) {
            // One-shot listener: the first camera change after resume places the markers, then the
            // listener removes itself. setupBundledPlace also skips the work when markers already
            // exist, so a later resume does not add them again.
            this.mapView.getMap().setOnCameraChangeListener(cameraPosition -> {
                setupBundledPlace();
                mapView.getMap().setOnCameraChangeListener(null);
            });
            this.mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mapView != null) this.mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mapView != null) {
            this.mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mapView != null) this.mapView.onLowMemory();
    }

    /**
     * Fixed title. The left button removes only this fragment, and the right button sends a back
     * press to the main activity.
     */
    private void setupNavigation() {

        LinearLayout navigation = (LinearLayout) this.view.findViewById(R.id.navigation);
        View navigationTitle = navigation.findViewById(R.id.navigation_title);

        this.navigationTitleText = getString(R.string.title_safty_map_last_known_location);

        TextView title = (TextView) navigationTitle.findViewById(R.id.title);
        title.setText(this.navigationTitleText);

        // set back button as leftButton
        View leftButton = navigation.findViewById(R.id.left_button);

        // leftButton button image.
        ImageView imageView = (ImageView) leftButton.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.navigation_back_indicator);

        // leftButton button text.
        TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
        leftButtonText.setText(getString(R.string.safety_read_initial_title_label));

        // back_indicator icon click event.
        leftButton.setOnClickListener(v -> {
            FragmentManager fragmentManager =
                    getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();

            // Allows the removal after state has been saved, at the cost that it may not survive a
            // state restore.
            fragmentTransaction.remove(this);
            fragmentTransaction.commitAllowingStateLoss();
        });

        View rightButton = navigation.findViewById(R.id.right_button);

        // rightButton button text.
        TextView buttonText = (TextView) rightButton.findViewById(R.id.title);
        buttonText.setText(getString(R.string.safety_search_navigation_right_label));

        rightButton.setOnClickListener(v -> {
            AppConfig.getInstance().getMainActivity().onBackPressed();
        });
    }

    /**
     * Does nothing without a person, or when the map view already holds markers. Otherwise it adds
     * the person's markers and polylines and enables gestures. It also routes marker taps to
     * presentCallout.
     */
    public void setupBundledPlace() {
        if (this.person != null) {
            if ((this.mapView.getMarkers() == null || this.mapView.getMarkers().size() == 0)) {
                Marker marker = this.mapView.addMarkers(this.person);
                this.mapView.drawPolylines(this.person);

                if (marker != null) {
                    // The first callout opens for the marker returned by addMarkers, 500 ms after
                    // the markers are placed.
                    handler.postDelayed(() -> presentCallout(marker), 500);
                }

                this.mapView.setGestureEnabled(true);

                if (mapView.getMap() != null) {
                    mapView.getMap().setOnMarkerClickListener(marker1 -> {
                        presentCallout(marker1);
                        // Returning true consumes the tap, so the map's default info window and
                        // camera move do not happen.
                        return true;
                    });
                }
            }
        }
    }

    private void clearCallout() {
        mapView.clearCallout();
    }

    /**
     * Clears any open callout and looks for the first pair whose marker equals the given one and
     * that has a callout. On a match, it animates the camera over 310 ms to centre that marker. It
     * then sets a listener so the next camera change builds the callout. If nothing matches, only
     * the clearing happens.
     */
    private void presentCallout(Marker marker) {
        if (mapView.getMap() != null) {
            clearCallout();

            for (final Pair<Marker, MarkerExtra> pair : mapView.getMarkers()) {
                if (marker.equals(pair.first) && pair.second.hasCallout()) {
                    CameraUpdate center = CameraUpdateFactory.newLatLng(marker.getPosition());
                    mapView.getMap().animateCamera(center, 310, null);
                    mapView.getMap().setOnCameraChangeListener(position -> popupCallout(pair));
                    return;
                }
            }
        } else {
            Log.e(AppUtil.getTag(), "Google map is null.");
        }
    }

    private void popupCallout(Pair<Marker, MarkerExtra> pair) {
        // Built fresh on each popup, with no parent, from the main activity's inflater.
        LinearLayout callout = (LinearLayout) AppConfig.getInstance().getMainActivity().getLayoutInflater().inflate(R.layout.safety_map_callout, null);


        final TextView title = (TextView) callout.findViewById(R.id.title);
        title.setText(pair.second.getTitle());

        final TextView description = (TextView) callout.findViewById(R.id.description);
        description.setText(pair.second.getSnippet());

        final FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        if (getView() != null) {
            final FrameLayout sublayout = (FrameLayout) getView().findViewById(R.id.map_layout);

            // keep the callout off-screen until it has been measured
            params.topMargin = -9999;
            // Side margins of 8 px; leftMargin is replaced once the callout has been measured.
            params.leftMargin = 8;
            params.rightMargin = 8;
            callout.setLayoutParams(params);

            sublayout.addView(callout);

            LatLng latLng = pair.first.getPosition();
            final Projection projection = mapView.getMap().getProjection();
            // The marker's screen point is taken now, while the camera is still at the position
            // that triggered this popup.
            final Point point = projection.toScreenLocation(latLng);

            ViewTreeObserver vto = callout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int width = callout.getMeasuredWidth();
                    int height = callout.getMeasuredHeight();
                    // Removed first, so the positioning below runs only once per callout.
                    callout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // Centres the callout over the marker and puts its bottom 38 dp above the
                    // marker point. For example, a point at (540, 800), a callout 300×200 and
                    // density 2.0 give leftMargin 390 and topMargin 800−200−76 = 524.
                    params.leftMargin = point.x - width / 2;
                    params.topMargin = point.y - height - (int) (38.0F * getResources().getDisplayMetrics().density);
                    callout.setLayoutParams(params);

                    // The map view keeps the callout so clearCallout can remove it later. Its
                    // stored callout is then re-added and made visible.
                    mapView.setCallout(callout);
                    sublayout.removeView(callout);
                    sublayout.addView(mapView.getCallout());
                    mapView.getCallout().setVisibility(View.VISIBLE);
                }
            });

            // Replaces the popup listener, so the callout is built once and the next camera move,
            // such as a pan, clears it.
            mapView.getMap().setOnCameraChangeListener(position -> clearCallout());
        }
    }

    /**
     * No response to connectivity changes on this screen.
     */
    @Override
    public void sendNetworkConnectivityChangedFlagToFirstFragment(boolean isNetworkConnected) {}
}
