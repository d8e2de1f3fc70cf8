/*
 * Robolectric tests of student 1001's gallery: the album list and its paging, search, an album's
 * grid, the full-screen viewer with swiping, YouTube links, and sharing through the storage
 * permission and the media store. Each test opens the screen and then polls with waitFor, because
 * albums, thumbnails and shares finish asynchronously. It calls layout before reading rows,
 * because findViewHolderForAdapterPosition returns null for a position that has not been laid out.
 * The viewer is not launched by Robolectric, so the tests take the intent the activity recorded
 * and build FullScreenImageActivity from it.
 */
package com.valmetec.tukiparent.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.FullScreenImageActivity;
import com.valmetec.tukiparent.services.models.GalleryDetailsModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Gallery: albums, search, an album's grid, the full-screen viewer, YouTube items and sharing. */
public class GalleryFragmentTest extends ContentScreenTest {

    /**
     * The link carried by the album item at position 3; the viewer's button and a tap on the grid
     * must both pass it on unchanged.
     */
    private static final String SPORTS_RELAY = "https://www.youtube.com/results?search_query=school+sports+day+relay";

    @Test
    public void albumCardsShowAndScrollingToTheEndLoadsTheNextPage() {
        RecyclerView albums = open("1001", R.id.linearGallery).findViewById(R.id.galleryRv);
        // At least five cards means the first page has arrived; the list is empty before that.
        waitFor(() -> count(albums) >= 5);
        assertEquals("Annual Sports Day", text(albums, 0, R.id.txtTitle));
        assertEquals("2024 May, 24", text(albums, 0, R.id.date));
        // Thumbnails load after the card is bound, so the drawable is polled rather than read
        // once.
        waitFor(() -> thumbnail(albums, 0).getDrawable() != null);

        // Scrolling to the last loaded card asks for the next page; layout runs inside the poll so
        // each pass lets the scroll take effect and appended rows bind, until all 12 cards are
        // there.
        albums.scrollToPosition(count(albums) - 1);
        waitFor(() -> { layout(albums); return count(albums) == 12; });
        // Index 5 lies past the five cards first waited for, so its title comes from a page loaded
        // by scrolling.
        assertEquals("Holi Festival", text(albums, 5, R.id.txtTitle));
        assertEquals("Football Tournament", text(albums, 11, R.id.txtTitle));
    }

    @Test
    public void searchShowsMatchingAlbumsAndClearingShowsAllAgain() {
        View screen = open("1001", R.id.linearGallery);
        RecyclerView albums = screen.findViewById(R.id.galleryRv);
        RecyclerView found = screen.findViewById(R.id.searchRv);
        waitFor(() -> count(albums) >= 5);

        ((EditText) screen.findViewById(R.id.searchEdt)).setText("class");
        // The search runs on a tap of this icon, not as the text changes.
        screen.findViewById(R.id.imageView).performClick();
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        // While results show, the full album list is hidden; "class" matches five albums.
        assertEquals(View.GONE, albums.getVisibility());
        assertEquals(5, count(found));
        assertEquals("Science Exhibition", text(found, 0, R.id.txtTitle));
        assertEquals("Music Week", text(found, 4, R.id.txtTitle));

        // A text nothing matches leaves the results and says so.
        ((EditText) screen.findViewById(R.id.searchEdt)).setText("zebra");
        screen.findViewById(R.id.imageView).performClick();
        waitFor(() -> "No albums found for \"zebra\".".equals(toast()));
        // A search with no match only toasts and keeps the previous five results rather than
        // emptying the list.
        assertEquals(5, count(found));

        // The cross hides the results, shows the full list again and empties the search box, with
        // no reload needed.
        screen.findViewById(R.id.imageViewCross).performClick();
        assertEquals(View.GONE, found.getVisibility());
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals("", ((EditText) screen.findViewById(R.id.searchEdt)).getText().toString());
        assertEquals("Annual Sports Day", text(albums, 0, R.id.txtTitle));
    }

