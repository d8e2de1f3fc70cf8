/*
 * Hosts the parent app's main screen: a navigation drawer whose rows swap feature fragments into
 * R.id.containerMain and set the toolbar title, plus up to three extra avatars for switching
 * between stored accounts. BaseActivity hooks build the screen. initUi finds the views,
 * setListeners attaches this class as the click handler, and populateData loads the current
 * account, fills the drawer header, starts a polling loop and shows NotificationsFragment. The
 * drawer toggle is created in populateData and later used by onPostCreate and
 * onConfigurationChanged, so those depend on populateData having run. The current account's app
 * key in shared preferences feeds every Authorization header. Switching or removing an account
 * rewrites that key and calls recreate() so the screen is rebuilt for the new account.
 */
package com.valmetec.tukiparent.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.TukiParentApplication;
import com.valmetec.tukiparent.common.BaseActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.CurrentUser;
import com.valmetec.tukiparent.common.Utils.SessionManager;
import com.valmetec.tukiparent.fragments.AboutUsFragment;
import com.valmetec.tukiparent.fragments.AcademicCalenderFragment;
import com.valmetec.tukiparent.fragments.AcademicCalenderInfoFragment;
import com.valmetec.tukiparent.fragments.AttendanceFragment;
import com.valmetec.tukiparent.fragments.AttendanceInfoFragment;
import com.valmetec.tukiparent.fragments.BillDetailsFragment;
import com.valmetec.tukiparent.fragments.BillFragment;
import com.valmetec.tukiparent.fragments.BsFragment;
import com.valmetec.tukiparent.fragments.ClassesFragment;
import com.valmetec.tukiparent.fragments.EducationContentFragment;
import com.valmetec.tukiparent.fragments.FeeFragment;
import com.valmetec.tukiparent.fragments.FeedbackFragment;
import com.valmetec.tukiparent.fragments.GalleryFragment;
import com.valmetec.tukiparent.fragments.HomeworkDetailFragment;
import com.valmetec.tukiparent.fragments.HomeworkFragment;
import com.valmetec.tukiparent.fragments.LeaveApplicationFragment;
import com.valmetec.tukiparent.fragments.LedgerFeeFragment;
import com.valmetec.tukiparent.fragments.MessageFragment;
import com.valmetec.tukiparent.fragments.NotificationsFragment;
import com.valmetec.tukiparent.fragments.ParentFragment;
import com.valmetec.tukiparent.fragments.RegularFeeFragment;
import com.valmetec.tukiparent.fragments.ResultDetailFragment;
import com.valmetec.tukiparent.fragments.ResultFragment;
import com.valmetec.tukiparent.fragments.RoutineDetailsFragment;
import com.valmetec.tukiparent.fragments.RoutineFragment;
import com.valmetec.tukiparent.fragments.StudentFragment;
import com.valmetec.tukiparent.fragments.StudentinfoFragment;
import com.valmetec.tukiparent.fragments.TransportFragment;
import com.valmetec.tukiparent.fragments.TransportRouteFragment;
import com.valmetec.tukiparent.services.managers.LogoutManager;
import com.valmetec.tukiparent.services.managers.NotificationManager;
import com.valmetec.tukiparent.services.models.LogoutModel;
import com.valmetec.tukiparent.services.models.Unauthorized;
import com.valmetec.tukiparent.services.models.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmResults;

