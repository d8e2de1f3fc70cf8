/*
 * Shows one album image at full size, fetched with the user's bearer key. newInstance stores the
 * album list and an index in the fragment arguments, and populateData reads them back and asks
 * Glide for that item's URL with an Authorization header built from the stored app key. The result
 * goes into the image view as a bitmap and is also kept in the bitmap field. populateData uses
 * context, imageView and progressBar, so initUi must have run before it.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.services.models.GalleryDetailsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends BaseFragment implements View.OnClickListener {

    private ImageView imageView;
    private Context context;
    private int position;
    /**
     * Starts empty and is replaced from the arguments in populateData; position must be a valid
     * index into whichever list is in place when the request is built.
     */
    private List<GalleryDetailsModel.AlbumItem> albumItemList = new ArrayList<>();
    /**
     * Holds the image from onResourceReady until onLoadCleared sets it to null; it stays null
     * while loading and after a failed load.
     */
    public Bitmap bitmap;
    private ProgressBar progressBar;

    /**
     * The list must be Serializable at runtime for the cast to succeed, and position must index
     * into it.
     */
    public static ImageFragment newInstance(List<GalleryDetailsModel.AlbumItem> albumItemList, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("album", (Serializable) albumItemList);
        bundle.putInt("pos", position);

        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initUi(View view) {
        context = view.getContext();
        imageView = view.findViewById(R.id.imageView);
        progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void populateData(boolean init) {
        if (getArguments() != null) {
            // The keys and the unchecked cast must match what newInstance stored: "album" as a
            // list of AlbumItem, "pos" as an int.
            albumItemList = (List<GalleryDetailsModel.AlbumItem>) getArguments().getSerializable("album");
            position = getArguments().getInt("pos");
        }

        // The key is read from shared preferences on each call, so a changed key takes effect on
        // the next load.
        GlideUrl glideUrl = new GlideUrl(albumItemList.get(position).getUrl(), new LazyHeaders.Builder()
                .addHeader("Authorization", "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY")).build());

        // Glide.with(this) ties the request to this fragment's lifecycle, and the no-argument
        // CustomTarget asks for the image at its original size.
        Glide.with(this).asBitmap().load(glideUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                progressBar.setVisibility(View.GONE);
                bitmap = resource;
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // The progress bar is also hidden when the target is cleared, so it does not keep
                // spinning after the request is dropped. Glide may reuse the bitmap from now on,
                // so neither the view nor the field keeps it.
                progressBar.setVisibility(View.GONE);
                imageView.setImageDrawable(placeholder);
                bitmap = null;
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // On failure only the spinner is hidden: the image view keeps whatever it showed
                // and bitmap stays null.
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_image;
    }

}
