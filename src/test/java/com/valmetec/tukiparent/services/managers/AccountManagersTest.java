/*
 * Calls the login, QR login, add-account, logout and logout-check managers against the local
 * school server and checks what they report and store. Result collects a manager's callback:
 * success holds the string or model, error holds the message, and done() turns true once either is
 * set. Tests wait on done() or on a toast, then check the stored accounts through UserInfo and
 * CurrentUser. withRoute replaces a server route only while its block runs, to test replies that
 * lack fields or are not JSON.
 */
package com.valmetec.tukiparent.services.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.CurrentUser;
import com.valmetec.tukiparent.services.models.AddAccountModel;
import com.valmetec.tukiparent.services.models.LogoutModel;
import com.valmetec.tukiparent.services.models.Unauthorized;
import com.valmetec.tukiparent.services.models.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** The account managers against the local school server, as a new user meets them. */
public class AccountManagersTest extends AppTest {

    /**
     * The Robolectric application serves as the context for managers, views and the account store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Collects what a manager reports. */
    static class Result<T> implements RestCallback.CommonDelegate1, RestCallback.CommonInfoDelegate<T> {
        /**
         * Both fields start null; a null error means no failure has been reported, and an empty
         * string still counts as one.
         */
        Object success;
        String error;

        @Override
        public void CallDidSuccess(String result) {
            success = result;
        }

        @Override
        public void CallDidSuccess(Object result) {
            success = result;
        }

        @Override
        public void CallFailedWithError(String result) {
            error = result;
        }

        /**
         * An error of "" still makes this true, which the repeated QR login relies on.
         */
        boolean done() {
            return success != null || error != null;
        }
    }

    private static JsonObject credentials(String id, String dob, String code) {
        JsonObject json = new JsonObject();
        json.addProperty("username", id);
        // The student's date of birth is sent as the password.
        json.addProperty("password", dob);
        json.addProperty("code", code);
        json.addProperty("type", "1");
        return json;
    }

    /**
     * Logs in with school code "SCH01" and expects the success string "Success"; the tests that
     * add accounts or log out rely on this first account.
     */
    private void login(String id, String dob) {
        Result<String> result = new Result<>();
        LoginManager.Instance().login(credentials(id, dob, "SCH01"), context, new ProgressBar(context),
                new Button(context), id, dob, "SCH01", result);
        waitFor(result::done);
        assertEquals("Success", result.success);
    }

    @Test
    public void loginStoresTheAccount() {
        login("1001", "2012-04-15");

        assertTrue(UserInfo.checkUserExist("1001"));
        UserInfo current = new CurrentUser(context).getCurrentLoginUser();
        assertEquals("Asha Rai", current.getName());
        assertEquals("1001", current.getRegid());
        // A stored account must carry an app key, which the logout test sends as a bearer token.
        assertFalse(current.getAppKey().isEmpty());
    }

    @Test
    public void loginWithWrongBirthDateShowsTheServersMessage() {
        ProgressBar progressBar = new ProgressBar(context);
        Button button = new Button(context);
        // The button is hidden first, so seeing it visible afterwards proves the manager shows it
        // again on failure.
        button.setVisibility(View.GONE);
        Result<String> result = new Result<>();
        LoginManager.Instance().login(credentials("1001", "2012-04-16", "SCH01"), context, progressBar, button,
                "1001", "2012-04-16", "SCH01", result);
        // A rejected date of birth is reported only by a toast, not through the callback, so the
        // test waits on the toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Invalid date of birth.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progressBar.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        // Neither callback ran, and no account was stored.
        assertFalse(result.done());
        assertFalse(UserInfo.checkUserExist("1001"));
    }

    @Test
    public void loginReplyWithoutTheProfileOrNotJsonIsAFailureAndStoresNothing() {
        JsonObject reply = new JsonObject();
        reply.addProperty("FLAG", true);
        JsonObject data = new JsonObject();
        data.addProperty("name", "Asha Rai");
        data.addProperty("regid", "1001");
        JsonObject view = new JsonObject();
        view.add("data", data);
        reply.add("VIEW", view);
        // Runs the same checks for two replies: one with FLAG true whose profile has only name and
        // regid, and one that is not JSON at all.
        for (SchoolServer.Route route : new SchoolServer.Route[]{request -> request.json(reply), NOT_JSON}) {
            Result<String> result = new Result<>();
            withRoute("mobile/student/login", route, () -> {
                LoginManager.Instance().login(credentials("1001", "2012-04-15", "SCH01"), context,
                        new ProgressBar(context), new Button(context), "1001", "2012-04-15", "SCH01", result);
                waitFor(result::done);
            });
            // Both cases end in the generic error and store no account.
            assertEquals("Something went wrong!", result.error);
            assertNull(result.success);
            assertFalse(UserInfo.checkUserExist("1001"));
        }
    }

