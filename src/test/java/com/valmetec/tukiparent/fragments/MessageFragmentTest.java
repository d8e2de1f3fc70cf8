/*
 * Drives the messages screen through the shared helpers of ContentScreenTest (open, count, text,
 * waitFor) against the local school server's "comments" data, keyed by registration number. The
 * first test checks the day-grouped list of header, received and sent rows. It then checks that a
 * reply added straight into the server data shows up once the main looper is advanced ten seconds,
 * including after a pause, stop, restart and resume cycle. The other tests check that a refresh
 * leaves a single scroll listener, and that sending trims the text and ignores blank input.
 * schoolAnswers writes into the same JsonArray the server answers from, holding the array's lock
 * while it adds.
 */
package com.valmetec.tukiparent.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valmetec.tukiparent.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** Messages: the conversation with the school by day, its refresh, and sending. */
public class MessageFragmentTest extends ContentScreenTest {

    @Test
    public void conversationShowsByDayAndRefreshesEveryTenSeconds() {
        // Student 1001's conversation opens with 13 rows: day headers (headerDate), received rows
        // (rMsgName, rMessage, rMsgDate) and sent rows (sMessage, sMsgDate), oldest day first.
        RecyclerView chat = open("1001", R.id.linearMessage).findViewById(R.id.msgRecyclerView);
        waitFor(() -> count(chat) == 13);
        assertEquals("15 - May, 2024", text(chat, 0, R.id.headerDate));
        assertEquals("Library", text(chat, 1, R.id.rMsgName));
        assertEquals("Two library books are overdue. Please return them this week.", text(chat, 1, R.id.rMessage));
        // Times are shown on a 12-hour clock with AM/PM, so a message stored at 10:05 reads "10:05
        // AM" and one at 17:20 reads "05:20 PM".
        assertEquals("10:05 AM", text(chat, 1, R.id.rMsgDate));
        assertEquals("Noted, we will bring the books on Monday.", text(chat, 2, R.id.sMessage));
        assertEquals("05:20 PM", text(chat, 2, R.id.sMsgDate));
        assertEquals("20 - May, 2024", text(chat, 3, R.id.headerDate));
        assertEquals("28 - May, 2024", text(chat, 10, R.id.headerDate));
        assertEquals("Thank you. Asha may leave at noon on Friday.", text(chat, 12, R.id.rMessage));

        // The school answers; the screen shows it within ten seconds, under Today.
        schoolAnswers("The museum visit is on Sunday.");
        // Advances Robolectric's main-looper clock by ten seconds so the scheduled refresh runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // 15 is the 13 old rows plus a new "Today" header and the reply under it.
        waitFor(() -> count(chat) == 15);
        assertEquals("Today", text(chat, 13, R.id.headerDate));
        assertEquals("The museum visit is on Sunday.", text(chat, 14, R.id.rMessage));

        // The user leaves the app and comes back; the refresh goes on.
        mainController.pause().stop();
        mainController.restart().resume();
        schoolAnswers("Please bring a packed lunch.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Only one row is added this time: the reply falls on today, so no new header is needed.
        waitFor(() -> count(chat) == 16);
        // Sent in the same minute as the last one, it shows above it.
        assertEquals("Please bring a packed lunch.", text(chat, 14, R.id.rMessage));
    }

    @Test
    public void refreshesKeepOneScrollListener() {
        // The observer is registered only after the first rows arrive, so it counts later rebuilds
        // and not the initial fill.
        RecyclerView chat = open("1001", R.id.linearMessage).findViewById(R.id.msgRecyclerView);
        waitFor(() -> count(chat) > 0);
        // The first load fetches again at once, and the refresh comes ten seconds later.
        int[] rebuilt = new int[1];
        // The counter is a one-element array because the anonymous observer can only change state
        // it reaches through a final reference.
        chat.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rebuilt[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // At least one full data change must be reported before the listener count is read;
        // otherwise the check would only see the first load.
        waitFor(() -> rebuilt[0] >= 1);
        // mScrollListeners is RecyclerView's private list behind addOnScrollListener, read by
        // reflection; a size of 1 means each rebuild did not add one more listener.
        List<?> listeners = ReflectionHelpers.getField(chat, "mScrollListeners");
        assertEquals(1, listeners.size());
    }

    /** The class teacher's message to student 1001, sent now. */
    private static void schoolAnswers(String message) {
        // Builds one entry in the server's stored comment shape; the date keeps only minutes, so
        // two answers sent in the same minute carry equal dates.
        JsonObject reply = new JsonObject();
        reply.addProperty("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        // Type "0" is what the tests expect to show as a received row, under rMessage rather than
        // sMessage.
        reply.addProperty("type", "0");
        reply.addProperty("user", "Class Teacher");
        reply.addProperty("message", message);
        // The array is the server's live store for student 1001, so the next fetch includes the
        // new entry.
        JsonArray stored = server.data("comments").getAsJsonObject().getAsJsonArray("1001");
        synchronized (stored) {
            stored.add(reply);
        }
    }

    @Test
    public void typedTextIsSentAndShowsButEmptyTextIsNot() {
        // Sita has no conversation yet.
        View screen = open("1003", R.id.linearMessage);
        RecyclerView chat = screen.findViewById(R.id.msgRecyclerView);
        EditText field = screen.findViewById(R.id.msgEdt);
        JsonArray stored = server.data("comments").getAsJsonObject().getAsJsonArray("1003");
        // The refresh comes after ten seconds; then the keyboard opens and the list shrinks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The adapter is set only once the refresh has loaded, so the list must not be laid out
        // before this.
        waitFor(() -> chat.getAdapter() != null);
        // Laying the list out at half its height plays the part of the keyboard taking the lower
        // half of the screen.
        chat.layout(0, 0, chat.getWidth(), chat.getHeight() / 2);

        // Three spaces trim to nothing, so this tap must neither clear the field nor post
        // anything.
        field.setText("   ");
        screen.findViewById(R.id.sendBtn).performClick();
        field.setText(" May Sita join the art club? ");
        screen.findViewById(R.id.sendBtn).performClick();
        // The field is emptied after the second, non-blank send.
        assertEquals("", field.getText().toString());
        // Two rows: a "Today" header and the trimmed message as a sent row.
        waitFor(() -> count(chat) == 2);
        // One stored entry proves the blank tap posted nothing to the server.
        assertEquals(1, stored.size());
        assertEquals("Today", text(chat, 0, R.id.headerDate));
        assertEquals("May Sita join the art club?", text(chat, 1, R.id.sMessage));
    }
}
