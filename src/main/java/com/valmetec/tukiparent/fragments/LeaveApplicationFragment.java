/*
 * Lists the user's leave applications under date headers, loads further pages as the list scrolls,
 * and opens AddLeaveFragment from the floating button. getLeave fetches the first page,
 * groupDataIntoHashMap groups it by date, and the groups are flattened into header and entry items
 * that a new LeaveAdapter shows. A scroll listener then calls loadNextPageData with the URL saved
 * in loadMoreUrl, and each further page is flattened the same way and appended through
 * LeaveAdapter.addAll. The fragment also switches the activity's menu icon, back arrow and drawer
 * lock as it is hidden or shown, and reloads the first page each time it becomes visible again.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.Dialogs.NotificationDialog;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.DataItem;
import com.valmetec.tukiparent.common.Utils.Dates;
import com.valmetec.tukiparent.common.Utils.EndlessRecyclerViewScrollListener;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.common.Utils.GeneralItemLeave;
import com.valmetec.tukiparent.common.Utils.ListItem;
import com.valmetec.tukiparent.services.managers.LeaveManager;
import com.valmetec.tukiparent.services.models.LeaveModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class LeaveApplicationFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private Context context;
    private ImageButton fabButton;
    private ImageView backArrow, menuImg;
    /**
     * After the first page this is the same list object the adapter holds, so addAll on the
     * adapter also grows this field, and clear() in getLeave empties the list any earlier adapter
     * was showing.
     */
    private List<ListItem> consolidatedList = new ArrayList<>();
    private LeaveAdapter leaveAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar progressBar;
    private DrawerLayout drawerLayout;
    /**
     * Starts empty, so no scroll-triggered load can run before the first page has supplied a
     * next-page URL.
     */
    private String loadMoreUrl = "";

    @Override
    public void initUi(View view) {
        context = view.getContext();
        recyclerView = view.findViewById(R.id.leaveAppRv);
        fabButton = view.findViewById(R.id.fabBtn);
        progressBar = view.findViewById(R.id.progressBar);
        // These views belong to the activity layout, so they are found through getActivity();
        // requireNonNull throws if the fragment is not attached.
        menuImg = Objects.requireNonNull(getActivity()).findViewById(R.id.imgMenu);
        backArrow = Objects.requireNonNull(getActivity()).findViewById(R.id.backArrowImg);
        drawerLayout = Objects.requireNonNull(getActivity()).findViewById(R.id.drawer_layout);
    }

    @Override
    public void setListeners() {
        fabButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);
    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Leave Applications");
        // getLeave passes an empty URL to LeaveManager, where loadNextPageData passes the
        // next-page URL.
        getLeave("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"));
    }

    private void getLeave(String userKey) {
        LeaveManager.Instance().getLeave(userKey, "", new RestCallback.CommonInfoDelegate<LeaveModel>() {
            @Override
            public void CallDidSuccess(LeaveModel data) {
                progressBar.setVisibility(View.GONE);
                // If the flag is false, the view is null or its data is empty, nothing is touched:
                // the current list, adapter and loadMoreUrl stay as they were.
                if (data.getFLAG() && data.getVIEW() != null && !data.getVIEW().getData().isEmpty()) {
                    consolidatedList.clear();
                    // This URL feeds onLoadMore, where an empty or null value means there are no
                    // more pages.
                    loadMoreUrl = data.getVIEW().getNextPage();
                    // Example: items dated A, B, A give keys A then B in first-seen order, and the
                    // loop below flattens them to header A, item 1, item 3, header B, item 2.
                    LinkedHashMap<String, Set<LeaveModel.Datum>> leaveItems = groupDataIntoHashMap(data.getVIEW().getData());

                    List<String> dates = new ArrayList<>(leaveItems.keySet());

                    for (String date : dates) {

                        DataItem dateItem = new DataItem();
                        dateItem.setDate(date);
                        consolidatedList.add(dateItem);

                        for (LeaveModel.Datum leave : Objects.requireNonNull(leaveItems.get(date))) {
                            GeneralItemLeave generalItem = new GeneralItemLeave();
                            generalItem.setLeave(leave);
                            consolidatedList.add(generalItem);
                        }

                    }
                    // A new layout manager and adapter are installed on each first-page load, so
                    // the list starts again from the top.
                    linearLayoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    leaveAdapter = new LeaveAdapter(consolidatedList);
                    recyclerView.setAdapter(leaveAdapter);
                    // Removes the listener from any earlier getLeave call, because each return to
                    // this fragment runs getLeave again; without this the listeners would pile up
                    // and each would request pages.
                    recyclerView.clearOnScrollListeners();
                    recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {

                        @Override
                        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                            if (loadMoreUrl != null && !loadMoreUrl.isEmpty()) {
                                progressBar.setVisibility(View.VISIBLE);
                                loadNextPageData(loadMoreUrl);
                            }
                        }

                    });

                }
            }

            @Override
            public void CallFailedWithError(String error) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", error);
            }
        });
    }

    /**
     * Appends one more page to the list. It uses the same key and grouping as getLeave, but it
     * keeps the current adapter.
     */
    private void loadNextPageData(String nextPageUrl) {

        String userKey = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");

        LeaveManager.Instance().getLeave(userKey, nextPageUrl, new RestCallback.CommonInfoDelegate<LeaveModel>() {
            @Override
            public void CallDidSuccess(LeaveModel data) {
                progressBar.setVisibility(View.GONE);
                if (data.getFLAG() && data.getVIEW() != null && !data.getVIEW().getData().isEmpty()) {
                    // Each page replaces the URL with its own next-page value, and a null or empty
                    // value stops further loads in onLoadMore.
                    loadMoreUrl = data.getVIEW().getNextPage();
                    LinkedHashMap<String, Set<LeaveModel.Datum>> leaveItems = groupDataIntoHashMap(data.getVIEW().getData());

                    List<String> dates = new ArrayList<>(leaveItems.keySet());

                    // A local list that hides the field; it holds only this page's items, which
                    // addAll appends after the existing rows. Grouping is done per page, so a date
                    // that spans two pages gets a header on each page.
                    List<ListItem> consolidatedList = new ArrayList<>();

                    for (String date : dates) {

                        DataItem dateItem = new DataItem();
                        dateItem.setDate(date);
                        consolidatedList.add(dateItem);

                        for (LeaveModel.Datum leave : Objects.requireNonNull(leaveItems.get(date))) {
                            GeneralItemLeave generalItem = new GeneralItemLeave();
                            generalItem.setLeave(leave);
                            consolidatedList.add(generalItem);
                        }

                    }

                    leaveAdapter.addAll(consolidatedList);

                }
            }

            @Override
            public void CallFailedWithError(String error) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", error);
            }
        });

    }

    /**
     * Keys are String.valueOf(getDate()), so a null date groups under the text "null".
     * LinkedHashMap keeps dates in first-seen order, and LinkedHashSet keeps the order of leaves
     * within a date and drops any leave that is equal to one already in the set under Datum's
     * equals and hashCode.
     */
    private LinkedHashMap<String, Set<LeaveModel.Datum>> groupDataIntoHashMap(List<LeaveModel.Datum> leaves) {

        LinkedHashMap<String, Set<LeaveModel.Datum>> groupedHashMap = new LinkedHashMap<>();

        for (LeaveModel.Datum leave : leaves) {

            String hashMapKey = String.valueOf(leave.getDate());

            if (groupedHashMap.containsKey(hashMapKey)) {

                /*
                 * The map already has the key, so the item is added to the
                 * set stored under it; the set is a reference to the one in
                 * the map, so it needs no re-inserting.
                 */
                Objects.requireNonNull(groupedHashMap.get(hashMapKey)).add(leave);

            } else {
                Set<LeaveModel.Datum> list = new LinkedHashSet<>();
                list.add(leave);
                groupedHashMap.put(hashMapKey, list);
            }

        }
        return groupedHashMap;
    }

    @Override
    public void onClick(View v) {
        // The two ids are different, so at most one of the branches below runs for a given click.
        int id = v.getId();
        if (id == R.id.backArrowImg) {
            // The keyboard is closed before going back so it does not stay open over the previous
            // screen.
            Extra.hideKeyboard(getActivity());
            Objects.requireNonNull(getActivity()).onBackPressed();
        }

        if (id == R.id.fabBtn) {

            Fragment fragment = new AddLeaveFragment();
            replaceFragment(fragment);

        }

    }

    /**
     * Hides this fragment and adds the new one on top, so this fragment's view and list are kept.
     * Because the transaction is on the back stack, pressing back removes the added fragment and
     * shows this one again, which runs onHiddenChanged(false). getFragmentManager needs the
     * fragment to be attached.
     */
    public void replaceFragment(Fragment fragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        transaction.add(R.id.containerMain, fragment).addToBackStack(fragmentManager.getClass().getName());
        transaction.commit();

    }

    /**
     * Hidden means another fragment is shown over this one: the back arrow replaces the menu icon
     * and the drawer is locked shut. When this fragment is shown again the menu and drawer come
     * back and the first page is fetched again, so a newly added application appears.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            menuImg.setVisibility(View.GONE);
            backArrow.setVisibility(View.VISIBLE);

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            backArrow.setVisibility(View.GONE);
            menuImg.setVisibility(View.VISIBLE);

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            getLeave("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"));
        }
    }

    @Override
    public void onDestroyView() {
        // The back arrow belongs to the activity, so it would stay visible after this view is gone
        // unless it is hidden here.
        backArrow.setVisibility(View.GONE);
        super.onDestroyView();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.leave_applications_fragment;
    }

    /**
     * An inner class, not a static one, so binding can use the fragment's context and
     * getFragmentManager.
     */
    class LeaveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ListItem> consolidatedList;

        public LeaveAdapter(List<ListItem> consolidatedList) {
            this.consolidatedList = consolidatedList;

        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView txtTitle, txtBody, txtDate;
            private ImageView acceptIv;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtBody = itemView.findViewById(R.id.txtBody);
                txtDate = itemView.findViewById(R.id.txtDate);
                acceptIv = itemView.findViewById(R.id.acceptIv);

            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            RecyclerView.ViewHolder viewHolder = null;

            // 0 is a date header, 1 is a leave entry
            switch (viewType) {
                case 0:
                    View headerView = inflater.inflate(R.layout.list_header_date, parent, false);

                    viewHolder = new HeaderViewHolder(headerView);

                    break;

                case 1:

                    View rowView = inflater.inflate(R.layout.item_leave_applications, parent, false);

                    viewHolder = new ViewHolder(rowView);

                    break;

            }

            return viewHolder;

        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView date;

            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);

                date = itemView.findViewById(R.id.headerDate);

            }

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // The casts rely on each ListItem's getType matching its class: 0 for a DataItem and 1
            // for a GeneralItemLeave.
            switch (holder.getItemViewType()) {
                case 0:
                    DataItem dateItem = (DataItem) consolidatedList.get(position);
                    HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

                    // The header text is checked against the device clock: today's date shows
                    // "Today", the day before shows "Yesterday", and any other date is formatted
                    // by Dates.getDate.
                    if (DateUtils.isToday(Dates.getStringToDateYMD(dateItem.getDate()).getTime())) {
                        viewHolder.date.setText("Today");
                    } else if (Dates.isYesterday(Dates.getStringToDateYMD(dateItem.getDate()))) {
                        viewHolder.date.setText("Yesterday");
                    } else {
                        viewHolder.date.setText(Dates.getDate(dateItem.getDate()));
                    }

                    break;

                case 1:
                    GeneralItemLeave generalItem = (GeneralItemLeave) consolidatedList.get(position);
                    ViewHolder vh = (ViewHolder) holder;
                    vh.txtTitle.setText(generalItem.getLeave().getTitle());
                    vh.txtBody.setText(generalItem.getLeave().getDescription());

                    //Format date
                    vh.txtDate.setText(Dates.get_MMM_DD_YYYY(generalItem.getLeave().getDate()));
                    // Status 0 shows the rejected icon and 1 the accepted icon. Status 2 hides the
                    // icon but keeps its space. Any other value leaves the icon as the recycled
                    // holder last had it.
                    if (generalItem.getLeave().getStatus() == 0) {
                        vh.acceptIv.setVisibility(View.VISIBLE);
                        vh.acceptIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rejected));
                    } else if (generalItem.getLeave().getStatus() == 1) {
                        vh.acceptIv.setVisibility(View.VISIBLE);
                        vh.acceptIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_accept));
                    } else if (generalItem.getLeave().getStatus() == 2) {
                        vh.acceptIv.setVisibility(View.INVISIBLE);
                    }

                    // A new listener is set on each bind, so it captures the leave at this
                    // position. It shows the leave's title, date and description in a
                    // NotificationDialog, with an empty type.
                    holder.itemView.setOnClickListener(v -> {
                        NotificationDialog notificationDialog = new NotificationDialog();

                        Bundle bundle = new Bundle();
                        bundle.putString("title", generalItem.getLeave().getTitle());
                        bundle.putString("type", "");
                        bundle.putString("date", generalItem.getLeave().getDate());
                        bundle.putString("message", generalItem.getLeave().getDescription());

                        notificationDialog.setArguments(bundle);

                        notificationDialog.show(Objects.requireNonNull(getFragmentManager()), "NotificationDialog");

                    });

                    break;

            }
        }

        @Override
        public int getItemViewType(int position) {
            return consolidatedList.get(position).getType();
        }

        @Override
        public int getItemCount() {
            // Returns 0 when no list has been given.
            return consolidatedList != null ? consolidatedList.size() : 0;
        }

        /**
         * Only the appended range is announced, so existing rows are not bound again. For example,
         * 5 rows plus 3 new items report an insert at index 5 with a count of 3.
         */
        public void addAll(List<ListItem> newItems) {
            int initialSize = consolidatedList.size();
            consolidatedList.addAll(newItems);
            notifyItemRangeInserted(initialSize, newItems.size());
        }

    }

}
