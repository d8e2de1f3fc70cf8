/*
 * Shows a parent's homework list as a scrolling list grouped under date headers, newest date
 * first, with month filtering and page-by-page loading. getHomework fetches the first page, builds
 * the month filter list and the adapter, and attaches an endless-scroll listener. That listener
 * calls loadMoreHomerWork while loadMoreUrl holds a next-page URL. A month picked from the sort
 * popup calls getSortingHomeWork, which swaps the adapter's contents through sortData. The shared
 * loadMoreUrl field decides which stream (unfiltered or filtered) later scrolling continues.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.TukiParentApplication;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseActionBarFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.DataItem;
import com.valmetec.tukiparent.common.Utils.Dates;
import com.valmetec.tukiparent.common.Utils.EndlessRecyclerViewScrollListener;
import com.valmetec.tukiparent.common.Utils.GeneralItemHomework;
import com.valmetec.tukiparent.common.Utils.ListItem;
import com.valmetec.tukiparent.services.managers.HomeworkManager;
import com.valmetec.tukiparent.services.models.FilterModel;
import com.valmetec.tukiparent.services.models.HomeworkModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * The fragment listens for clicks only on the activity's back arrow. Sort, menu, back arrow and
 * drawer live in the hosting activity's layout, so this fragment toggles their visibility as it is
 * shown, hidden or destroyed.
 */
