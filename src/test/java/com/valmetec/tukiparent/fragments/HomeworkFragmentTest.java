/*
 * Robolectric tests of the homework screen: the date-grouped list and its paging, the month filter
 * popup, error toasts for a reply that is not JSON, the details screen, and downloading an
 * attached file with the storage permission granted or refused. openHomework signs in, taps the
 * menu entry and stores the activity and its container in fields that openDetails,
 * openSocialStudiesFiles and refuse read, so it must run first. row scrolls and polls so that
 * later pages load while rows are read. describe turns each row into one string, so a whole list
 * compares in a single assertion. Expected dates are computed from today because the stub data
 * gives dates as day offsets.
 */
package com.valmetec.tukiparent.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/** Homework of student 1001 (stubs/server/data/homework.json: 13 items, 5 to a page), and of 1003 as the filter test gives it. */
public class HomeworkFragmentTest extends AppTest {

    /**
     * Set by openHomework; the other helpers read them, so they are only valid after it has run.
     */
    private MainActivity main;
    private View screen;

    private RecyclerView openHomework(String regid) {
        main = signIn(regid);
        main.findViewById(R.id.linearHomework).performClick();
        screen = main.findViewById(R.id.containerMain);
        // Both the list view and its adapter arrive asynchronously; checking only the view would
        // return a list with no adapter.
        waitFor(() -> screen.findViewById(R.id.recyclerViewHomework) != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerViewHomework)).getAdapter() != null);
        return screen.findViewById(R.id.recyclerViewHomework);
    }

    /** Scrolls the list to row i, again as more rows arrive, and returns the row shown. */
    static View row(RecyclerView list, int i) {
        // Scrolling inside the poll repeats it on each pass, so a position beyond the rows loaded
        // so far is reached once the next page has been appended.
        waitFor(() -> {
            list.scrollToPosition(i);
            return list.findViewHolderForAdapterPosition(i) != null;
        });
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The texts a user sees in view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // A TextView's own text comes before any children, which keeps the result in layout order;
        // EditText and Button count too, since they are TextViews.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** A header's text, or a homework's subject, status icon and the remark and file marks. */
    private static String describe(View row) {
        TextView header = row.findViewById(R.id.headerSubject);
        // Only header rows have headerSubject, so its presence separates headers from homework
        // rows.
        if (header != null) return header.getText().toString();
        ImageView status = row.findViewById(R.id.homeWorkImg);
        // The status icon is named by the resource its drawable was created from, giving strings
        // such as "Science ic_accept remark file".
        return ((TextView) row.findViewById(R.id.txtTitle)).getText() + " "
                + row.getResources().getResourceEntryName(shadowOf(status.getDrawable()).getCreatedFromResId())
                + (row.findViewById(R.id.remarkImg).getVisibility() == View.VISIBLE ? " remark" : "")
                + (row.findViewById(R.id.filesImg).getVisibility() == View.VISIBLE ? " file" : "");
    }

    private static String day(int offset) {
        // Matches the headers for dates other than today and yesterday, in US month names; for
        // example, day(5) is the header five days ahead.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd - MMM, yyyy", Locale.US));
    }

    private static String ymd(int offset) {
        // ISO form yyyy-MM-dd, as the details screen shows dates.
        return LocalDate.now().plusDays(offset).toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listIsGroupedByDateNewestFirstAndScrollingToTheEndLoadsTheNextPages() {
        RecyclerView list = openHomework("1001");
        List<String> rows = new ArrayList<>();
        // Reading 25 rows pulls all three pages (13 items, five a page), which gives 13 homework
        // rows under 12 date headers.
        for (int i = 0; i < 25; i++) rows.add(describe(row(list, i)));

        assertEquals(List.of(
                day(5), "Computer ic_pending",
                day(2), "Social Studies ic_pending file",
                "Today", "Mathematics ic_pending file", "English ic_pending",
                "Yesterday", "Science ic_accept remark file",
                day(-2), "Nepali ic_redo remark",
                day(-6), "Mathematics ic_accept",
                day(-8), "English ic_rejected remark",
                day(-15), "Science ic_accept file",
                day(-20), "Health ic_accept remark",
                day(-33), "Mathematics ic_redo remark",
                day(-40), "Nepali ic_pending",
                day(-45), "Art ic_accept"), rows);
        // Exactly 25 items shows that nothing loads beyond the last page.
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void monthFilterShowsOnlyThatMonthAndAllShowsEverythingAgain() {
        // Sita's homework: five due on the days from today on, five on the first days of last
        // month. A page of "All" and last month's single page have as many rows.
        LocalDate today = LocalDate.now();
        // Items 5 to 9 fall due on days 1 to 5 of last month, which together make that month's
        // single page.
        LocalDate lastMonth = today.minusMonths(1).withDayOfMonth(1);
        String[] subjects = {"Computer", "Science", "English", "Nepali", "Art",
                "Mathematics", "Health", "Social Studies", "Music", "Moral Science"};
        JsonArray homework = new JsonArray();
        // A TreeSet orders the "yyyy-MM" keys chronologically, so the expected menu holds one
        // title per month however today's five days fall across a month end.
        Set<String> months = new TreeSet<>();
        for (int i = 0; i < subjects.length; i++) {
            LocalDate due = i < 5 ? today.plusDays(i) : lastMonth.plusDays(i - 5);
            months.add(due.format(DateTimeFormatter.ofPattern("yyyy-MM")));
            JsonObject item = new JsonObject();
            item.addProperty("subject", subjects[i]);
            item.addProperty("description", subjects[i] + " exercises.");
            // Each item is assigned three days before it is due; both are day offsets from today,
            // e.g. i = 0 gives due 0 and assigned -3.
            item.addProperty("assigned", ChronoUnit.DAYS.between(today, due) - 3);
            item.addProperty("due", ChronoUnit.DAYS.between(today, due));
            item.addProperty("status", "0");
            item.add("files", new JsonArray());
            homework.add(item);
        }
        // Adds the items under regid 1003 in the stub's data; the finally block removes them so
        // other tests see the original data.
        server.data("homework").getAsJsonObject().add("1003", homework);
        try {
            RecyclerView list = openHomework("1003");
            main.findViewById(R.id.sortImg).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < popup.getMenu().size(); i++) titles.add(popup.getMenu().getItem(i).getTitle().toString());
            List<String> expectedTitles = new ArrayList<>();
            for (String month : months) {
                expectedTitles.add(YearMonth.parse(month).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)));
            }
            expectedTitles.add("All");
            // The popup lists the months oldest first and ends with "All".
            assertEquals(expectedTitles, titles);

            // Position 0 is the oldest month, which is last month here since today is later.
            popup.getMenuListView().performItemClick(null, 0, 0);
            // Row 0 is a date header, and newest first puts Moral Science (day 5 of last month) at
            // row 1.
            waitFor(() -> describe(row(list, 1)).equals("Moral Science ic_pending"));
            assertEquals(List.of("Moral Science", "Music", "Social Studies", "Health", "Mathematics"), subjects(list));
            assertEquals("Filter by " + expectedTitles.get(0), text(screen, R.id.filterBy));

            // "All" shows the first page again, and scrolling to its end loads the older one.
            main.findViewById(R.id.sortImg).performClick();
            // The last entry is "All".
            ShadowPopupMenu.getLatestPopupMenu().getMenuListView().performItemClick(null, expectedTitles.size() - 1, 0);
            // Newest first, Art (due today plus four) heads the list after its header.
            waitFor(() -> describe(row(list, 1)).equals("Art ic_pending"));
            // subjects scrolls through every row, which loads the older page and appends last
            // month's five.
            assertEquals(List.of("Art", "Nepali", "English", "Science", "Computer",
                    "Moral Science", "Music", "Social Studies", "Health", "Mathematics"), subjects(list));
            assertEquals(View.GONE, screen.findViewById(R.id.mainLL).getVisibility());
        } finally {
            server.data("homework").getAsJsonObject().remove("1003");
        }
    }

    @Test
    public void aReplyThatIsNotJsonSaysSomethingWentWrongForTheListAndTheFilter() {
        // While the lambda runs, the homework route answers with text that is not JSON, so the
        // first load fails.
        withRoute("mobile/student/homework", NOT_JSON, () -> {
            main = signIn("1001");
            main.findViewById(R.id.linearHomework).performClick();
            waitFor(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The failed load must still hide the progress bar.
        assertEquals(View.GONE, main.findViewById(R.id.containerMain).findViewById(R.id.progressBar).getVisibility());

        // The list is opened again with normal replies, so only the filter request below fails.
        openHomework("1001");
        main.findViewById(R.id.sortImg).performClick();
        // The error text matches the earlier toast, so a rise in the toast count is what shows a
        // new toast.
        int toasts = ShadowToast.shownToastCount();
        withRoute("mobile/student/homework", NOT_JSON, () -> {
            ShadowPopupMenu.getLatestPopupMenu().getMenuListView().performItemClick(null, 0, 0);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
        });
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }

    /** The subjects of all homework rows in the list, top to bottom. */
    private static List<String> subjects(RecyclerView list) {
        List<String> subjects = new ArrayList<>();
        // The item count is read again on each pass and grows as row scrolls load more pages;
        // header rows have no txtTitle and are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i).findViewById(R.id.txtTitle);
            if (title != null) subjects.add(title.getText().toString());
        }
        return subjects;
    }

    /** Taps the row and returns the details screen added over the list. */
    private View openDetails(View row) {
        row.performClick();
        // The details screen is added over the list, not instead of it, so it is the container's
        // last child.
        waitFor(() -> screen.findViewById(R.id.txtSubject) != null);
        return ((ViewGroup) screen).getChildAt(((ViewGroup) screen).getChildCount() - 1);
    }

    @Test
    public void tappingARowShowsItsDetailsAndBackReturnsToTheList() {
        RecyclerView list = openHomework("1001");
        // Row 8 is Science under "Yesterday": rows 0 to 7 hold three headers and five items before
        // it.
        View details = openDetails(row(list, 8));
        assertEquals("Home Work", ((TextView) main.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(List.of("Science", ymd(-5), ymd(-1), " - 1 day ago", "Draw and label the parts of a leaf.",
                        ymd(-1), "Accepted"),
                List.of(text(details, R.id.txtSubject), text(details, R.id.txtAssignedDate),
                        text(details, R.id.txtSubmitDate), text(details, R.id.remainingDate),
                        text(details, R.id.txtDescription), text(details, R.id.txtSubmittedDate),
                        text(details, R.id.txtStatus)));
        assertEquals(ContextCompat.getColor(main, R.color.accepted),
                ((TextView) details.findViewById(R.id.txtStatus)).getCurrentTextColor());
        assertEquals(List.of("leaf-diagram"), texts(details.findViewById(R.id.fileRv)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.remarkCv).getVisibility());
        assertEquals("Well done, neat diagram.", text(details, R.id.txtRemark));

        main.findViewById(R.id.backArrowImg).performClick();
        // Back removes only the details screen, and the list and sort icon show again.
        waitFor(() -> screen.findViewById(R.id.txtSubject) == null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sortImg).getVisibility());

        // Row 1 is Computer, still pending, with no files or remarks.
        details = openDetails(row(list, 1));
        TextView submitted = details.findViewById(R.id.txtSubmittedDate);
        TextView status = details.findViewById(R.id.txtStatus);
        assertEquals("NOT SUBMITTED", submitted.getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.red), submitted.getCurrentTextColor());
        assertEquals("Pending", status.getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.pending), status.getCurrentTextColor());
        assertEquals(View.GONE, details.findViewById(R.id.filesCv).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.remarkCv).getVisibility());
    }

    private RecyclerView openSocialStudiesFiles() {
        // Row 3 is Social Studies, the item that has one attached file.
        RecyclerView files = openDetails(row(openHomework("1001"), 3)).findViewById(R.id.fileRv);
        waitFor(() -> files.getChildCount() == 1);
        return files;
    }

    @Test
    public void withStoragePermissionATappedFileIsSavedUnderDownload() throws Exception {
        // Granting before the tap lets the download start without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        // The Download folder is created so the saved file has somewhere to go.
        downloads.mkdirs();
        RecyclerView files = openSocialStudiesFiles();

        files.getChildAt(0).performClick();
        File saved = new File(downloads, "essay-guidelines.txt");
        waitFor(() -> ("File saved to " + saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
        // The saved file must match the stub server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/essay-guidelines.txt").toPath()),
                Files.readAllBytes(saved.toPath()));
    }

    /** The user refuses the permission in the system's dialog. */
    private void refuse(String permission, boolean askAgain) {
        // A false rationale is how the refusal looks after "Don't ask again"; true is a plain
        // refusal.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The tap must have asked for exactly this one permission.
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        // Delivers the denied answer to the activity as the result of that request, as the system
        // does when its dialog is refused.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    @Test
    public void refusedStoragePermissionToastsAndAfterDontAskAgainOpensTheAppSettings() {
        RecyclerView files = openSocialStudiesFiles();
        files.getChildAt(0).performClick();
        // A plain refusal only toasts.
        refuse(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertEquals("Permission Denied, Can't download homework", ShadowToast.getTextOfLatestToast());

        files.getChildAt(0).performClick();
        refuse(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // After "Don't ask again" the app toasts and then opens its own settings page.
        assertEquals("Please allow the permissions for download the homework file", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.valmetec.tukiparent", settings.getDataString());
        // Exactly two toasts show that each refusal toasts once.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
