/*
 * Tests of the About Us screen opened from the drawer. Once its main layout is shown, the text
 * fields are compared with the server's about data. The map fragment inside the screen is then
 * queried for its markers. `getMapAsync` delivers the map through a callback, so a one-element
 * array carries it out of the lambda and `waitFor` polls until it is set. The second test empties
 * the latitude in the server's shared data and puts it back in finally so later tests see the
 * original.
 */
package com.valmetec.tukiparent.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.valmetec.tukiparent.R;

import org.junit.Test;

/** About us: the school's details and its pin on the map. */
public class AboutUsFragmentTest extends ContentScreenTest {

    @Test
    public void showsTheSchoolAndPinsItOnTheMap() {
        View screen = open("1001", R.id.linearAboutUs);
        // Both checks are needed: the view may not exist yet and may not be visible yet while the
        // details are loading.
        waitFor(() -> screen.findViewById(R.id.mainll) != null && screen.findViewById(R.id.mainll).isShown());
        assertEquals("Sunrise Academy", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Baneshwor, Kathmandu", ((TextView) screen.findViewById(R.id.txtAddress)).getText().toString());
        assertEquals("01-4460000", ((TextView) screen.findViewById(R.id.txtPhone)).getText().toString());
        assertEquals("info@school-portal.example", ((TextView) screen.findViewById(R.id.txtEmail)).getText().toString());
        assertEquals("https://school-portal.example", ((TextView) screen.findViewById(R.id.urlTv)).getText().toString());
        assertEquals("SUNRISE", ((TextView) screen.findViewById(R.id.appCodeTv)).getText().toString());
        // The logo is loaded separately from the text, so the test waits for its drawable.
        waitFor(() -> ((ImageView) screen.findViewById(R.id.imageView)).getDrawable() != null);

        Fragment about = main.getSupportFragmentManager().findFragmentById(R.id.containerMain);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) about.getChildFragmentManager().findFragmentById(R.id.maps)).getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null);
        assertEquals(1, map[0].getMarkers().size());
        Marker pin = map[0].getMarkers().get(0);
        // A tolerance of 1e-9 allows only floating-point rounding, not a moved pin.
        assertEquals(27.6915, pin.getPosition().latitude, 1e-9);
        assertEquals(85.3420, pin.getPosition().longitude, 1e-9);
        // The camera is expected to be centred on the pin; only its latitude is compared.
        assertEquals(27.6915, map[0].getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void schoolWithoutCoordinatesShowsItsDetailsWithoutAPin() {
        // The data object is changed in place, so the original latitude is saved for the finally
        // block.
        JsonObject about = server.data("about").getAsJsonObject();
        String latitude = about.get("latitude").getAsString();
        about.addProperty("latitude", "");
        try {
            View screen = open("1001", R.id.linearAboutUs);
            waitFor(() -> screen.findViewById(R.id.mainll) != null && screen.findViewById(R.id.mainll).isShown());
            assertEquals("Sunrise Academy", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());

            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.containerMain);
            GoogleMap[] map = new GoogleMap[1];
            ((SupportMapFragment) shown.getChildFragmentManager().findFragmentById(R.id.maps)).getMapAsync(ready -> map[0] = ready);
            waitFor(() -> map[0] != null);
            // With an empty latitude the details still show, but no marker is added.
            assertEquals(0, map[0].getMarkers().size());
        } finally {
            about.addProperty("latitude", latitude);
        }
    }
}