import java.util.Objects;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in initUi and used as the Context for Glide, shared preferences and
     * toasts; it stays null until initUi runs.
     */
    Context context;
    private ImageView imgMenu, sortImg;
    private CircleImageView imgProfile, imgProfile2, imgProfile3, imgProfile4;
    private TextView txtTitle, txtStudentName, txtStudentStandard;
    private LinearLayout linearStudentInfo, linearNotification, linearClasses, linearHomework,
            linearAttendance, linearResult, linearFee, linearBills, linearRoutine, linearTransport, linearMessage,
            linearFeedback, linearAddAccount, linearLogout, linearAboutUs, linearGallery, linearAcademic, linearEducationContent, linearLeaveApplications;

    private View navigationView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Filled from the "reg_id" intent extra in populateData; it stays "" when there are no extras,
     * and Bundle.getString gives null when the extra is absent.
     */
    private String regId = "";
    private SessionManager sessionManager;
    private CurrentUser currentUser;
    /**
     * Static, so every MainActivity instance shares these and they survive recreate().
     * populateData fills them from the previous-users query (slot 2 from index 0, slot 3 from
     * index 1, slot 4 from index 2), and onClick passes them to changeUser when an avatar is
     * tapped.
     */
    public static UserInfo imageView2Info, imageView3info, imageView4info;
    /**
     * Created with no looper argument during construction on the main thread, so the polling
     * Runnable and its reposts run on the UI thread; onStop and the logout paths cancel everything
     * queued here.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

// Runs after every back-stack change, including the popBackStackImmediate in onBackPressed and the
// pops queued by allPop, so the toolbar title follows whichever fragment is now in the container.
getSupportFragmentManager().addOnBackStackChangedListener(() -> {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.containerMain);
    if (fragment != null) {
        updateTitle(fragment); // Update title based on the new top fragment
    }
});

    }

    /**
     * Compares the fragment's fully qualified class name with each known fragment class and sets
     * the matching title. Titles come partly from string resources and partly from fixed English
     * text. A fragment class not listed here leaves the current title unchanged.
     */
    private void updateTitle(Fragment fragment) {
        String fragmentClassName = fragment.getClass().getName();

        // Map fragment types to their respective titles
        if (fragmentClassName.equals(AcademicCalenderFragment.class.getName())) {
            setTitleName(TukiParentApplication.getInstance().getString(R.string.calendar));
        }else if (fragmentClassName.equals(AcademicCalenderInfoFragment.class.getName())) {
             setTitleName(TukiParentApplication.getInstance().getString(R.string.calendar));
         } else if (fragmentClassName.equals(AttendanceFragment.class.getName())) {
            setTitleName("Attendance");
        } else if (fragmentClassName.equals(AttendanceInfoFragment.class.getName())) {
            setTitleName("Attendance");
        } else if (fragmentClassName.equals(BillDetailsFragment.class.getName())) {
            setTitleName("Bill Details");
        } else if (fragmentClassName.equals(BillFragment.class.getName())) {
            setTitleName("Bills");
        } else if (fragmentClassName.equals(BsFragment.class.getName())) {
            setTitleName("Nepali Calendar");
        } else if (fragmentClassName.equals(ClassesFragment.class.getName())) {
            setTitleName("Time Table");
        } else if (fragmentClassName.equals(FeedbackFragment.class.getName())) {
            setTitleName("Feedback");
        }else if (fragmentClassName.equals(FeeFragment.class.getName())) {
             setTitleName("Fees");
         } else if (fragmentClassName.equals(HomeworkDetailFragment.class.getName())) {
            setTitleName("Home Work");
        } else if (fragmentClassName.equals(HomeworkFragment.class.getName())) {
            setTitleName("Home Work");
        } else if (fragmentClassName.equals(LedgerFeeFragment.class.getName())) {
            setTitleName("Fees");
        } else if (fragmentClassName.equals(MessageFragment.class.getName())) {
            setTitleName("Messages");
        } else if (fragmentClassName.equals(NotificationsFragment.class.getName())) {
            setTitleName("Notifications");
        } else if (fragmentClassName.equals(ParentFragment.class.getName())) {
            setTitleName("Parent Info");
        } else if (fragmentClassName.equals(RegularFeeFragment.class.getName())) {
            setTitleName("Fees");
        } else if (fragmentClassName.equals(ResultDetailFragment.class.getName())) {
            setTitleName("Result");
        } else if (fragmentClassName.equals(ResultFragment.class.getName())) {
            setTitleName("Result");
        } else if (fragmentClassName.equals(RoutineDetailsFragment.class.getName())) {
            setTitleName("Routine");
        } else if (fragmentClassName.equals(RoutineFragment.class.getName())) {
            setTitleName("Routine");
        } else if (fragmentClassName.equals(StudentFragment.class.getName())) {
            setTitleName("Student Info");
        } else if (fragmentClassName.equals(StudentinfoFragment.class.getName())) {
            setTitleName("Student Info");
        } else if (fragmentClassName.equals(GalleryFragment.class.getName())) {
            setTitleName(TukiParentApplication.getContext().getString(R.string.nav_gallery));
        } else if (fragmentClassName.equals(AboutUsFragment.class.getName())) {
            setTitleName(TukiParentApplication.getContext().getString(R.string.nav_about_us));
        } else if (fragmentClassName.equals(EducationContentFragment.class.getName())) {
            setTitleName(TukiParentApplication.getContext().getString(R.string.nav_education_content));
        }else if (fragmentClassName.equals(TransportFragment.class.getName())) {
            setTitleName(TukiParentApplication.getInstance().getString(R.string.nav_bus_route));
        } else if (fragmentClassName.equals(TransportRouteFragment.class.getName())) {
            setTitleName(TukiParentApplication.getInstance().getString(R.string.nav_bus_route));
        } else if (fragmentClassName.equals(LeaveApplicationFragment.class.getName())) {
             setTitleName(TukiParentApplication.getInstance().getString(R.string.nav_leave_applications));
         }
    }



    @Override
    public int getLayoutRes() {
        return R.layout.activity_main;
    }

    /**
     * Must run before setListeners and populateData, because both use the view fields assigned
     * here; a missing id in the layout would leave a field null and fail in setListeners.
     */
    @Override
    public void initUi() {
        context = this;
        imgMenu = findViewById(R.id.imgMenu);
        sortImg = findViewById(R.id.sortImg);
        txtTitle = findViewById(R.id.txtTitle);
        txtStudentName = findViewById(R.id.txtStudentName);
        txtStudentStandard = findViewById(R.id.txtStudentStandard);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.navigatioView);
        // Profile avatars and drawer rows are looked up inside the drawer view, not in the whole
        // activity layout.
        imgProfile = navigationView.findViewById(R.id.imgProfile);
        imgProfile2 = navigationView.findViewById(R.id.imgProfile2);
        imgProfile3 = navigationView.findViewById(R.id.imgProfile3);
        imgProfile4 = navigationView.findViewById(R.id.imgProfile4);

        linearStudentInfo = navigationView.findViewById(R.id.linearStudentInfo);
        linearNotification = navigationView.findViewById(R.id.linearNotification);
        linearClasses = navigationView.findViewById(R.id.linearClasses);
        linearHomework = navigationView.findViewById(R.id.linearHomework);
        linearAttendance = navigationView.findViewById(R.id.linearAttendance);
        linearResult = navigationView.findViewById(R.id.linearResult);
        linearFee = navigationView.findViewById(R.id.linearFee);
        linearBills = navigationView.findViewById(R.id.linearBills);
        linearRoutine = navigationView.findViewById(R.id.linearRoutine);
        linearTransport = navigationView.findViewById(R.id.linearTransport);
        linearAcademic = navigationView.findViewById(R.id.linearAcademic);
        linearMessage = navigationView.findViewById(R.id.linearMessage);
        linearFeedback = navigationView.findViewById(R.id.linearFeedback);
        linearAddAccount = navigationView.findViewById(R.id.linearAddAccount);
        linearLogout = navigationView.findViewById(R.id.linearLogout);
        linearGallery = navigationView.findViewById(R.id.linearGallery);
        linearAboutUs = navigationView.findViewById(R.id.linearAboutUs);
        linearEducationContent = navigationView.findViewById(R.id.linearEducationContent);
        linearLeaveApplications = navigationView.findViewById(R.id.linearLeaveApplication);

    }

    /**
     * Every drawer row and avatar shares this single onClick, which tells them apart by view id.
     */
    @Override
    public void setListeners() {
        imgMenu.setOnClickListener(this);
        linearStudentInfo.setOnClickListener(this);
        linearNotification.setOnClickListener(this);
        linearClasses.setOnClickListener(this);
        linearHomework.setOnClickListener(this);
        linearAttendance.setOnClickListener(this);
        linearResult.setOnClickListener(this);
        linearFee.setOnClickListener(this);
        linearBills.setOnClickListener(this);
        linearRoutine.setOnClickListener(this);
        linearTransport.setOnClickListener(this);
        linearAcademic.setOnClickListener(this);
        linearGallery.setOnClickListener(this);
        linearLeaveApplications.setOnClickListener(this);
        linearEducationContent.setOnClickListener(this);

        linearMessage.setOnClickListener(this);
        linearAboutUs.setOnClickListener(this);
        linearFeedback.setOnClickListener(this);
        linearAddAccount.setOnClickListener(this);
        linearLogout.setOnClickListener(this);

        imgProfile.setOnClickListener(this);
        imgProfile2.setOnClickListener(this);
        imgProfile3.setOnClickListener(this);
        imgProfile4.setOnClickListener(this);
    }

    /**
     * Builds per-account state: session and current-user helpers, the drawer toggle, the header
     * (avatar, name, registration id), the avatars of other stored accounts, the logout poll and
     * the starting NotificationsFragment.
     */
    @Override
    public void populateData() {

        sessionManager = new SessionManager(this);
        currentUser = new CurrentUser(this);

        /*=================navigation View===================*/
        setupDrawer();


/*==============================getData from Previous Activity====================*/
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            regId = bundle.getString("reg_id");
        }


        // The sort icon is hidden on this screen.
        sortImg.setVisibility(View.GONE);
        UserInfo userInfo = new UserInfo();
        UserInfo loggedInUser = currentUser.getCurrentLoginUser();
        // The app key must be written before the Glide headers below are built, because each
        // Authorization header reads it back from shared preferences instead of from loggedInUser.
        saveOrUpdateStringValueInSharedPreferences(context, "CURRENT_USER_APP_KEY", loggedInUser.getAppKey());
        GlideUrl glideUrl = new GlideUrl(loggedInUser.getImageTh(), new LazyHeaders.Builder()
                .addHeader("Authorization", "Bearer " + BaseFragment.getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY")).build());
        Glide.with(context)
                .load(glideUrl).placeholder(R.drawable.ic_profle)
                .into(imgProfile);

        // The registration id is shown in the line under the name, in the view named for the
        // student's standard.
        txtStudentName.setText(loggedInUser.getName());
        txtStudentStandard.setText(loggedInUser.getRegid());
        txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_notifications));

        // The query result for the current registration id fills avatar slots 2 to 4; when it is
        // null, all three slots are hidden instead.
        RealmResults<UserInfo> previousUsers = UserInfo.previousUsers(loggedInUser.getRegid());
        if (previousUsers != null) {
            // Sets the visibility of slots the loop below will not fill. Example: with 2 results,
            // slots 3 and 4 are hidden first, then the loop shows slot 2 (i = 0) and slot 3 (i =
            // 1), leaving only slot 4 hidden.
            setImageProfileVisibility(previousUsers);

            // Only indexes 0 to 2 have slots; results beyond the third are ignored. Each index
            // shows its avatar, loads its thumbnail with the current account's bearer key and
            // stores the record in the matching static field for onClick.
            for (int i = 0; i < previousUsers.size(); i++) {
                if (i == 0) {
                    imgProfile2.setVisibility(View.VISIBLE);
                    // requireNonNull throws NullPointerException if the query returns a null
                    // element at this index.
                    GlideUrl glideUrl2 = new GlideUrl(Objects.requireNonNull(previousUsers.get(i)).getImageTh(), new LazyHeaders.Builder()
                            .addHeader("Authorization", "Bearer " + BaseFragment.getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY")).build());
                    Glide.with(context)
                            .load(glideUrl2).placeholder(R.drawable.ic_profle)
                            .into(imgProfile2);
                    imageView2Info = previousUsers.get(i);
                } else if (i == 1) {
                    imgProfile3.setVisibility(View.VISIBLE);
                    GlideUrl glideUrl3 = new GlideUrl(Objects.requireNonNull(previousUsers.get(i)).getImageTh(), new LazyHeaders.Builder()
                            .addHeader("Authorization", "Bearer " + BaseFragment.getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY")).build());
                    Glide.with(context)
                            .load(glideUrl3).placeholder(R.drawable.ic_profle)
                            .into(imgProfile3);
                    imageView3info = previousUsers.get(i);
                } else if (i == 2) {
                    imgProfile4.setVisibility(View.VISIBLE);
                    GlideUrl glideUrl4 = new GlideUrl(Objects.requireNonNull(previousUsers.get(i)).getImageTh(), new LazyHeaders.Builder()
                            .addHeader("Authorization", "Bearer " + BaseFragment.getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY")).build());
                    Glide.with(context)
                            .load(glideUrl4).placeholder(R.drawable.ic_profle)
                            .into(imgProfile4);
                    imageView4info = previousUsers.get(i);
                }
            }

        } else {
            imgProfile2.setVisibility(View.INVISIBLE);
            imgProfile3.setVisibility(View.INVISIBLE);
            imgProfile4.setVisibility(View.INVISIBLE);
            Log.d("PreviousUser:: ", "Null");
        }

        // The key is read once here; every poll in this instance sends this same token, and a new
        // token is read only by onRestart or by a new instance after recreate().
        String token = "Bearer " + BaseFragment.getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        checkUserLoggedOutFromAnotherDevice(token);
        // The transaction is added without a back-stack entry, so pressing back on this first
        // screen shows the exit dialog.
        replaceFragment(new NotificationsFragment());
    }

    /**
     * Starts a self-rescheduling check on the handler. The first check runs 10 000 ms after the
     * call, and each run queues the next one 10 000 ms later. Only onStop, a forced logout or a
     * successful server logout stop it. Each call adds a new chain, so onRestart depends on onStop
     * having cleared the previous one.
     */
    public void checkUserLoggedOutFromAnotherDevice(String token) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager.Instance().checkUserLoggedOutFromAnotherDevice(token, new RestCallback.CommonInfoDelegate<Unauthorized>() {
                    @Override
                    public void CallDidSuccess(Unauthorized unauthorized) {
                    }

                    @Override
                    public void CallFailedWithError(String error) {
                        // The match ignores case, so "unauthorized" also triggers the forced
                        // logout. Any other error text leaves the user signed in and polling, and
                        // an answer reaching a screen already destroyed (e.g. recreated for another
                        // account) no longer speaks for the current account and is ignored.
                        if (error.equalsIgnoreCase("Unauthorized") && !isDestroyed()) {
                            // Drops the queued next check so this screen stops polling before it
                            // logs out.
                            handler.removeCallbacksAndMessages(null);
                            showToastMsg(MainActivity.this.context, "", "You are logged out from another device");
                            doLogout();
                        }
                    }
                });

                // The next check is queued right after the request is sent, without waiting for
                // its answer, so a slow answer can overlap the following request.
                handler.postDelayed(this, 10000);
            }
        }, 10000);
    }

    /**
     * Hides the slots the loop in populateData will not fill, judged by result count. Sizes 1, 2
     * and 3 hide the slots after the last filled one. Any other size, including 0 or more than 3,
     * hides all three and logs a message; with more than 3 the loop then shows all three again.
     */
    private void setImageProfileVisibility(RealmResults<UserInfo> previousUsers) {
        if (previousUsers.size() == 1) {
            imgProfile2.setVisibility(View.INVISIBLE);
            imgProfile3.setVisibility(View.INVISIBLE);
            imgProfile4.setVisibility(View.INVISIBLE);
        } else if (previousUsers.size() == 2) {
            imgProfile3.setVisibility(View.INVISIBLE);
            imgProfile4.setVisibility(View.INVISIBLE);

        } else if (previousUsers.size() == 3) {
            imgProfile4.setVisibility(View.INVISIBLE);

        } else {
            imgProfile2.setVisibility(View.INVISIBLE);
            imgProfile3.setVisibility(View.INVISIBLE);
            imgProfile4.setVisibility(View.INVISIBLE);
            Log.d("ImageProfile::", "Something Wrong");
        }
    }

    /**
     * Syncs the drawer indicator with the drawer's restored open or closed state; mDrawerToggle
     * must already exist from setupDrawer.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    // Only the screen in sight polls: an instance left behind by recreate() or covered by a newer
    // MainActivity would otherwise log out whichever account is current when its own key fails.
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * onStop cancelled the polling chain, so it is started again here with the key now in shared
     * preferences, which may differ if the account changed while the screen was hidden.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        checkUserLoggedOutFromAnotherDevice("Bearer " + BaseFragment.getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Lets the drawer toggle update its indicator after a configuration change.
        mDrawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The keyboard is hidden before the drawer slides, so it does not stay over the drawer.
        if (id == R.id.imgMenu) {
            hideKeyboard(this);
            openOrCloseDrawer();

        } else if (id == R.id.linearNotification) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_notifications));
            replaceFragment(new NotificationsFragment());

        } else if (id == R.id.linearStudentInfo) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_studentinfo));
            replaceFragment(new StudentinfoFragment());

        } else if (id == R.id.linearClasses) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.time_table));
            replaceFragment(new ClassesFragment());

        } else if (id == R.id.linearHomework) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_homework));
            replaceFragment(new HomeworkFragment());

        } else if (id == R.id.linearAttendance) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_attendance));
            // The Attendance row opens AttendanceInfoFragment, not AttendanceFragment.
            replaceFragment(new AttendanceInfoFragment());

        } else if (id == R.id.linearResult) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_result));
            replaceFragment(new ResultFragment());

        } else if (id == R.id.linearFee) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_fees));
            replaceFragment(new FeeFragment());

        } else if (id == R.id.linearBills) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_bills));
            replaceFragment(new BillFragment());

        } else if (id == R.id.linearRoutine) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_routine));
            replaceFragment(new RoutineFragment());

        } else if (id == R.id.linearTransport) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_transportgps));
            replaceFragment(new TransportFragment());

        } else if (id == R.id.linearAcademic) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_academiccalender));
            // The Academic row opens AcademicCalenderInfoFragment, not AcademicCalenderFragment.
            replaceFragment(new AcademicCalenderInfoFragment());

        } else if (id == R.id.linearMessage) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_messages));
            replaceFragment(new MessageFragment());

        } else if (id == R.id.linearFeedback) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_feedback));
            replaceFragment(new FeedbackFragment());

        } else if (id == R.id.linearAboutUs) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_about_us));
            replaceFragment(new AboutUsFragment());

        } else if (id == R.id.linearGallery) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_gallery));
            replaceFragment(new GalleryFragment());

        } else if (id == R.id.linearLeaveApplication) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_leave_applications));
            replaceFragment(new LeaveApplicationFragment());

        } else if (id == R.id.linearEducationContent) {
            openOrCloseDrawer();
            allPop();
            txtTitle.setText(TukiParentApplication.getInstance().getString(R.string.nav_education_content));
            replaceFragment(new EducationContentFragment());

        } else if (id == R.id.linearAddAccount) {
            openOrCloseDrawer();
            allPop();
            Intent intentA = new Intent(this, AddAccountActivity.class);
            startActivity(intentA);
        } else if (id == R.id.linearLogout) {
            openOrCloseDrawer();
            allPop();
            logout();

        } else if (id == R.id.imgProfile2) {
            changeUser(imageView2Info);

        } else if (id == R.id.imgProfile3) {
            changeUser(imageView3info);

        } else if (id == R.id.imgProfile4) {
            changeUser(imageView4info);
        }

    }

    /**
     * Public so code holding this activity can set the toolbar title; updateTitle also goes
     * through it.
     */
    public void setTitleName(String name) {
        txtTitle.setText(name);
    }

    /**
     * Writes the chosen account's data as the current user and its app key under
     * CURRENT_USER_APP_KEY, then recreates the screen so populateData reloads everything,
     * including the bearer headers, from the new key. Both writes must come before recreate(),
     * because the rebuilt screen reads them back.
     */
    private void changeUser(UserInfo userInfo) {
        openOrCloseDrawer();
        currentUser.saveOrUpdateCurrentUserInSharedPref(userInfo.getImage(), userInfo.getImageTh(), userInfo.getName(), userInfo.getRegid(), userInfo.getAppKey(), userInfo.getClientCode());
        saveOrUpdateStringValueInSharedPreferences(context, "CURRENT_USER_APP_KEY", userInfo.getAppKey());
        recreate();
        replaceFragment(new NotificationsFragment());

    }

    /**
     * The bearer token is read when the dialog is built, so the server logout always targets the
     * account that was current when Logout was tapped.
     */
    private void logout() {
        String token = "Bearer " + BaseFragment.getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        // Button mapping follows the helper's parameter order: the positive button ("Logout All
        // Device") runs the server logout, the negative button ("Current Device") runs only the
        // local logout, and the neutral "Cancel" has no listener and just closes the dialog.
        showMessageOKCancel("Do you want to logout?",
                "Logout All Device",
                "Current Device",
                "Cancel",
                (dialogInterface, i) -> {
                    // Local data is removed only after the server confirms; if the call fails, the
                    // error text is shown as a toast and the user stays signed in.
                    LogoutManager.Instance().logout(token, context, new RestCallback.CommonInfoDelegate<LogoutModel>() {
                        @Override
                        public void CallDidSuccess(LogoutModel logoutModel) {
                            // Polling is stopped before the local logout so no queued check runs
                            // against the removed account.
                            handler.removeCallbacksAndMessages(null);
                            doLogout();
                        }

                        @Override
                        public void CallFailedWithError(String error) {
                            showToastMsg(context, "", error);

                        }
                    });
                }


                ,
                (dialogInterface, i) ->

                {
                    // Logs out on this device only, with no server call.
                    doLogout();

                }

        );
    }

    /**
     * Removes the current account locally. If other saved accounts remain, the first one becomes
     * current and the screen is recreated for it. Otherwise the user goes to LoginActivity and this
     * screen is finished.
     */
    final void doLogout() {
        // The registration id is read before the session and current-user logout calls, so the
        // stored record of the account being removed can still be deleted afterwards.
        String regId = currentUser.getCurrentUserRegId();

        sessionManager.logout();
        /*=======================logOut======================*/
        currentUser.logout();
        UserInfo.deleteCurrentUser(regId);

        // This query runs after the deletion, so it holds only the remaining accounts. With one or
        // more left, the first becomes current and the screen is recreated; with none, the user
        // goes to LoginActivity.
        RealmResults<UserInfo> allUsers = UserInfo.getAllUsers();
        if (allUsers.size() >= 1) {
            // Only index 0 does any work, so the loop amounts to promoting the first remaining
            // account. For example, with accounts A and B left, A is saved as current and
            // recreate() runs once.
            for (int i = 0; i < allUsers.size(); i++) {
                if (i == 0) {
                    // The login flag is set again because currentUser.logout() was called above.
                    currentUser.setLogin(true);
                    currentUser.saveOrUpdateCurrentUserInSharedPref(
                            Objects.requireNonNull(allUsers.get(i)).getImage(),
                            Objects.requireNonNull(allUsers.get(i)).getImageTh(),
                            Objects.requireNonNull(allUsers.get(i)).getName(),
                            Objects.requireNonNull(allUsers.get(i)).getRegid(),
                            Objects.requireNonNull(allUsers.get(i)).getAppKey(),
                            Objects.requireNonNull(allUsers.get(i)).getClientCode());
                    // recreate() rebuilds this activity, and populateData then reads the newly
                    // saved current user. Unlike changeUser, this path does not write
                    // CURRENT_USER_APP_KEY here.
                    recreate();
                }
            }

        } else {
            // With no accounts left, LoginActivity is started and this screen is finished, so back
            // does not return to it.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Creates the toggle that links the drawer to its indicator and registers it as the drawer
     * listener, so the toggle sees open and close events; onPostCreate's syncState relies on it.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {


            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                // Asks for a new layout pass once the drawer is fully open.
                mDrawerLayout.requestLayout();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Toggles the drawer at the start edge. Drawer rows call this only while the drawer is open,
     * so there it always closes.
     */
    public void openOrCloseDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Uses replace with no addToBackStack, so any previous fragment in the container is removed
     * and back has no entry to return to. The commit runs asynchronously, after pops already
     * queued by allPop.
     */
    private void replaceFragment(Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerMain, newFragment);
        transaction.commit();
    }

    /**
     * popBackStack only queues a pop, so the entry count does not change during the loop; it
     * queues one pop per entry. Example: with 3 entries, 3 pops are queued and the stack is empty
     * once the queue runs.
     */
    public void allPop() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // On an empty back stack, back asks before calling finishAffinity, which closes this
        // activity and those below it in the task. Otherwise it pops one entry at once, and the
        // back-stack listener then updates the title.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            showMessageOKCancel("Do you want to exit app?", (dialog, which) -> finishAffinity());
        else
            getSupportFragmentManager().popBackStackImmediate();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A Yes/No confirmation: Yes runs the listener and No only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Yes", listener)
                .setNegativeButton("No", null)
                .create()
                .show();
    }

    /**
     * A three-button dialog. The neutral button has no listener and only dismisses; the negative
     * button runs negativeCancle.
     */
    private void showMessageOKCancel(String message, String positive, String negative, String neutral, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener negativeCancle) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positive, listener)
                .setNeutralButton(neutral, null)
                .setNegativeButton(negative, negativeCancle)
                .create()
                .show();
    }


}
