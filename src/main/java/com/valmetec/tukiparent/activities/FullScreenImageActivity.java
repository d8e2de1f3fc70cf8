/*
 * Shows a list of album items in a full-screen swipeable pager, with a one-based "current/total"
 * counter and back and share buttons. The list and the starting index come from the launching
 * intent. The setup hooks first bind the views and wire this activity in as pager and click
 * listener, then read the intent and install the adapter, so the intent step needs the views
 * already bound. The index of the page on screen is kept in one field that the pager callbacks
 * update and the share button reads. Images are shared by downloading the bitmap through Glide
 * with a bearer header and inserting it into the media store, while videos are shared as their URL
 * in plain text.
 */
package com.valmetec.tukiparent.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.common.BaseActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.fragments.ImageFragment;
import com.valmetec.tukiparent.fragments.VideoFragment;
import com.valmetec.tukiparent.fragments.YouTubeFragment;
import com.valmetec.tukiparent.services.models.GalleryDetailsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FullScreenImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Starts empty and is replaced in populateData by the intent's "albumList" extra. The adapter
     * gets this same list reference, so the counter, the pages and the share action all index into
     * one list.
     */
    private List<GalleryDetailsModel.AlbumItem> albumItemList = new ArrayList<>();
    private TextView textImgCount;
    private ImageView backArrow,share;
    private ViewPager viewPager;
    private Context context;
    private FragmentAdapters fragmentAdapters;
    /**
     * Zero-based index of the page on screen. It is set from the intent, overwritten by both pager
     * callbacks, and read by the share button to pick the item.
     */
    private int position;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * result.
     */
    private static final int STORAGE_PERMISSION_CODE = 151;
    private Bitmap mBitmap = null;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_full_screen_image;
    }

    @Override
    public void initUi() {
        context = this;
        textImgCount = findViewById(R.id.txtImgCount);
        viewPager = findViewById(R.id.viewPager);
        backArrow = findViewById(R.id.backArrow);
        share = findViewById(R.id.share);

    }

    @Override
    public void setListeners() {
        viewPager.addOnPageChangeListener(this);
        backArrow.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    @Override
    public void populateData() {

        if (getIntent() != null) {
            // Unchecked cast: the extra must be a serialized List of AlbumItem. A missing extra
            // gives null, which skips the whole pager setup below.
            albumItemList = (List<GalleryDetailsModel.AlbumItem>) getIntent().getSerializableExtra("albumList");
            // With no "position" extra the pager opens on the first item.
            position = getIntent().getIntExtra("position", 0);
            if (albumItemList != null) {
                fragmentAdapters = new FragmentAdapters(getSupportFragmentManager(), albumItemList);
                viewPager.setAdapter(fragmentAdapters);
                // The adapter is set first so the requested index exists when the current item is
                // chosen.
                viewPager.setCurrentItem(position);
                viewPager.setOffscreenPageLimit(0);
                // The counter is one-based, so position 2 in a list of 5 reads "3/5".
                String text = (position + 1) + "/" + albumItemList.size();
                textImgCount.setText(text);
            } else {
                Log.d("Album::", "null");
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, position is the leftmost page partly on screen. Swiping back from index
        // 3, it becomes 2 as soon as page 2 shows, so the counter reads "3/N" before the swipe
        // settles.
        String text = (position + 1) + "/" + albumItemList.size();
        textImgCount.setText(text);
        this.position = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

        // Both pager callbacks write this field, and whichever fires last decides which item share
        // uses.
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // The back and share checks are separate ifs, but a view has only one id, so at most one
        // of them runs.
        if (id == R.id.backArrow) {
            onBackPressed();
        }
        if (id == R.id.share) {
            // Shares whichever item the position field points at when the button is tapped.
            GalleryDetailsModel.AlbumItem albumItem = albumItemList.get(position);
            // A null item or a null or empty URL makes share do nothing.
            if (albumItem!=null && albumItem.getUrl()!=null && !albumItem.getUrl().isEmpty()){
                // An image is written to the media store, so it needs the storage permission
                // first. When the permission is missing, only the request is made, and the user
                // must tap share again after granting it.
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
     * Sends the raw URL as plain text with ACTION_SEND, and starts it directly without a chooser.
     */
    private void shareVideoLink(GalleryDetailsModel.AlbumItem albumItem) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, albumItem.getUrl());
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    private void shareImage() {

        // The dialog stays up until the bitmap arrives, the load fails or it is cleared.
        showProgressDialog(FullScreenImageActivity.this,"loading");

        // The request carries an Authorization header of "Bearer " plus the app key stored in
        // shared preferences, so the server can check the user.
        GlideUrl glideUrl = new GlideUrl(albumItemList.get(position).getUrl(),
                new LazyHeaders.Builder()
                        .addHeader("Authorization","Bearer "+BaseFragment.getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"))
                        .build());
        // The context is this activity, so Glide ties the request to its lifecycle. Destroying the
        // activity clears the target, which calls onLoadCleared and dismisses the dialog.
        Glide.with(context)
                .asBitmap()
                .load(glideUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                dismissProgressDialog();
                // Inserting into the media store gives a content URI that other apps can open. A
                // failed insert gives null and nothing is shared.
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,"Image Description", null);
                if (path == null) {
                    return;
                }
                Uri uri = Uri.parse(path);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Declares the stream as JPEG for the receiving apps.
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Wraps the intent in a chooser so the user picks the target app each time.
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                dismissProgressDialog();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
        // The result is only logged or toasted; the share is not retried.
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
    /**
     * State-saving pager adapter that builds one fragment per item. Each fragment gets the whole
     * list and its own index, and its class is chosen by the item's type.
     */
    static class FragmentAdapters extends FragmentStatePagerAdapter {
        private List<GalleryDetailsModel.AlbumItem> albumItemList = new ArrayList<>();

        public FragmentAdapters(FragmentManager supportFragmentManager, int behavior, List<GalleryDetailsModel.AlbumItem> albumList) {
            super(supportFragmentManager, behavior);
            this.albumItemList = albumList;
        }

        public FragmentAdapters(FragmentManager supportFragmentManager, List<GalleryDetailsModel.AlbumItem> albumList) {
            super(supportFragmentManager);
            this.albumItemList = albumList;

        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Types are compared exactly, so any type other than "Image" or "Video", including a
            // different letter case, gets a YouTube fragment.
            if (albumItemList.get(position).getType().equals("Image")) {
                return ImageFragment.newInstance(albumItemList, position);
            }else if (albumItemList.get(position).getType().equals("Video")) {
                return VideoFragment.newInstance(albumItemList, position);
            }else {
                return YouTubeFragment.newInstance(albumItemList, position);
            }
        }

        @Override
        public int getCount() {
            // The page count always equals the list size, so the pager shows one page per item.
            return albumItemList.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages whose index lies past the end of the list are removed here, through their own
            // transaction. Every other page is removed and its state saved by the superclass.
            if (position >= getCount()) {
                Fragment fragment = (Fragment) object;
                // requireNonNull throws if the fragment is no longer attached to a manager. The
                // removal is committed asynchronously.
                FragmentManager manager = Objects.requireNonNull(fragment.getFragmentManager());
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove(fragment);
                trans.commit();
            } else {
                super.destroyItem(container, position, object);
            }

        }
    }

}
