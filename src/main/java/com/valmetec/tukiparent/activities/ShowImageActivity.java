/*
 * Shows a single album item from the "Album" intent extra: either an image loaded by Glide, or a
 * video streamed into a VideoView with a media controller. Both requests carry a bearer token from
 * shared preferences. For video, a progress bar stays up until the player reports that the first
 * frame has rendered, and tapping the video pauses or resumes it. Share works as in the pager
 * screen: an image needs the storage permission and is shared from the bitmap already on screen
 * through the media store, and a video is shared as its URL in plain text.
 */
package com.valmetec.tukiparent.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.common.BaseActivity;
import com.valmetec.tukiparent.services.models.GalleryDetailsModel;

import java.util.HashMap;
import java.util.Map;

public class ShowImageActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnInfoListener {
    private ImageView backArrow,share;
    private ImageView image;
    private ProgressBar progressBar;
    private VideoView videoView;
    private TextView fileName;
    private GalleryDetailsModel.AlbumItem albumItem;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 151;
    private Context context;
    @Override
    public int getLayoutRes() {
        return R.layout.activity_show_image;
    }

    @Override
    public void initUi() {
        // The application context is used for Glide, preferences and the permission check. Glide
        // therefore ties the image load to the application lifecycle, not to this activity.
        context = getApplicationContext();
        backArrow = findViewById(R.id.backArrow);
        share = findViewById(R.id.share);
        image = findViewById(R.id.imageView);
        videoView = findViewById(R.id.videoView);
        fileName = findViewById(R.id.txtName);
        progressBar = findViewById(R.id.progressBar);

    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
        videoView.setOnInfoListener(this);
        share.setOnClickListener(this);
    }

    @Override
    public void populateData() {
        // A missing extra gives null, and then nothing is loaded or shown.
        albumItem = (GalleryDetailsModel.AlbumItem) getIntent().getSerializableExtra("Album");

        if (albumItem != null && albumItem.getUrl() != null && !albumItem.getUrl().isEmpty()) {
            // The name label is set only when the item has a file name.
            if (albumItem.getFileName() != null) {
                fileName.setText(albumItem.getFileName());
            }
            if (albumItem.getType().equals("Image")) {
                videoView.setVisibility(View.GONE);

                GlideUrl glideUrl = new GlideUrl(albumItem.getUrl(),
                        new LazyHeaders.Builder()
                                .addHeader("Authorization","Bearer "+getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"))
                                .build());
                // Loads straight into the ImageView, whose drawable shareImage later reuses.
                Glide.with(context).load(glideUrl).into(image);
            } else if (albumItem.getType().equals("Video")) {
                // The progress bar is shown only for video; onInfo hides it once rendering starts.
                progressBar.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                setAndStartVideo(albumItem.getUrl());
                // Later rotations go through onConfigurationChanged, so the orientation at launch
                // is checked here for video.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    public static String getValueFromSharedPreferences(Context context, String key) {
        // Reads the private preferences file "SHARED_PREF_NAME" and returns null when the key is
        // absent.
        SharedPreferences settings = context.getSharedPreferences("SHARED_PREF_NAME", Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }
    private void setAndStartVideo(String url) {
        // The headers map is given to setVideoURI so the stream request carries the token too.
        Map<String, String> header = new HashMap<>();
        header.put("Authorization","Bearer "+getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"));

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(url),header);
        videoView.requestFocus();
        // start is called right after the URI is set; VideoView begins playback once the player is
        // prepared.
        videoView.start();
        // Tapping the video pauses it when playing and starts it otherwise.
        videoView.setOnClickListener(view -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
    }
    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but a view has one id, so at most one branch runs.
        if (v.getId() == R.id.backArrow) {
            onBackPressed();
        }
        if (v.getId() == R.id.share) {

            if (albumItem!=null && albumItem.getUrl()!=null && !albumItem.getUrl().isEmpty()){
                // Images need the storage permission before the media store insert. After a grant
                // the user taps share again, because the result handler does not retry.
                if (albumItem.getType().equals("Image")){
                    if (checkPermission()) {
                        shareImage();
                    } else {
                        requestPermission();
                    }
                }
                // Item types other than "Image" and "Video" share nothing.
                if (albumItem.getType().equals("Video")) {
                    shareVideoLink(albumItem);
                }
            }
        }
    }

    /**
     * Sends the URL as plain text with ACTION_SEND, started directly without a chooser.
     */
    private void shareVideoLink(GalleryDetailsModel.AlbumItem albumItem) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, albumItem.getUrl());
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    private void shareImage() {
        // Reuses the bitmap already on screen instead of downloading it again. Nothing is shared
        // until the view shows a BitmapDrawable, or when the media store insert fails.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,"Image Description", null);
        if (path == null) {
            return;
        }
        Uri uri = Uri.parse(path);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Rendering start marks the first video frame on screen. Returning false reports the info
        // as not handled.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            progressBar.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the status bar and portrait shows it again. Other orientation values
        // change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    //used when above Marshmallow
    private void requestPermission() {
        // Below API 23 nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }
    //checks whether the storage permission is granted
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    //called when user accept or decline the permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is only logged or toasted, and share is not retried.
        switch (requestCode) {
            case STORAGE_PERMISSION_CODE:
                // An empty result array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission:: ", "Granted");
                } else {
                    Toast.makeText(context, "Permission Denied, Can't download homework", Toast.LENGTH_SHORT).show();
                }
        }
    }
}
