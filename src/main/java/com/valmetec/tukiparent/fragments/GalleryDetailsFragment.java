/*
 * Shows one gallery album. The album chosen in the gallery list arrives as a Serializable
 * argument. Its URL is fetched with a bearer token built from the stored app key. The response
 * fills a title, description and date card plus a three-column grid of thumbnails. The inner
 * adapter loads each thumbnail through Glide with the same Authorization header. A tap on an Image
 * or Video item opens a full-screen viewer, and a tap on any other item opens the item's URL
 * outside the app.
 */
package com.valmetec.tukiparent.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.FullScreenImageActivity;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Dates;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.managers.GalleryManager;
import com.valmetec.tukiparent.services.models.GalleryDetailsModel;
import com.valmetec.tukiparent.services.models.GalleryModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GalleryDetailsFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstant, which writes the album, and populateData, which reads it
     * back.
     */
    private static final String GALLERY_KEY = "GALLERY_KEY";
    private RecyclerView recyclerView;
    private Context context;
    private GalleryDetailsAdapter galleryDetailsAdapter;
    private ProgressBar progressBar;
    private TextView title, body, date;
    private CardView cardView;
    /**
     * Album taken from the arguments in populateData; only its URL is used in this class.
     */
    private GalleryModel.Datum datum;

    public GalleryDetailsFragment() {
    }

    /**
     * Builds a details screen for one album. The Datum travels in the arguments Bundle, so it must
     * be Serializable, and a recreated fragment gets the same album back.
     */
    public static GalleryDetailsFragment newInstant(GalleryModel.Datum datum) {
        GalleryDetailsFragment galleryDetailsFragment = new GalleryDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(GALLERY_KEY, datum);
        galleryDetailsFragment.setArguments(args);
        return galleryDetailsFragment;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_gallery_details;
    }

    @Override
    public void initUi(View view) {
        context = view.getContext();
        recyclerView = view.findViewById(R.id.galleryDetailsRv);
        progressBar = view.findViewById(R.id.progressBar);
        title = view.findViewById(R.id.txtTitle);
        body = view.findViewById(R.id.txtBody);
        date = view.findViewById(R.id.txtDate);
        cardView = view.findViewById(R.id.cardView);

    }

    @Override
    public void setListeners() {
    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Gallery View");
        Extra.hideKeyboard(getActivity());
        // The card starts hidden and is shown only when a successful response carries data, so a
        // failed or empty load shows no blank card.
        cardView.setVisibility(View.GONE);

        if (getArguments() != null) {

            datum = (GalleryModel.Datum) getArguments().getSerializable(GALLERY_KEY);

            if (datum != null) {

                if (datum.getUrl() != null) {

                    // The token is read from shared preferences on each load rather than kept in a
                    // field, so the value current at request time is sent.
                    String authKey = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");

                    getGalleryDetails(authKey, datum.getUrl());
                }
            }
        }
    }


    /**
     * albumUrl is the address of the album details. On success with FLAG true and data present, the
     * card is filled and a new adapter replaces any earlier one. A false FLAG or missing data only
     * hides the progress bar.
     */
    public void getGalleryDetails(String authorization, String albumUrl) {
        GalleryManager.Instance().getGalleryDetails(authorization, albumUrl, new RestCallback.CommonInfoDelegate<GalleryDetailsModel>() {
            @Override
            public void CallDidSuccess(GalleryDetailsModel response) {
                // Hidden before the FLAG check, so it goes away on any successful call, including
                // a FLAG false or data-less response.
                progressBar.setVisibility(View.GONE);

                if (response.getFLAG()) {

                    if (response.getVIEW().getData() != null) {

                        cardView.setVisibility(View.VISIBLE);
                        title.setText(response.getVIEW().getData().getTitle());
                        body.setText(response.getVIEW().getData().getDescription());
                        date.setText(Dates.getYYYY_MMM_DD(response.getVIEW().getData().getDate()));

                        // Three columns: for example, seven album items lay out as rows of 3, 3
                        // and 1.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        // The adapter keeps the response's own item list; a later call builds a
                        // new adapter instead of changing this one.
                        galleryDetailsAdapter = new GalleryDetailsAdapter(context, response.getVIEW().getData().getAlbumItems());
                        recyclerView.setAdapter(galleryDetailsAdapter);
                    }

                }

            }

            @Override
            public void CallFailedWithError(String error) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", error);
            }
        });
    }


    /**
     * A non-static inner class, so it can call the fragment's getValueFromSharedPreferences,
     * showToast and startActivity.
     */
    class GalleryDetailsAdapter extends RecyclerView.Adapter<GalleryDetailsAdapter.ViewHolder> {

        private Context context;
        private List<GalleryDetailsModel.AlbumItem> albumItemList;

        public GalleryDetailsAdapter(Context context, List<GalleryDetailsModel.AlbumItem> albumItemList) {
            this.context = context;
            this.albumItemList = albumItemList;
        }

        @NonNull
        @Override
        public GalleryDetailsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(
                    LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.item_gallery_details, parent, false)
            );
        }


        @Override
        public void onBindViewHolder(@NonNull final GalleryDetailsAdapter.ViewHolder holder, int position) {

            // Each thumbnail request carries the same bearer Authorization header as the API
            // calls, with the key read again from preferences on every bind.
            GlideUrl glideUrl = new GlideUrl(albumItemList.get(position).getUrlThumb(), new LazyHeaders.Builder().
                    addHeader("Authorization", "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY")).build());
            Glide.with(context).load(glideUrl).into(holder.imageView);

            // The lambda captures the position at bind time and uses it both to pick the tapped
            // item and as the start index handed to the viewer.
            holder.itemView.setOnClickListener(v -> {

                if (albumItemList.get(position).getType().equals("Video") ||
                        albumItemList.get(position).getType().equals("Image")) {

                    // ArrayList is Serializable, which the cast in putExtra relies on; the copy
                    // holds every item, not just the tapped one, so the viewer can start at
                    // position within the whole album.
                    List<GalleryDetailsModel.AlbumItem> list = new ArrayList<>();

                    for (GalleryDetailsModel.AlbumItem item : albumItemList) {
                        list.add(item);
                    }

                    Intent intent = new Intent(context, FullScreenImageActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("albumList", (Serializable) list);
                    context.startActivity(intent);

                } else {
                    // Any other type value is treated as an external link and opened from the
                    // item's URL.
                    redirectToYoutube(albumItemList.get(position));
                }
            });
        }

        /**
         * Tries the YouTube app first by pinning its package. If no activity handles that intent,
         * ActivityNotFoundException leads to a toast and an unpinned ACTION_VIEW for the same URL,
         * which lets the system choose another handler.
         */
        private void redirectToYoutube(GalleryDetailsModel.AlbumItem item) {
            try {
                Intent appIntent = new Intent(Intent.ACTION_VIEW);
                appIntent.setData(Uri.parse(item.getUrl()));
                appIntent.setPackage("com.google.android.youtube");
                startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                showToast(context, "", "Youtube app not found");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(item.getUrl()));
                startActivity(browserIntent);
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the list given to the constructor, so that list must
            // not be null.
            return albumItemList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
