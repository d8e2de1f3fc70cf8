/*
 * Plays one video from a gallery album, chosen by the list and index passed through newInstance's
 * arguments. populateData reads both and calls setVideoView, which streams the item's URL with a
 * bearer Authorization header and attaches media controls. It hides the progress bar once the
 * video is prepared or when an error is reported. The lifecycle overrides pause playback at start,
 * resume, stop, view destruction and detach, and when the visibility hint changes. Nothing here
 * calls start on the VideoView, so playback begins from the media controller.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.services.models.GalleryDetailsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoFragment extends BaseFragment implements View.OnClickListener {
    private VideoView videoView;
    /**
     * Index into albumItemList; it must be in range or setVideoView throws when it reads the item.
     */
    private int position;
    private List<GalleryDetailsModel.AlbumItem> albumItemList = new ArrayList<>();
    private ProgressBar progressBar;
    private RelativeLayout relativeLayout;
    private Context context;

    /**
     * The cast requires the list to be Serializable, as ArrayList is; any other list type throws
     * ClassCastException here.
     */
    public static VideoFragment newInstance(List<GalleryDetailsModel.AlbumItem> albumItemList, int position) {
        Bundle args = new Bundle();
        args.putSerializable("album", (Serializable) albumItemList);
        args.putInt("pos", position);
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initUi(View globalView) {
        context = globalView.getContext();
        videoView = globalView.findViewById(R.id.videoView);
        progressBar = globalView.findViewById(R.id.progressBar);
        relativeLayout = globalView.findViewById(R.id.relativeLayout);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void populateData(boolean init) {
        if (getArguments() != null) {
            // If there are no arguments, the list stays empty and setVideoView fails on the index
            // lookup.
            albumItemList = (List<GalleryDetailsModel.AlbumItem>) getArguments().getSerializable("album");
            position = getArguments().getInt("pos");
        }

        setVideoView();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_video;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    private void setVideoView() {

        // Runs after initUi, since it needs the VideoView, progress bar and context stored there.
        Uri video = Uri.parse((albumItemList.get(position).getUrl()));

        Map<String, String> headerMap = new HashMap<>();
        // The same stored app key used elsewhere is sent with the video request as a bearer token.
        headerMap.put("Authorization", "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"));

        MediaController mediaController = new MediaController(getActivity());

        videoView.setVideoURI(video, headerMap);

        // Seeks to 1 millisecond; nothing starts playback here.
        videoView.seekTo(1);
        videoView.setMediaController(mediaController);
        // The controller is shown straight away, so the play button is available before the video
        // has loaded.
        mediaController.show();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //only after on prepared listener is called will we know for certain
                //that the video has laoded
                progressBar.setVisibility(View.GONE);
            }
        });

        // Logs the error codes, then hides the progress bar so it does not spin forever on a
        // failed load.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Log.d("VideoView What::", String.valueOf(what));
            Log.d("VideoView Extra::", String.valueOf(extra));

            // This listener only logs later info events from the failing player; returning false
            // means it does not claim to handle them.
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    //what and extra describe the reported info event
                    Log.d("MediaPlayer What::", String.valueOf(what));
                    Log.d("MediaPlayer Extra::", String.valueOf(extra));

                    return false;
                }
            });

            progressBar.setVisibility(View.GONE);
            //if false is returned the media player will still call the on completion listener
            //not required to return true
            return false;
        });

    }

    @Override
    public void onDetach() {
        videoView.pause();
        super.onDetach();
    }

    @Override
    public void onStart() {
        // Paused before super runs, so nothing plays when the fragment starts or resumes.
        videoView.pause();
        super.onStart();
    }

    @Override
    public void onResume() {
        videoView.pause();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        videoView.pause();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        videoView.pause();
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // This can be called before initUi, when videoView is still null, so the view is only
        // paused if it exists and is playing.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
