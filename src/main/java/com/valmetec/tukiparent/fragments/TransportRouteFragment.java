/*
 * Shows one bus route: its stop names in a list, its stops as markers joined by a blue line on a
 * Google map, and a marker for the bus's current position. The route record comes in through
 * newInstant's arguments; initUi reads it, fills the list and asks for the map asynchronously, and
 * populateData requests the bus position. The map and the bus position can arrive in either order,
 * so the googleMap and busLocationModel fields let whichever arrives second add the bus marker.
 * getDirectionsUrl, downloadUrl, DownloadTask and ParserTask form a chain that builds a Directions
 * API URL, downloads the JSON off the UI thread, parses it and draws a red line.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.TukiParentApplication;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.DirectionsJSONParser;
import com.valmetec.tukiparent.common.Utils.WorkAroundMapFragment;
import com.valmetec.tukiparent.services.managers.TransportationManager;
import com.valmetec.tukiparent.services.models.BusLocationModel;
import com.valmetec.tukiparent.services.models.TransportationModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class TransportRouteFragment extends BaseFragment implements OnMapReadyCallback {
    /**
     * Null until onMapReady runs; the bus-location callback checks it before drawing.
     */
    private GoogleMap googleMap;
    private GoogleMap map;
    private static final String TRANSPORTROUTE_KEY = "TRANSPORTROUTE_KEY";
    /**
     * Starts empty, so onMapReady draws nothing if no route arrived in the arguments.
     */
    private List<TransportationModel.VIEW.Datum.RouteTracking> locationList = new ArrayList<>();

    private TransportationModel.VIEW.Datum transportRoute;
    private RecyclerView recyclerRoute;
    private Context context;
    private BusLocationModel busLocationModel;
    private NestedScrollView scrollView;
    private View globalView;

    /**
     * The route is stored as a Serializable in the arguments bundle, so it is restored when the
     * fragment is recreated.
     */
    public static TransportRouteFragment newInstant(TransportationModel.VIEW.Datum transportRoute) {
        TransportRouteFragment transportRouteFragment = new TransportRouteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TRANSPORTROUTE_KEY, transportRoute);
        transportRouteFragment.setArguments(bundle);
        return transportRouteFragment;
    }

    @Override
    public void initUi(View globalView) {
        context = globalView.getContext();
        this.globalView = globalView;
        recyclerRoute = globalView.findViewById(R.id.recyclerRoute);

        if (getArguments() != null) {
            transportRoute = (TransportationModel.VIEW.Datum) getArguments().getSerializable(TRANSPORTROUTE_KEY);

            if (transportRoute != null) {
                locationList = transportRoute.getRouteTracking();
                // With nested scrolling off, the list scrolls together with the outer
                // NestedScrollView instead of separately.
                recyclerRoute.setNestedScrollingEnabled(false);
                recyclerRoute.setLayoutManager(new LinearLayoutManager(context));
                recyclerRoute.setAdapter(new RouteAdapter(locationList));
            }
        }

        scrollView = globalView.findViewById(R.id.sv_container);

        // The map is a child fragment in this layout; getMapAsync calls onMapReady later, once the
        // map is ready.
        WorkAroundMapFragment mapFragment = (WorkAroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName(TukiParentApplication.getInstance().getString(R.string.nav_bus_route));
        // Needs transportRoute from initUi; its bus URL is where the current position is requested
        // from.
        getBusLocation(transportRoute.getBusUrl(), "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"));
    }

    private void getBusLocation(String busUrl, String token) {
        TransportationManager.Instance().getBusLocation(busUrl, token, new RestCallback.CommonInfoDelegate<BusLocationModel>() {
            @Override
            public void CallDidSuccess(BusLocationModel model) {
                // Kept in a field so addBusMarker can read it. Before onMapReady there is no map
                // yet, and onMapReady adds the marker instead.
                busLocationModel = model;

                if (googleMap != null) {
                    addBusMarker();
                }
            }

            // A failed request is ignored, so no bus marker appears and no message is shown.
            @Override
            public void CallFailedWithError(String message) {

            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_transport_route;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Markers, the line and the touch handling are only set up when the route has at least one
        // stop.
        if (locationList != null) {
            if (locationList.size() > 0) {
                List<LatLng> latLngList = new ArrayList<>();
                List<LatLng> locationList_List = new ArrayList<>();
                WorkAroundMapFragment mapFragment = (WorkAroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.setListener(new WorkAroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        // Stops the enclosing scroll view from taking over the gesture, so
                        // dragging on the map pans it instead of scrolling the page.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                });
                for (int i = 0; i < locationList.size(); i++) {
                    // Coordinates arrive as strings. A stop whose value is empty or non-numeric
                    // gets no marker and no point on the line.
                    double latitude, longitute;
                    try {
                        latitude = Double.parseDouble(locationList.get(i).getLatitude());
                        longitute = Double.parseDouble(locationList.get(i).getLongitude());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    LatLng latLng = new LatLng(latitude, longitute);
                    latLngList.add(latLng);
                    MarkerOptions markerOptions = new MarkerOptions();
                    MarkerOptions markerOptionsAfter = new MarkerOptions();
                    // The stop icon is loaded and scaled to 80 by 80 pixels for each stop; the
                    // cast only works if the drawable is a bitmap.
                    Drawable iconDrawable = ContextCompat.getDrawable(context, R.drawable.marker);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) iconDrawable;
                    Bitmap smallMarker = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), 80, 80, false);
                    if (i > 0 && (locationList.size() != i)) {
                        double latitude_after = Double.parseDouble(locationList.get(i).getLatitude());
                        double longitute_after = Double.parseDouble(locationList.get(i).getLongitude());
                        LatLng latLng_after = new LatLng(latitude_after, longitute_after);
                        locationList_List.add(latLng_after);
                    }
                    // Each marker is titled with the stop's name.
                    markerOptions.position(latLng)
                            .title(locationList.get(i).getName())
                            .snippet("origin")
                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                    googleMap.addMarker(markerOptions);

                    // The camera moves on every pass, so it ends up centred on the last stop that
                    // parsed, at zoom 12.5.
                    googleMap.moveCamera(CameraUpdateFactory
                            .newCameraPosition
                                    (CameraPosition.builder().target(latLng).zoom(12.5f).build()));
                }

                PolylineOptions polylineOptions = null;
                try {
                    double sourceLatitude = Double.parseDouble(locationList.get(0).getLatitude());
                    double sourceLongitude = Double.parseDouble(locationList.get(0).getLongitude());
                    double destinationLatitude = Double.parseDouble(locationList.get(locationList.size() - 1).getLatitude());
                    double destinationLongitude = Double.parseDouble(locationList.get(locationList.size() - 1).getLongitude());

                    LatLng source = new LatLng(sourceLatitude, sourceLongitude);
                    LatLng destination = new LatLng(destinationLatitude, destinationLongitude);
                } catch (NumberFormatException e) {
                    // An end stop without coordinates was skipped above; the line joins the rest.
                }

                // The blue line, 8 pixels wide, joins the parsed stops in list order; with one
                // valid stop it has a single point.
                polylineOptions = new PolylineOptions();
                polylineOptions.width(8f);
                polylineOptions.color(Color.BLUE);
                Polyline polyline = this.googleMap.addPolyline(polylineOptions);
                polyline.setPoints(latLngList);

                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }

        // The bus location may have come before the map was ready.
        if (busLocationModel != null) {
            addBusMarker();
        }
    }

    /**
     * Callers check that busLocationModel and googleMap are both set before calling.
     */
    private void addBusMarker() {
        if (busLocationModel.getVIEW() != null && busLocationModel.getVIEW().getData() != null) {
            MarkerOptions markerOptions = new MarkerOptions();

            // An empty latitude or longitude means no bus marker is drawn.
            if (!busLocationModel.getVIEW().getData().getLatitude().isEmpty() && !busLocationModel.getVIEW().getData().getLongitude().isEmpty()) {
                double latitude = Double.parseDouble(busLocationModel.getVIEW().getData().getLatitude());
                double longitute = Double.parseDouble(busLocationModel.getVIEW().getData().getLongitude());
                LatLng latLng = new LatLng(latitude, longitute);
                Drawable iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_bus);
                BitmapDrawable bitmapDrawable = (BitmapDrawable) iconDrawable;
                // The bus icon is scaled to 60 by 60 pixels, smaller than the 80-pixel stop
                // markers.
                Bitmap smallMarker = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), 60, 60, false);

                markerOptions.position(latLng)
                        .title(busLocationModel.getVIEW().getData().getBusNumber())
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
                // Each call adds a new marker and leaves any earlier bus marker in place.
                googleMap.addMarker(markerOptions);
            }
        }
    }

    /**
     * Builds a Directions API JSON URL. For origin (1.5, 2.5) and destination (3.0, 4.0) the query
     * becomes "origin=1.5,2.5&destination=3.0,4.0&sensor=false&" followed by the key string
     * resource.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor disabled, followed by the API key
        String sensor = "sensor=false&" + TukiParentApplication.getInstance().getString(R.string.google_map_api_key);

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
    }

    /**
     * Returns the whole response body, or an empty string if opening or reading fails, since those
     * exceptions are logged and swallowed. An IOException can still come out of closing the stream
     * in the finally block.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // Lines are joined with no separator, so the line breaks in the response are dropped;
            // JSON text is unaffected by this.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("Exception Download url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            // Runs on a background thread with the URL as the first argument; any failure leaves
            // data as an empty string.
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Parsing runs as a second background task, started from the UI thread once the
            // download finishes.
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);

        }
    }

    /**
     * Parses a Directions API response in JSON format into routes of points
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                // An empty or non-JSON download makes this constructor throw; the exception is
                // printed and null is returned.
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();
            // A null result, from a failed download or parse, draws nothing.
            if (result == null) {
                return;
            }
            // The points and line options are rebuilt for every route, so with two routes only the
            // options from index 1 remain after the loop.
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Each point map holds "lat" and "lng" as decimal strings.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                // A 2-pixel red line, thinner than the 8-pixel blue stop line, so the two can be
                // told apart.
                lineOptions.width(2);
                lineOptions.color(Color.RED);

            }

            // Drawing polyline in the Google Map for the last route
            if (points != null) {
                // points is only non-null when at least one route came back, so an empty result
                // list draws nothing.
                googleMap.addPolyline(lineOptions);
            }

        }
    }

    private class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.MyViewHolder> {
        private List<TransportationModel.VIEW.Datum.RouteTracking> routes;

        public RouteAdapter(List<TransportationModel.VIEW.Datum.RouteTracking> routes) {
            this.routes = routes;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_transportation_route, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // Each row shows only the stop's name.
            holder.txtName.setText(routes.get(position).getName());
        }

        @Override
        public int getItemCount() {
            return routes.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView txtRoute, txtName;

            public MyViewHolder(View itemView) {
                super(itemView);
                txtName = itemView.findViewById(R.id.txtName);
            }
        }
    }
}
