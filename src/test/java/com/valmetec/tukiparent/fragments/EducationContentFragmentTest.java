/*
 * Checks the education content screen, opened through ContentScreenTest's open, with its three
 * sideways sections (recent, for you and general), keyword search, an item's details and what its
 * attachments do. Lists are read through text and count, which scroll a row into view and lay the
 * list out at phone size so that the row gets bound. Attachment taps are checked by the intents
 * Robolectric records: a permission request followed by a download into Download, a
 * ShowImageActivity built from the recorded intent for images and videos, and a YouTube link. The
 * last test builds the viewer directly for an image the server lacks.
 */
package com.valmetec.tukiparent.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.ShowImageActivity;
import com.valmetec.tukiparent.services.models.GalleryDetailsModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** Education content: the three sections, search, an item's details and its attachments. */
public class EducationContentFragmentTest extends ContentScreenTest {

    @Test
    public void sectionsShowAndEachPagesOnItsOwnWhenScrolledSideways() {
        View screen = open("1001", R.id.linearEducationContent);
        RecyclerView recent = screen.findViewById(R.id.recentRv);
        RecyclerView forYou = screen.findViewById(R.id.forYouRv);
        RecyclerView general = screen.findViewById(R.id.generalRV);
        // Each section asks for its next page while its end is in view, with its own next-page URL.
        waitFor(() -> count(recent) == 7 && count(forYou) == 6 && count(general) == 10);
        assertTrue(screen.findViewById(R.id.recentTv).isShown() && screen.findViewById(R.id.forYouTv).isShown()
                && screen.findViewById(R.id.generalTv).isShown());
        // Row 0 of recent shows the title, the author, comma-joined tags and the date written as
        // year month, day.
        assertEquals("Fractions Made Easy", text(recent, 0, R.id.txtTitle));
        assertEquals("Hari Sharma", text(recent, 0, R.id.txtName));
        assertEquals("Maths, Class 5", text(recent, 0, R.id.txtTags));
        assertEquals("2024 May, 28", text(recent, 0, R.id.txtDate));
        assertEquals("Counting in Nepali", text(recent, 6, R.id.txtTitle));
        assertEquals("Class 5 Maths: Long Division", text(forYou, 0, R.id.txtTitle));
        assertEquals("Times Tables Practice", text(forYou, 5, R.id.txtTitle));

        // General's third page comes when it is scrolled sideways to its end.
        assertEquals(10, count(general));
        // On each pass, text on general's last row scrolls the list and lays it out, keeping its
        // end in view; the wait ends when the count reaches 11.
        waitFor(() -> { text(general, count(general) - 1, R.id.txtTitle); return count(general) == 11; });
        assertEquals("Caring for School Books", text(general, 10, R.id.txtTitle));
        // Row 0 is unchanged, so the third page was appended rather than replacing the list.
        assertEquals("Screen Time for Children", text(general, 0, R.id.txtTitle));
    }

