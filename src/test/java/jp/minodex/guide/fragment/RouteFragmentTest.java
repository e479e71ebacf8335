/*
 * Drives MainActivity from a place's detail into its route screen and checks the directions
 * requests it sends and what it draws. openRoute opens the route and returns the fragment on top.
 * text and stepCount read the route view's TextViews. Before each action the test notes the size
 * of StandIn's request log, so that only requests the action itself caused are searched. The test
 * covers walking, then driving, then next and previous through the guidance steps, and finally a
 * fix at sea where no route comes back.
 */
package jp.minodex.guide.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.ixsavel.kcv1.Launcher;
import jp.ixsavel.kcv1.MainActivity;
import jp.minodex.guide.R;
import standin.StandIn;

/** The route (RouteFragment) to a place, from its detail, run from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class RouteFragmentTest {
    /**
     * The first %s is the origin as "lat,lng" with six decimals, and the second is the travel
     * mode. For example, the fix 35.6 139.83 is expected as 35.600000,139.830000. The destination
     * is fixed.
     */
    static final String DIRECTIONS = "GET https://maps.google.co.jp/maps/api/directions/json?origin=%s&destination=35.684500,139.740800&mode=%s&language=ja&sensor=true&hl=ja";

    /**
     * The place detail must already be showing, since the first tap is on its route-guidance
     * button. The 1500 ms wait lets the directions answer arrive before the top fragment is read.
     * The cast fails if any other screen is on top.
     */
    static RouteFragment openRoute(MainActivity activity) throws Exception {
        Launcher.command(activity, "tap place_route_guidance_button");
        Launcher.command(activity, "tap route_button");
        Launcher.waitFor(1500);
        return (RouteFragment) GeographyFragmentTest.top(activity);
    }

    static String text(RouteFragment route, int id) {
        return ((TextView) route.getView().findViewById(id)).getText().toString();
    }

    /**
     * The step counter is the title view nested inside navigation_title, so the lookup takes two
     * steps. It reads as "current/total".
     */
    static String stepCount(RouteFragment route) {
        return ((TextView) route.getView().findViewById(R.id.navigation_title).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theRouteFromTheFixIsSummedUpGuidedStepByStepAndANoRouteAnswerDrawsNothing() throws Exception {
        MainActivity activity = GeographyFragmentTest.openTab4();
        PlaceFragmentTest.openPlace(activity);
        int before = StandIn.requests().size();
        RouteFragment route = openRoute(activity);

        // Walking, the saved travel mode, from the fix to the place.
        List<String> requests = GeographyFragmentTest.requestsSince(before);
        assertTrue(requests.toString(), requests.contains(String.format(DIRECTIONS, "35.681200,139.767100", "walking")));
        assertEquals("2.7 km 35分", text(route, R.id.route_guidance_text));
        assertEquals("[区立麹町小学校, 現在地]", PlaceMapFragmentTest.markers(route.getMapView()).toString());
        // A single polyline is drawn for the whole route.
        assertEquals(1, route.getMapView().getMap().getPolylines().size());

        before = StandIn.requests().size();
        // Switching mode sends a fresh request with mode driving. The distance stays at 2.7 km and
        // the time becomes 6分.
        Launcher.command(activity, "tap button_driving");
        Launcher.waitFor(1000);
        assertTrue(GeographyFragmentTest.requestsSince(before).contains(String.format(DIRECTIONS, "35.681200,139.767100", "driving")));
        assertEquals("2.7 km 6分", text(route, R.id.route_guidance_text));

        Launcher.command(activity, "tap button_start");
        // The first step repeats the summary line rather than a turn instruction.
        assertEquals("1/3", stepCount(route));
        assertEquals("2.7 km 6分", text(route, R.id.route_guidance_text));
        Launcher.command(activity, "tap button_next");
        assertEquals("2/3", stepCount(route));
        assertEquals("左に曲がり、西に進む", text(route, R.id.route_guidance_text));
        // Two taps from step 2 of 3 still end on 3/3, so Next does not move past the last step.
        Launcher.command(activity, "tap button_next");
        Launcher.command(activity, "tap button_next");
        assertEquals("3/3", stepCount(route));
        assertEquals("目的地に到着しました", text(route, R.id.route_guidance_text));
        Launcher.command(activity, "tap button_previous");
        assertEquals("2/3", stepCount(route));

        // From the sea there is no route (ZERO_RESULTS): nothing is drawn and Start stays.
        Launcher.command(activity, "back");
        Launcher.command(activity, "fix 35.6 139.83");
        before = StandIn.requests().size();
        route = openRoute(activity);
        assertTrue(GeographyFragmentTest.requestsSince(before).contains(String.format(DIRECTIONS, "35.600000,139.830000", "walking")));
        // The request was sent from the new fix, yet with no route nothing is drawn, not even the
        // markers.
        assertEquals(0, route.getMapView().getMap().getMarkers().size());
        assertEquals(0, route.getMapView().getMap().getPolylines().size());
        Launcher.command(activity, "tap button_start");
        // Start stays shown after the tap, so guidance never began.
        assertTrue(Launcher.find("button_start").isShown());
    }
}
