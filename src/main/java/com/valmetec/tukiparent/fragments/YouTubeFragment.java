/*
 * Shows a button that opens one video URL from an album list, trying the YouTube app first.
 * newInstance packs the list and an index into the fragment's arguments, and populateData unpacks
 * them into fields. onClick reads those fields to build a view intent. If no YouTube app takes the
 * intent, the same URL goes to any app that can view it.
 */
package com.valmetec.tukiparent.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.services.models.GalleryDetailsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YouTubeFragment extends BaseFragment implements View.OnClickListener {
    private Button youtubeBtn;
    private Context context;

    private List<GalleryDetailsModel.AlbumItem> albumItemList = new ArrayList<>();

    private int position;

    public static Fragment newInstance(List<GalleryDetailsModel.AlbumItem> albumItemList, int pos) {
        Bundle arguments = new Bundle();
        // The cast needs the caller's list to implement Serializable, as ArrayList does; any other
        // list type fails here with ClassCastException.
        arguments.putSerializable("album", (Serializable) albumItemList);
        arguments.putInt("pos", pos);

        Fragment fragment = new YouTubeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_youtube;
    }

    @Override
    public void initUi(View view) {
        context = view.getContext();
        youtubeBtn = view.findViewById(R.id.youtubeBtn);

    }

    @Override
    public void setListeners() {
        youtubeBtn.setOnClickListener(this);
    }

    @Override
    public void populateData(boolean init) {
        if (getArguments() != null) {
            // Restores the list and index stored by newInstance. Without arguments the fields keep
            // their defaults, an empty list and index 0.
            albumItemList = (List<GalleryDetailsModel.AlbumItem>) getArguments().getSerializable("album");
            position=getArguments().getInt("pos");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.youtubeBtn:
                // Only a non-empty list leads to a redirect, and position is used as given: with
                // three items and pos 1, the second item's URL opens.
                if (albumItemList != null && !albumItemList.isEmpty()) {
                    redirectToYoutube();
                }
                break;
        }
    }

    private void redirectToYoutube() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(albumItemList.get(position).getUrl()));
            // Naming the package makes startActivity throw ActivityNotFoundException when the
            // YouTube app is missing, and the catch turns that into the fallback.
            intent.setPackage("com.google.android.youtube");
            startActivity(intent);

        } catch (android.content.ActivityNotFoundException ex) {
            //If the YouTube app is not installed, open the URL with any app that can view it
            showToast(context,"","Youtube app not found");
            // This intent names no package, so Android chooses among any apps able to view the
            // URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(albumItemList.get(position).getUrl()));
            startActivity(intent);
            ex.printStackTrace();
        }
    }


}
