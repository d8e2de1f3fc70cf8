/*
 * Fetches organisation details using the stored app key as a bearer token, fills the text fields
 * and a cover image from the reply, and pins the reported location on an embedded map. The network
 * reply and the map can arrive in either order. setGoogleMarker parks the position in
 * pendingLatLng while googleMap is still null, and onMapReady places it once the map exists.
 * onMapReady also hooks the map fragment's touch callback, so dragging the map pans it instead of
 * scrolling the surrounding NestedScrollView.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.WorkAroundMapFragment;
import com.valmetec.tukiparent.services.managers.AboutUsManager;
import com.valmetec.tukiparent.services.models.AboutUsModel;

public class AboutUsFragment extends BaseFragment implements OnMapReadyCallback {

    private ImageView imageView, logoImageView;
    private TextView title, address, phone, email, url, appCode;
    /**
     * Null until onMapReady runs. setGoogleMarker uses this to choose between drawing now and
     * deferring.
     */
    private GoogleMap googleMap;
    /**
     * Holds the last position requested before the map was ready. onMapReady replays it.
     */
    private LatLng pendingLatLng;
    private Context context;
    private LinearLayout linearLayout;
    private ProgressBar progressBar;
    private NestedScrollView nestedScrollView;

    @Override
    public void initUi(View rootView) {
        context = rootView.getContext();
        imageView = rootView.findViewById(R.id.imageView);
        logoImageView = rootView.findViewById(R.id.logoImageView);
        title = rootView.findViewById(R.id.txtTitle);
        address = rootView.findViewById(R.id.txtAddress);
        phone = rootView.findViewById(R.id.txtPhone);
        email = rootView.findViewById(R.id.txtEmail);
        url = rootView.findViewById(R.id.urlTv);
        appCode = rootView.findViewById(R.id.appCodeTv);
        progressBar = rootView.findViewById(R.id.progressBar);
        nestedScrollView = rootView.findViewById(R.id.nestedScrollView);
        linearLayout = rootView.findViewById(R.id.mainll);

        // The R.id.maps fragment in the layout must be a WorkAroundMapFragment, or this cast
        // throws. getMapAsync later delivers the map to onMapReady.
        SupportMapFragment mapFragment = (WorkAroundMapFragment) getChildFragmentManager().findFragmentById(R.id.maps);
        mapFragment.getMapAsync(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_about_us;
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void populateData(boolean init) {
        // The content stays hidden, and the progress bar keeps showing, until a reply with FLAG
        // true arrives.
        linearLayout.setVisibility(View.GONE);
        // The stored app key is sent as an HTTP bearer credential, as "Bearer " followed by the
        // key.
        String token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        getAboutUs(token);
    }

    private void getAboutUs(String token) {
        AboutUsManager.Instance().getAboutUs(token, new RestCallback.CommonInfoDelegate<AboutUsModel>() {

            @Override
            public void CallDidSuccess(AboutUsModel model) {
                // When FLAG is false, nothing changes: the progress bar stays visible and the
                // content stays hidden.
                if (model.getFLAG()) {
                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    // With no data object, the content is shown with whatever the layout holds by
                    // default.
                    if (model.getVIEW().getData() != null) {
                        AboutUsModel.Data data = model.getVIEW().getData();
                        if (data.getImageCover() != null && !data.getImageCover().isEmpty()) {
                            // The image request carries the same Authorization header as the API
                            // call. The key is read again from preferences.
                            GlideUrl glideUrl = new GlideUrl(data.getImageCover(), new LazyHeaders.Builder()
                                    .addHeader("Authorization", "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"))
                                    .build());
                            Glide.with(context).load(glideUrl).into(imageView);
                        }

                        // Each field is overwritten only by a non-null, non-empty value. Otherwise
                        // it keeps the layout's text.
                        if (data.getName() != null && !data.getName().isEmpty()) {
                            title.setText(data.getName());
                        }
                        if (data.getAddress()!=null && !data.getAddress().isEmpty()) {
                            address.setText(data.getAddress());
                        }
                        if (data.getPhone() !=null && !data.getPhone().isEmpty()) {
                            phone.setText(data.getPhone());
                        }
                        if (data.getEmail() !=null && !data.getEmail().isEmpty()) {
                            email.setText(data.getEmail());
                        }
                        if (data.getWebsite() !=null && !data.getWebsite().isEmpty()) {
                            url.setText(data.getWebsite());
                        }
                        if (data.getAppCode() !=null && !data.getAppCode().isEmpty()) {
                            appCode.setText(data.getAppCode());
                        }

                        // Latitude and longitude arrive as strings. A missing location, or
                        // coordinates that are not numbers, leave the map without a pin.
                        AboutUsModel.Location location = data.getLocation();
                        if (location != null && location.getLatitude() != null && location.getLongitude() != null) {
                            try {
                                setGoogleMarker(new LatLng(
                                        Double.parseDouble(location.getLatitude()),
                                        Double.parseDouble(location.getLongitude())
                                ));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
            }

            // On failure, the spinner is hidden but the content stays hidden, so only the toast
            // tells the user what happened.
            @Override
            public void CallFailedWithError(String error) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", error);
            }
        });
    }

    /**
     * Adds the pin and centres the camera on it at zoom 12.5. A null position falls back to 0,0.
     * Before onMapReady the position is kept, and onMapReady pins it.
     */
    private void setGoogleMarker(LatLng latLng) {
        if (latLng == null) {
            latLng = new LatLng(0, 0);
        }
        if (googleMap == null) {
            pendingLatLng = latLng;
            return;
        }
        MarkerOptions markerOptions = new MarkerOptions();
        // The marker drawable is scaled to 80 by 80 pixels without filtering. The cast on the next
        // line requires R.drawable.marker to be a bitmap drawable.
        int height = 80;
        int width = 80;
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.marker);
        Bitmap b = bitmapDrawable.getBitmap();
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
        markerOptions.position(latLng).snippet("origin").icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
        googleMap.addMarker(markerOptions);
        CameraPosition cameraPosition = CameraPosition.builder()
                .target(latLng)
                .zoom(12.5f)
                .build();
        // moveCamera jumps straight to the position without animating.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored first, so the replay below draws the marker instead of deferring it
        // again.
        this.googleMap = googleMap;
        if (pendingLatLng != null) {
            setGoogleMarker(pendingLatLng);
        }

        WorkAroundMapFragment mapFragment = (WorkAroundMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.maps);
        mapFragment.setListener(new WorkAroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // This is called on every press, so each new gesture again stops the scroll view
                // from intercepting, and the map receives the drag.
                nestedScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
    }
}
