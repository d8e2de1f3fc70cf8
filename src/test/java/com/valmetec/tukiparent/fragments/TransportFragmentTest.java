/*
 * Checks the bus routes screen and the route map against the server's "buses" data. openRoutes
 * signs a student in, opens the routes and waits for the progress bar to be hidden. firstRouteMap
 * taps student 1001's first route, checks its stop list and waits until the map holds the given
 * number of markers. One test edits a stop in the live server data and restores it in a finally
 * block, so later tests see the data unchanged.
 */
package com.valmetec.tukiparent.fragments;

import static com.valmetec.tukiparent.fragments.FeeFragmentTest.column;
import static com.valmetec.tukiparent.fragments.FeeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.Utils.WorkAroundMapFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TransportFragmentTest extends AppTest {

    /** Signs the student in, opens the bus routes from the drawer and waits for the server's answer. */
    private static MainActivity openRoutes(String regid) {
        MainActivity main = signIn(regid);
        main.findViewById(R.id.linearTransport).performClick();
        View screen = main.findViewById(R.id.containerMain);
        waitFor(() -> screen.findViewById(R.id.progressBar) != null
                && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return main;
    }

    /** Opens student 1001's first route (its stops listed) and its map once the map holds that many markers. */
    private static GoogleMap firstRouteMap(int markers) {
        MainActivity main = openRoutes("1001");
        RecyclerView list = main.findViewById(R.id.recyclerTransport);
        column(list, R.id.txtName);
        list.getChildAt(0).performClick();
        // The route screen replaces the list in containerMain; the test waits until that fragment
        // is the one shown.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.containerMain) instanceof TransportRouteFragment);
        Fragment route = main.getSupportFragmentManager().findFragmentById(R.id.containerMain);
        assertEquals(List.of("Kalanki", "Balkhu", "Ekantakuna", "Satdobato", "Gwarko", "Koteshwor"),
                column(route.getView().findViewById(R.id.recyclerRoute), R.id.txtName));

        // A one-element array receives the map from the asynchronous callback.
        GoogleMap[] map = new GoogleMap[1];
        ((WorkAroundMapFragment) route.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waiting for the marker count, not just the map, makes sure every stop and the bus have
        // been placed.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == markers);
        return map[0];
    }

    @Test
    public void routesShowBusNumberAndRoute() {
        MainActivity main = openRoutes("1001");
        RecyclerView list = main.findViewById(R.id.recyclerTransport);
        assertEquals(List.of("Bus 3", "Bus 5"), column(list, R.id.txtName));
        assertEquals(List.of("Kalanki - Koteshwor", "Chabahil - Koteshwor"), column(list, R.id.txtRoute));
        assertEquals("Bus Route", text(main.getWindow().getDecorView(), R.id.txtTitle));
    }

    @Test
    public void routeShowsStopsLineAndBusOnTheMap() {
        // Seven markers: six stops and one bus.
        GoogleMap map = firstRouteMap(7);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Markers come in stop order, with the bus last, titled by its bus name.
        assertEquals(List.of("Kalanki", "Balkhu", "Ekantakuna", "Satdobato", "Gwarko", "Koteshwor", "Bus 3"), titles);
        LatLng bus = map.getMarkers().get(6).getPosition();
        assertEquals(List.of(27.6702, 85.3041), List.of(bus.latitude, bus.longitude));
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // The line joins the six stops; its first point is Kalanki's and its last is Koteshwor's.
        assertEquals(6, line.size());
        assertEquals(List.of(27.6933, 85.2814, 27.6789, 85.3494),
                List.of(line.get(0).latitude, line.get(0).longitude, line.get(5).latitude, line.get(5).longitude));
    }

    @Test
    public void stopWithoutCoordinatesIsLeftOffTheMap() {
        // Stop index 3 of bus "3" is Satdobato, the fourth stop in the list.
        JsonObject stop = server.data("buses").getAsJsonObject().getAsJsonObject("3")
                .getAsJsonArray("stops").get(3).getAsJsonObject();
        String latitude = stop.get("latitude").getAsString();
        // An empty latitude should leave the stop off the map; the old value is kept for the
        // finally block.
        stop.addProperty("latitude", "");
        try {
            GoogleMap map = firstRouteMap(6);
            List<String> titles = new ArrayList<>();
            for (Marker marker : map.getMarkers()) {
                titles.add(marker.getTitle());
            }
            // Satdobato is missing, leaving five stop markers and the bus.
            assertEquals(List.of("Kalanki", "Balkhu", "Ekantakuna", "Gwarko", "Koteshwor", "Bus 3"), titles);
            // The line also skips the stop, so it has five points instead of six.
            assertEquals(5, map.getPolylines().get(0).getPoints().size());
        } finally {
            stop.addProperty("latitude", latitude);
        }
    }

    @Test
    public void studentWithoutBusSeesNoDataFound() {
        // Student 1003 has no bus, so the list never gets an adapter and a toast reports it.
        assertNull(((RecyclerView) openRoutes("1003").findViewById(R.id.recyclerTransport)).getAdapter());
        assertEquals("No data found.", ShadowToast.getTextOfLatestToast());
    }
}