    @Test
    public void albumGridOpensTheViewerWhichSwipesAndSharesTheImage() {
        RecyclerView grid = openAlbum();
        // The album screen replaces the gallery in containerMain and shows the tapped album's
        // title above a grid of seven items.
        View album = main.getSupportFragmentManager().findFragmentById(R.id.containerMain).getView();
        assertEquals("Annual Sports Day", ((TextView) album.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(7, count(grid));

        // The viewer opens on the tapped item, so position 1 gives the 1-based counter "2/7".
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        FullScreenImageActivity viewer = Robolectric.buildActivity(FullScreenImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        TextView counter = viewer.findViewById(R.id.txtImgCount);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("2/7", counter.getText().toString());
        // Passing false skips the smooth scroll so the page changes at once; the counter is still
        // polled because it updates on the page-change callback.
        pager.setCurrentItem(2, false);
        waitFor(() -> "3/7".equals(counter.getText().toString()));
        // The item at index 2 is a video, shown in a VideoView instead of an image.
        assertTrue(viewer.findViewById(R.id.videoView).isShown());
        // The YouTube page's button opens the YouTube app with the link.
        pager.setCurrentItem(3, false);
        waitFor(() -> "4/7".equals(counter.getText().toString()));
        viewer.findViewById(R.id.youtubeBtn).performClick();
        Intent youtube = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals(SPORTS_RELAY, youtube.getDataString());
        // Only the page in sight and its neighbours stay; pages swiped past are let go.
        assertEquals(3, pager.getChildCount());

        // Share the image on page 1: first the storage permission is asked for, then it is shared.
        pager.setCurrentItem(0, false);
        waitFor(() -> "1/7".equals(counter.getText().toString()));
        // Without the permission the first tap only asks for it; Robolectric records that request
        // as a started activity with the REQUEST_PERMISSIONS action.
        viewer.findViewById(R.id.share).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(viewer).getNextStartedActivity().getAction());
        // Once the permission is granted, a second tap goes straight to saving and sharing.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The media store of the device takes the image under its first id.
        Uri saved = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Registering a stream for that URI captures the bytes the viewer writes into the media
        // store.
        shadowOf(viewer.getContentResolver()).registerOutputStream(saved, jpeg);
        viewer.findViewById(R.id.share).performClick();
        // Saving happens off the main thread, so the test waits for the share activity to be
        // started.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        // The started intent is a chooser; the actual ACTION_SEND intent is inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Any bytes at all show that the image was written before it was shared.
        assertTrue(jpeg.size() > 0);
    }

    @Test
    public void sharingAnImageTheServerCannotSendTakesTheProgressAwayAgain() {
        signIn("1001");
        // An item whose URL names a file the stub server does not have, so the image download
        // fails.
        GalleryDetailsModel.AlbumItem missing = new Gson().fromJson("{\"type\": \"Image\", \"url\": \""
                + server.baseUrl() + "index.php?r=mobile/student/file&name=missing.png\"}", GalleryDetailsModel.AlbumItem.class);
        // The viewer is started directly with a one-item list instead of through the gallery.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity.class)
                .putExtra("albumList", new ArrayList<>(List.of(missing)));
        FullScreenImageActivity viewer = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup().visible().get();
        // Granted up front so the first tap starts the download rather than a permission request.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.share).performClick();
        // The progress dialog is shown synchronously by the tap.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The failed download must dismiss the progress dialog and start nothing.
        waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void youtubeItemOpensTheYoutubeAppOrElseTheBrowser() {
        RecyclerView grid = openAlbum();
        // Tapping the YouTube item in the grid fires the view intent directly, without opening the
        // viewer.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("com.google.android.youtube", app.getPackage());
        assertEquals(SPORTS_RELAY, app.getDataString());

        // Without the YouTube app only a browser can open the link.
        shadowOf(main.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that nothing resolves fails; only a plain
        // view of the link resolves to this browser, so the YouTube-package intent fails and the
        // code falls back.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SPORTS_RELAY)), browser);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        // The fallback intent has no package, carries the same link, and is preceded by a toast.
        assertNull(web.getPackage());
        assertEquals(SPORTS_RELAY, web.getDataString());
        assertEquals("Youtube app not found", toast());
    }

    /** Opens the gallery and taps the first album; returns its laid-out grid. */
    private RecyclerView openAlbum() {
        RecyclerView albums = open("1001", R.id.linearGallery).findViewById(R.id.galleryRv);
        waitFor(() -> count(albums) >= 5);
        // Laying out first makes sure the holder for position 0 exists before it is tapped.
        layout(albums);
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The details grid exists only after the album screen is attached and its data arrives, so
        // the null check comes before count.
        waitFor(() -> main.findViewById(R.id.galleryDetailsRv) != null && count(main.findViewById(R.id.galleryDetailsRv)) > 0);
        RecyclerView grid = main.findViewById(R.id.galleryDetailsRv);
        // Callers tap grid rows by position, which needs the grid laid out.
        layout(grid);
        return grid;
    }

    private static ImageView thumbnail(RecyclerView list, int position) {
        // Lays out first, so the row's holder exists when it is looked up.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView);
    }
}