    @Test
    public void aSectionWithoutItemsStaysHidden() {
        // Student 1002 has items only in recent and general, so forYou's header and list are GONE
        // rather than shown empty.
        View screen = open("1002", R.id.linearEducationContent);
        waitFor(() -> count(screen.findViewById(R.id.recentRv)) == 1 && count(screen.findViewById(R.id.generalRV)) == 1);
        assertTrue(screen.findViewById(R.id.recentRv).isShown() && screen.findViewById(R.id.generalTv).isShown());
        assertEquals(View.GONE, screen.findViewById(R.id.forYouTv).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.forYouRv).getVisibility());
    }

    @Test
    public void searchShowsMatchingItemsAndClearingShowsTheSectionsAgain() {
        View screen = open("1001", R.id.linearEducationContent);
        RecyclerView found = screen.findViewById(R.id.educationRv);
        RecyclerView recent = screen.findViewById(R.id.recentRv);
        waitFor(() -> count(recent) > 0);
        // Searching with an empty box only shows a toast.
        screen.findViewById(R.id.imageView).performClick();
        assertEquals("Enter search query", toast());

        // Eight items match, over two pages.
        ((EditText) screen.findViewById(R.id.searchEdt)).setText("class 5");
        screen.findViewById(R.id.imageView).performClick();
        // Once results show, the searched text is echoed in searchResultTxt and the sections are
        // hidden.
        waitFor(() -> found.isShown());
        assertEquals("class 5", ((TextView) screen.findViewById(R.id.searchResultTxt)).getText().toString());
        // Each pass lays the results out; the wait ends when both pages' items, eight in all, are
        // in the adapter.
        waitFor(() -> { layout(found); return count(found) == 8; });
        assertEquals("Fractions Made Easy", text(found, 0, R.id.txtTitle));
        assertEquals("Class 5 Maths: Long Division", text(found, 1, R.id.txtTitle));
        assertEquals("Times Tables Practice", text(found, 7, R.id.txtTitle));
        assertEquals(View.GONE, recent.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.generalRV).getVisibility());

        // A text nothing matches hides the results and says so.
        ((EditText) screen.findViewById(R.id.searchEdt)).setText("zebra");
        // A search that matches nothing puts the text in quotes in a toast and leaves the results
        // list GONE.
        screen.findViewById(R.id.imageView).performClick();
        waitFor(() -> "No content found for \"zebra\".".equals(toast()));
        assertEquals(View.GONE, found.getVisibility());

        // The cross clears the box, hides the results and brings all three sections back with
        // their earlier rows.
        screen.findViewById(R.id.imageViewCross).performClick();
        assertEquals(View.GONE, found.getVisibility());
        assertEquals("", ((EditText) screen.findViewById(R.id.searchEdt)).getText().toString());
        assertTrue(recent.isShown() && screen.findViewById(R.id.forYouRv).isShown() && screen.findViewById(R.id.generalRV).isShown());
        assertEquals("Fractions Made Easy", text(recent, 0, R.id.txtTitle));
    }

    @Test
    public void itemDetailsListAttachmentsThatOpenTheViewerOrDownload() throws Exception {
        View screen = open("1001", R.id.linearEducationContent);
        RecyclerView recent = screen.findViewById(R.id.recentRv);
        waitFor(() -> count(recent) > 0);
        // text scrolls row 0 into view and binds it so its item view can be clicked.
        text(recent, 0, R.id.txtTitle);
        recent.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The details count as open once the attachment list is in the activity and has rows.
        waitFor(() -> main.findViewById(R.id.fileRv) != null && count(main.findViewById(R.id.fileRv)) > 0);
        // Fields are read from the fragment now in containerMain, so a txtTitle inside a section
        // row cannot be matched instead.
        View details = main.getSupportFragmentManager().findFragmentById(R.id.containerMain).getView();
        assertEquals("Fractions Made Easy", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Hari Sharma", ((TextView) details.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Maths, Class 5", ((TextView) details.findViewById(R.id.txtTags)).getText().toString());
        assertEquals("2024 May, 28", ((TextView) details.findViewById(R.id.txtDate)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.txtDescription)).getText().toString().startsWith("Halves, quarters"));
        RecyclerView files = details.findViewById(R.id.fileRv);
        // Three attachments in this order: a PDF document, a YouTube link and a PNG image.
        assertEquals(3, count(files));
        assertEquals("maths_fractions_practice.pdf", text(files, 0, R.id.txtFilename));
        assertEquals("YouTube: fractions for kids", text(files, 1, R.id.txtFilename));
        assertEquals("cover_blue.png", text(files, 2, R.id.txtFilename));

        // A document asks for the storage permission first, then is saved under Download (which a
        // device always has).
        View document = row(files, 0);
        // Without WRITE_EXTERNAL_STORAGE, the first tap only starts the permission request.
        document.performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/maths_fractions_practice.pdf");
        // The test makes the Download folder itself; mkdirs returning true also shows it did not
        // exist before.
        assertTrue(saved.getParentFile().mkdirs());
        // Once the permission is granted, the same tap downloads, with two progress toasts before
        // the final one naming the path.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        document.performClick();
        waitFor(() -> toast().startsWith("File saved to"));
        assertTrue(ShadowToast.showedToast("Download is starting") && ShadowToast.showedToast("Download Complete"));
        assertEquals("File saved to " + saved.getAbsolutePath(), toast());
        // The saved bytes must equal the stub server's copy of the file.
        byte[] pdf = Files.readAllBytes(new File("stubs/server/data/files/maths_fractions_practice.pdf").toPath());
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        // Downloaded again, it is saved beside the first under a new name.
        document.performClick();
        // The wait needs a path whose name differs from the first, so the earlier toast is not
        // read by mistake.
        waitFor(() -> toast().startsWith("File saved to ")
                && !toast().endsWith(saved.getName()));
        File again = new File(toast().substring("File saved to ".length()));
        assertEquals(saved.getParentFile(), again.getParentFile());
        // The second copy gets digits between the base name and .pdf, and the first copy is left
        // as it was.
        assertTrue(again.getName().matches("maths_fractions_practice\\d+\\.pdf"));
        assertArrayEquals(pdf, Files.readAllBytes(again.toPath()));
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));

        // An image attachment opens the viewer, which shares it (the device's media store takes it
        // under its first id).
        row(files, 2).performClick();
        // The viewer is built from the recorded intent, because Robolectric records a started
        // activity without running it.
        Intent show = shadowOf(main).getNextStartedActivity();
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
        assertEquals("cover_blue.png", ((TextView) viewer.findViewById(R.id.txtName)).getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.videoView).getVisibility());
        waitFor(() -> ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable() != null);
        // An output stream registered at that URI captures what the viewer writes when sharing; a
        // non-empty stream shows the image was stored.
        Uri stored = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shadowOf(viewer.getContentResolver()).registerOutputStream(stored, jpeg);
        viewer.findViewById(R.id.share).performClick();
        // Share starts a chooser whose wrapped EXTRA_INTENT is an ACTION_SEND carrying the stored
        // URI.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(jpeg.size() > 0);

        // A YouTube attachment opens the YouTube app with its link.
        row(files, 1).performClick();
        // The link is opened with the YouTube app's package set and a search-results URL as its
        // data.
        Intent youtube = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("https://www.youtube.com/results?search_query=fractions+for+kids", youtube.getDataString());

        // Back to the sections; the next item's video opens the viewer playing it.
        main.onBackPressed();
        waitFor(() -> recent.isShown());
        text(recent, 1, R.id.txtTitle);
        recent.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second recent item has two attachments, and the second of them is a video.
        waitFor(() -> main.findViewById(R.id.fileRv) != null && count(main.findViewById(R.id.fileRv)) == 2);
        row(main.findViewById(R.id.fileRv), 1).performClick();
        ShowImageActivity player = Robolectric.buildActivity(ShowImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("school_video.mp4", ((TextView) player.findViewById(R.id.txtName)).getText().toString());
        // For a video, the viewer shows the VideoView and hides the image view.
        assertEquals(View.VISIBLE, player.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.imageView).getVisibility());
        // A tap pauses the video, so the next tap plays on from there.
        VideoView video = player.findViewById(R.id.videoView);
        video.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        video.performClick();
        assertTrue(video.isPlaying());
    }

    /** Share tapped on an image the server could not send shares nothing. */
    @Test
    public void sharingAnImageThatDidNotLoadSharesNothing() {
        // Only sign-in is needed, since the viewer is built by hand with an album item whose url
        // names a file the stub server does not have.
        signIn("1001");
        GalleryDetailsModel.AlbumItem missing = new Gson().fromJson("{\"type\": \"Image\", \"url\": \""
                + server.baseUrl() + "index.php?r=mobile/student/file&name=missing.png\"}", GalleryDetailsModel.AlbumItem.class);
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class).putExtra("Album", missing)).setup().get();
        // The permission is granted so that the image failing to load is the only reason left for
        // not sharing.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.share).performClick();
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    /** The attachment row at the position, in view. */
    private static View row(RecyclerView files, int position) {
        // text scrolls the row in and binds it; the clickable part of the row is the view with id
        // rowHomework.
        text(files, position, R.id.txtFilename);
        return files.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rowHomework);
    }
}