    @Test
    public void qrLoginStoresTheAccountOnceOnly() {
        JsonObject qr = new JsonObject();
        // A QR login sends the printed code with type 2 instead of credentials.
        qr.addProperty("qrcode", "SCH01-STUDENT-1002-M3X8");
        qr.addProperty("type", 2);
        Result<String> first = new Result<>();
        QrLoginManager.Instance().qrCodeLogin(qr, context, first);
        waitFor(first::done);
        assertEquals("Success", first.success);
        assertEquals("Bikash Thapa", new CurrentUser(context).getCurrentLoginUser().getName());
        assertTrue(UserInfo.checkUserExist("1002"));

        Result<String> again = new Result<>();
        QrLoginManager.Instance().qrCodeLogin(qr, context, again);
        waitFor(again::done);
        // The second login of the same student fails with an empty error string and a toast naming
        // the reason.
        assertEquals("", again.error);
        assertEquals("User already exists.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrLoginReplyWithoutThePhotoReportsOnlyTheFailure() {
        // A school that has no photo of the student leaves image and image_th out.
        SchoolServer.Route noPhoto = request -> {
            JsonObject data = new JsonObject();
            data.addProperty("name", "Sita Gurung");
            data.addProperty("regid", "1003");
            data.addProperty("appKey", request.server.issueKey("1003"));
            data.addProperty("client_code", "SCH01");
            JsonObject view = new JsonObject();
            view.add("data", data);
            request.ok(view);
        };
        JsonObject qr = new JsonObject();
        qr.addProperty("qrcode", "SCH01-STUDENT-1003-P5W4");
        qr.addProperty("type", 2);
        Result<String> result = new Result<>();
        withRoute("mobile/student/login", noPhoto, () -> {
            QrLoginManager.Instance().qrCodeLogin(qr, context, result);
            waitFor(result::done);
        });

        // The missing image field surfaces as this error, and no account is stored.
        assertEquals("No value for image", result.error);
        assertNull(result.success);
        assertFalse(UserInfo.checkUserExist("1003"));
    }

    @Test
    public void addingAnAccountMakesItCurrentAndKeepsTheFirst() {
        login("1001", "2012-04-15");
        Result<AddAccountModel> result = new Result<>();
        // Adds student 1003 while 1001 is signed in.
        AddAccountManager.Instance().addAccount(credentials("1003", "2013-01-20", "SCH01"), context,
                new ProgressBar(context), new Button(context), "1003", "2013-01-20", "SCH01", result);
        waitFor(result::done);

        assertEquals("1003", ((AddAccountModel) result.success).getVIEW().getData().getRegid());
        // The added account becomes the current one, and both accounts are kept.
        assertEquals("1003", new CurrentUser(context).getCurrentUserRegId());
        assertEquals(2, UserInfo.getAllUsers().size());
        // previousUsers("1003") lists the other stored accounts; here its first entry is 1001.
        assertEquals("1001", UserInfo.previousUsers("1003").get(0).getRegid());
    }

    @Test
    public void afterLogoutTheNoticeRouteAnswersUnauthorized() {
        login("1001", "2012-04-15");
        // Requests carry the stored app key as "Bearer <key>".
        String token = "Bearer " + new CurrentUser(context).getCurrentLoginUser().getAppKey();
        Result<LogoutModel> logout = new Result<>();
        LogoutManager.Instance().logout(token, context, logout);
        waitFor(logout::done);
        assertTrue(logout.success instanceof LogoutModel);

        Result<Unauthorized> check = new Result<>();
        // After logout the same token is rejected, and the check reports "Unauthorized" as an
        // error.
        NotificationManager.Instance().checkUserLoggedOutFromAnotherDevice(token, check);
        waitFor(check::done);
        assertEquals("Unauthorized", check.error);
    }
}