public class HomeworkFragment extends BaseActionBarFragment implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerViewHomework;
    private ProgressBar progressBar;

    private PopupMenu popupMenu;

    private ImageView sortImg, menuImg, backArrow;

    /**
     * Taken from the inflated view in initUi and reused by network callbacks, popups and drawable
     * lookups that run later.
     */
    private Context context;

    TextView filterBy;

    LinearLayout filterByBackground;

    TextView date;

    /**
     * Month filter entries (key sent to the server, value shown as the menu title), kept in
     * TreeMap key order per response; the sort popup is built from this list each time it opens,
     * so it stays empty until a page has loaded.
     */
    List<FilterModel> filterList = new ArrayList<>();

    /**
     * Scratch list rebuilt by sortData and loadMoreHomerWork; the adapter keeps its own list, so
     * clearing this one never clears what is on screen.
     */
    private List<ListItem> consolidatedList = new ArrayList<>();

    /**
     * Set to the subject of the last tapped row; nothing in this class reads it back.
     */
    private String subjectClick = "";

    private HomeworkAdapter homeworkAdapter;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Next-page URL from the latest response, whether unfiltered or filtered; null or empty stops
     * further loading on scroll.
     */
    private String loadMoreUrl = "";

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_homework;
    }

    @Override
    public void initUi(View view) {
        // initUi must run before populateData, which uses context and these views.
        context = view.getContext();
        recyclerViewHomework = view.findViewById(R.id.recyclerViewHomework);
        progressBar = view.findViewById(R.id.progressBar);
        filterByBackground = view.findViewById(R.id.mainLL);
        filterBy = view.findViewById(R.id.filterBy);
        date = view.findViewById(R.id.date);

        // These views are looked up in the activity, not the fragment view, so they exist only
        // while attached to MainActivity's layout.
        sortImg = Objects.requireNonNull(getActivity()).findViewById(R.id.sortImg);
        menuImg = Objects.requireNonNull(getActivity()).findViewById(R.id.imgMenu);
        backArrow = Objects.requireNonNull(getActivity()).findViewById(R.id.backArrowImg);
        drawerLayout = Objects.requireNonNull(getActivity()).findViewById(R.id.drawer_layout);
        sortImg.setVisibility(View.VISIBLE);

    }

    @Override
    public void setListeners() {
        backArrow.setOnClickListener(this);
    }

    @Override
    public void populateData(boolean init) {
        // The "filter by" banner starts hidden and appears only after a month other than "all" is
        // chosen.
        filterByBackground.setVisibility(View.GONE);
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Home Work");

        // The stored app key is sent as a bearer token; the same construction is repeated for the
        // filtered and paging requests.
        String token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        getHomework(token);

        sortImg.setOnClickListener(v -> {
            // A new popup is built on every tap, so months added by later pages appear the next
            // time it opens.
            popupMenu = new PopupMenu(context, v);

            if (!filterList.isEmpty()) {
                for (FilterModel model : filterList) {
                    popupMenu.getMenu().add(model.getValue());
                }
            }

            popupMenu.setOnMenuItemClickListener(menuItem -> {

                String monthTitle = String.valueOf(menuItem.getTitle());
                String monthKey = "";

                // Maps the clicked title back to its key by case-insensitive match; if no entry
                // matches, the key stays empty and is still sent.
                for (FilterModel model : filterList) {
                    if (model.getValue().equalsIgnoreCase(monthTitle)) {
                        monthKey = model.getKey();
                        break;
                    }
                }


                // A real month shows the banner and pushes the date label 60 px down to clear it;
                // "all" hides the banner and uses a 5 px top margin instead.
                if (!monthTitle.equalsIgnoreCase("all")) {
                    filterByBackground.setVisibility(View.VISIBLE);
                    String filterByText = TukiParentApplication.getInstance().getString(R.string.filter_by) + " " + monthTitle;
                    filterBy.setText(filterByText);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    params.setMargins(0, 60, 0, 0);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    date.setLayoutParams(params);
                    date.setGravity(Gravity.CENTER_HORIZONTAL);

                } else {
                    filterByBackground.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    params.setMargins(0, 5, 0, 0);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    date.setLayoutParams(params);
                    date.setGravity(Gravity.CENTER_HORIZONTAL);

                }

                // The request is made for "all" too, using whatever key the "all" entry carries.
                getSortingHomeWork(monthKey, monthTitle);

                return true;
            });

            popupMenu.show();

        });

    }

    /**
     * Requests one month's homework and replaces the list through sortData. This depends on
     * homeworkAdapter, which exists only after getHomework has received a non-empty first page.
     */
    final void getSortingHomeWork(String key, String monthTitle) {
        String token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        HomeworkManager.Instance().getFilteredHomework(token, key, new RestCallback.CommonInfoDelegate<HomeworkModel>() {
            @Override
            public void CallDidSuccess(HomeworkModel response) {

                // Later scrolling now continues the filtered result, because onLoadMore reads this
                // shared field.
                loadMoreUrl = response.getVIEW().getNextPageUrl();
                // Restores the list in case an earlier "No data found." error had hidden it.
                recyclerViewHomework.setVisibility(View.VISIBLE);


                // Ascending by parsed submit date, so grouping sees dates oldest to newest before
                // sortData reverses the header order.
                Collections.sort(response.getVIEW().getData(), new Comparator<HomeworkModel.VIEW.Datum>() {
                    @Override
                    public int compare(HomeworkModel.VIEW.Datum first, HomeworkModel.VIEW.Datum second) {

                        String firstHWDate = first.getSubmitDate();
                        String secondHWDate = second.getSubmitDate();

                        Date date1 = Dates.getStringToDateYMD(firstHWDate);
                        Date date2 = Dates.getStringToDateYMD(secondHWDate);

                        return date1.compareTo(date2);
                    }
                });

                sortData(response.getVIEW().getData());

            }

            @Override
            public void CallFailedWithError(String errorMessage) {
                showToast(context, "", errorMessage);
                // Only this exact server message hides the list; other errors leave the previous
                // contents visible.
                if (errorMessage.equalsIgnoreCase("No data found.")) {
                    recyclerViewHomework.setVisibility(View.INVISIBLE);

                }
            }
        });


    }

    /**
     * Rebuilds the whole display list from one response and hands a copy to the adapter. Example:
     * sorted dates A, A, B give groups A and B; reversed, the list becomes header B, B item,
     * header A, A item, A item.
     */
    private void sortData(List<HomeworkModel.VIEW.Datum> homework) {
        consolidatedList.clear();

        LinkedHashMap<String, Set<HomeworkModel.VIEW.Datum>> linkedHashMap = groupDataIntoHashMap(homework);

        List<String> key = new ArrayList<>(linkedHashMap.keySet());
        Collections.reverse(key);
        for (String date : key) {

            DataItem item = new DataItem();
            item.setDate(date);

            consolidatedList.add(item);

            for (HomeworkModel.VIEW.Datum homeworkItem : Objects.requireNonNull(linkedHashMap.get(date))) {
                GeneralItemHomework generalItem = new GeneralItemHomework();
                generalItem.setHomework(homeworkItem);
                consolidatedList.add(generalItem);
                // Called once per item, so the adapter is replaced and fully redrawn each time;
                // the last call leaves it holding the complete list.
                homeworkAdapter.setFilter(consolidatedList);
            }


        }
    }

    /**
     * Loads the first page; the empty URL argument is what selects the first page rather than a
     * next-page link.
     */
    private void getHomework(String token) {
        HomeworkManager.Instance().getHomework(token, "", new RestCallback.CommonInfoDelegate<HomeworkModel>() {
            @Override
            public void CallDidSuccess(HomeworkModel response) {

                // The spinner is hidden on every outcome, including an empty page, a false flag
                // and a failure.
                progressBar.setVisibility(View.GONE);

                if (response.getFLAG()) {

                    // With an empty first page no adapter or scroll listener is created, so
                    // scrolling never loads more and a later month filter has no adapter to
                    // update.
                    if (!response.getVIEW().getData().isEmpty()) {

                        loadMoreUrl = response.getVIEW().getNextPageUrl();
                        Collections.sort(response.getVIEW().getData(), new Comparator<HomeworkModel.VIEW.Datum>() {
                            @Override
                            public int compare(HomeworkModel.VIEW.Datum first, HomeworkModel.VIEW.Datum second) {

                                String firstHWDate = first.getSubmitDate();
                                String secondHWDate = second.getSubmitDate();

                                Date date1 = Dates.getStringToDateYMD(firstHWDate);
                                Date date2 = Dates.getStringToDateYMD(secondHWDate);

                                return date1.compareTo(date2);
                            }


                        });

                        // TreeMap orders the months by key in natural String order, fixing the
                        // popup order.
                        Map<String, String> map = new TreeMap<>(response.getVIEW().getMonthsMap());

                        for (Map.Entry<String, String> entry : map.entrySet()) {

                            // Appends without checking for an existing entry, unlike the paging
                            // path.
                            filterList.add(new FilterModel(entry.getKey(), entry.getValue()));
                        }


                        List<ListItem> totalList = new ArrayList<>();

                        LinkedHashMap<String, Set<HomeworkModel.VIEW.Datum>> linkedHashMap = groupDataIntoHashMap(response.getVIEW().getData());

                        // Keys come out oldest first because the data was sorted ascending and
                        // LinkedHashMap keeps insertion order; reversing puts the newest date at
                        // the top.
                        List<String> key = new ArrayList<>(linkedHashMap.keySet());
                        Collections.reverse(key);
                        for (String date : key) {

                            DataItem item = new DataItem();
                            item.setDate(date);

                            totalList.add(item);

                            for (HomeworkModel.VIEW.Datum homeworkItem : Objects.requireNonNull(linkedHashMap.get(date))) {

                                GeneralItemHomework generalItem = new GeneralItemHomework();
                                generalItem.setHomework(homeworkItem);
                                totalList.add(generalItem);

                            }
                        }

                        // The layout manager is kept in a field because the endless-scroll
                        // listener needs the same instance to measure position.
                        linearLayoutManager = new LinearLayoutManager(context);

                        recyclerViewHomework.setLayoutManager(linearLayoutManager);
                        homeworkAdapter = new HomeworkAdapter(totalList);
                        recyclerViewHomework.setAdapter(homeworkAdapter);
                        recyclerViewHomework.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                            @Override
                            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                                // A null or empty next URL means the last page has been reached,
                                // so further scroll callbacks do nothing.
                                if (loadMoreUrl != null && !loadMoreUrl.isEmpty()) {
                                    loadMoreHomerWork(loadMoreUrl);
                                }
                            }
                        });

                    }
                } else {
                    showToast(context, "", "No data found.");
                }


            }

            @Override
            public void CallFailedWithError(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", errorMessage);
            }
        });
    }

    /**
     * Fetches the page at the given URL, adds any new month entries, and appends that page's
     * grouped rows to the end of the adapter.
     */
    private void loadMoreHomerWork(String url) {

        String token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        HomeworkManager.Instance().getHomework(token, url, new RestCallback.CommonInfoDelegate<HomeworkModel>() {
            @Override
            public void CallDidSuccess(HomeworkModel response) {

                if (response.getFLAG()) {

                    if (!response.getVIEW().getData().isEmpty()) {

                        // Updated before the page is displayed so the next scroll asks for the
                        // following page.
                        loadMoreUrl = response.getVIEW().getNextPageUrl();
                        Collections.sort(response.getVIEW().getData(), new Comparator<HomeworkModel.VIEW.Datum>() {
                            @Override
                            public int compare(HomeworkModel.VIEW.Datum first, HomeworkModel.VIEW.Datum second) {

                                String firstHWDate = first.getSubmitDate();
                                String secondHWDate = second.getSubmitDate();

                                Date date1 = Dates.getStringToDateYMD(firstHWDate);
                                Date date2 = Dates.getStringToDateYMD(secondHWDate);

                                return date1.compareTo(date2);
                            }


                        });

                        Map<String, String> map = new TreeMap<>(response.getVIEW().getMonthsMap());


                        for (Map.Entry<String, String> entry : map.entrySet()) {


                            // List.contains compares with FilterModel.equals, so a month is added
                            // only when no equal entry is already present.
                            if (!filterList.contains(new FilterModel(entry.getKey(), entry.getValue()))) {
                                filterList.add(new FilterModel(entry.getKey(), entry.getValue()));
                            }
                        }


                        LinkedHashMap<String, Set<HomeworkModel.VIEW.Datum>> linkedHashMap = groupDataIntoHashMap(response.getVIEW().getData());

                        // Only the items of this page are handed to the adapter
                        consolidatedList.clear();

                        List<String> key = new ArrayList<>(linkedHashMap.keySet());
                        Collections.reverse(key);
                        for (String date : key) {

                            DataItem item = new DataItem();
                            item.setDate(date);

                            consolidatedList.add(item);

                            for (HomeworkModel.VIEW.Datum homeworkItem : Objects.requireNonNull(linkedHashMap.get(date))) {

                                GeneralItemHomework generalItem = new GeneralItemHomework();
                                generalItem.setHomework(homeworkItem);
                                consolidatedList.add(generalItem);
                            }
                        }

                        // Appends rather than replaces. Example: with 10 rows shown and a page
                        // yielding 2 headers plus 3 items, positions 10 to 14 are reported as
                        // inserted.
                        homeworkAdapter.addAll(consolidatedList);

                    }
                }
            }

            @Override
            public void CallFailedWithError(String errorMessage) {
                showToast(context, "", errorMessage);
            }
        });
    }

    /**
     * Shows a mixed list of date headers and homework rows; the row type is read from each
     * ListItem.
     */
    private class HomeworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ListItem> consolidatedList;

        public HomeworkAdapter(List<ListItem> consolidatedList) {
            this.consolidatedList = consolidatedList;
        }

        @Override
        public int getItemViewType(int position) {
            return this.consolidatedList.get(position).getType();
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty.
            return (consolidatedList != null ? consolidatedList.size() : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Any view type other than 0 or 1 leaves this null.
            RecyclerView.ViewHolder viewHolder = null;

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // 0 is a date header, 1 a homework row
            switch (viewType) {

                case 0:

                    View header = inflater.inflate(R.layout.item_homework_header, parent, false);
                    viewHolder = new HomeworkHeader(header);
                    break;
                case 1:
                    View data = inflater.inflate(R.layout.item_homework, parent, false);
                    viewHolder = new MyViewHolder(data);
                    break;

            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            // The casts below require that an item reporting type 0 is a DataItem and one
            // reporting type 1 is a GeneralItemHomework.
            switch (holder.getItemViewType()) {

                case 0:

                    DataItem dataHeaderItem = (DataItem) consolidatedList.get(position);

                    HomeworkHeader homeworkHeader = (HomeworkHeader) holder;

                    // The header's date string is parsed twice: once to test for today, then to
                    // test for yesterday; otherwise it is formatted by Dates.getDate.
                    if (DateUtils.isToday((Dates.getStringToDateYMD(dataHeaderItem.getDate())).getTime())) {
                        homeworkHeader.txtSubject.setText("Today");
                    } else if (Dates.isYesterday(Dates.getStringToDateYMD(dataHeaderItem.getDate()))) {
                        homeworkHeader.txtSubject.setText("Yesterday");
                    } else {
                        homeworkHeader.txtSubject.setText(Dates.getDate(dataHeaderItem.getDate()));
                    }


                    break;
                case 1:

                    GeneralItemHomework generalItem = (GeneralItemHomework) consolidatedList.get(position);

                    MyViewHolder myViewHolder = (MyViewHolder) holder;

                    myViewHolder.txtTitle.setText(generalItem.getHomework().getSubject());
                    myViewHolder.txtDesc.setText(generalItem.getHomework().getDescription());
                    myViewHolder.txtSubmissionDate.setText(generalItem.getHomework().getSubmitDate());
                    myViewHolder.txtDays.setText(generalItem.getHomework().getSubmitDateText());

                    // Each bind sets a fresh listener, so a recycled holder always opens the
                    // homework it currently shows.
                    myViewHolder.itemView.setOnClickListener(v -> {
                        HomeworkDetailFragment fragment = HomeworkDetailFragment.newInstant(generalItem.getHomework());
                        replaceFragment(fragment);
                        subjectClick = generalItem.getHomework().getSubject();

                    });

                    // Made visible first because a recycled holder may have been hidden by an
                    // unknown status on an earlier bind.
                    myViewHolder.homeWorkImg.setVisibility(View.VISIBLE);
                    // Status "0" to "3" pick the pending, accept, redo and rejected drawables; any
                    // other value hides the icon.
                    if (generalItem.getHomework().getStatus().equalsIgnoreCase("0")) {

                        myViewHolder.homeWorkImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pending));
                    } else if (generalItem.getHomework().getStatus().equalsIgnoreCase("1")) {
                        myViewHolder.homeWorkImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_accept));
                    } else if (generalItem.getHomework().getStatus().equalsIgnoreCase("2")) {
                        myViewHolder.homeWorkImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_redo));
                    } else if (generalItem.getHomework().getStatus().equalsIgnoreCase("3")) {
                        myViewHolder.homeWorkImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rejected));
                    } else {
                        myViewHolder.homeWorkImg.setVisibility(View.GONE);
                    }

                    // A flag value of exactly 1 shows the icon; any other value hides it, so a
                    // recycled row never keeps a stale icon.
                    if (generalItem.getHomework().getRemarkFlag() == 1) {
                        myViewHolder.remarkImg.setVisibility(View.VISIBLE);

                    } else {
                        myViewHolder.remarkImg.setVisibility(View.GONE);
                    }

                    if (generalItem.getHomework().getFileFlag() == 1) {
                        myViewHolder.attachmentImg.setVisibility(View.VISIBLE);

                    } else {
                        myViewHolder.attachmentImg.setVisibility(View.GONE);
                    }
                    break;

            }
        }

        /**
         * Replaces the contents with a copy of newList, so later changes to the caller's list do
         * not reach the adapter, and redraws everything.
         */
        public void setFilter(List<ListItem> newList) {
            consolidatedList = new ArrayList<>();
            consolidatedList.addAll(newList);
            notifyDataSetChanged();
        }


        /**
         * Copies newItems into the adapter's own list, which is why the caller may clear its list
         * afterwards.
         */
        public void addAll(List<ListItem> newItems) {

            int initPos = consolidatedList.size();

            consolidatedList.addAll(newItems);
            notifyItemRangeInserted(initPos, newItems.size());

        }

    }

    static class HomeworkHeader extends RecyclerView.ViewHolder {
        private TextView txtSubject;

        public HomeworkHeader(View header) {
            super(header);

            txtSubject = header.findViewById(R.id.headerSubject);
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle, txtDesc, txtSubmissionDate, txtDays;
        private ImageView homeWorkImg, remarkImg, attachmentImg;


        public MyViewHolder(View itemView) {
            super(itemView);


            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDesc = itemView.findViewById(R.id.txtDescription);
            txtSubmissionDate = itemView.findViewById(R.id.txtDate);
            txtDays = itemView.findViewById(R.id.txtDays);

            homeWorkImg = itemView.findViewById(R.id.homeWorkImg);
            remarkImg = itemView.findViewById(R.id.remarkImg);
            attachmentImg = itemView.findViewById(R.id.filesImg);


        }
    }

    /**
     * Hides this fragment instead of removing it, so its view, scroll position and loaded pages
     * survive; the back stack entry lets back navigation reveal it again. Hiding triggers
     * onHiddenChanged(true), which swaps the toolbar to the back arrow.
     */
    private void replaceFragment(Fragment fragment) {
        // getFragmentManager can return null when the fragment is detached, and that would make
        // the next line throw.
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(this);
        // The back stack entry is named after the manager's class name.
        transaction.add(R.id.containerMain, fragment).addToBackStack(manager.getClass().getName());
        transaction.commit();
    }

    /**
     * Fades the date label from opaque to transparent over 350 ms after a 1800 ms delay, then sets
     * it to GONE so it stops taking space.
     */
    private void setTextViewAnimation() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setStartOffset(1800);
        anim.setDuration(350);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }


            @Override
            public void onAnimationEnd(Animation animation) {
                date.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        date.setAnimation(anim);
    }


    @Override
    public void onClick(View v) {
        // Activity back handling pops the entry that replaceFragment pushed, which shows this
        // fragment again.
        if (v.getId() == R.id.backArrowImg) {
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
    }


    // Groups homework by submit date, keeping the order of first appearance
    private LinkedHashMap<String, Set<HomeworkModel.VIEW.Datum>> groupDataIntoHashMap(List<HomeworkModel.VIEW.Datum> homeworkList) {

        LinkedHashMap<String, Set<HomeworkModel.VIEW.Datum>> groupedHashMap = new LinkedHashMap<>();

        for (HomeworkModel.VIEW.Datum homeworkItem : homeworkList) {

            // String.valueOf turns a null submit date into the key "null", grouping such items
            // together instead of failing.
            String hashMapKey = String.valueOf(homeworkItem.getSubmitDate());

            if (groupedHashMap.containsKey(hashMapKey)) {

                groupedHashMap.get(hashMapKey).add(homeworkItem);

            } else {

                // A LinkedHashSet keeps arrival order within a date and drops items that
                // Datum.equals reports as duplicates.
                Set<HomeworkModel.VIEW.Datum> list = new LinkedHashSet<>();
                list.add(homeworkItem);

                groupedHashMap.put(hashMapKey, list);

            }


        }

        return groupedHashMap;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The toolbar icons belong to the activity, so they are hidden here to keep them off the
        // next screen.
        sortImg.setVisibility(View.GONE);
        backArrow.setVisibility(View.GONE);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hidden means a detail fragment is on top: show the back arrow, hide the sort and menu
        // icons, and lock the drawer shut. Shown again restores the sort and menu icons and
        // unlocks the drawer.
        if (hidden) {
            sortImg.setVisibility(View.INVISIBLE);
            menuImg.setVisibility(View.GONE);
            backArrow.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            sortImg.setVisibility(View.VISIBLE);
            backArrow.setVisibility(View.GONE);
            menuImg.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

    }
}
