/*
 * Shows the user's notifications as a list grouped under day headers, newest day first, and loads
 * more pages as the list is scrolled. populateData calls getNotifications with a bearer token read
 * from shared preferences. Its success handler sorts the page by day, splits each item's date
 * string into a day part and a time part, and groups the items by day. It then builds header and
 * notification rows for a new NotificationAdapter and attaches an endless scroll listener that
 * calls loadNextPageData while loadMoreUrl is non-empty. Each later page goes through the same
 * steps and is appended to the adapter, and tapping a row opens NotificationDialog.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.valmetec.tukiparent.common.Utils.GeneralItem;
import com.valmetec.tukiparent.common.Utils.ListItem;
import com.valmetec.tukiparent.services.managers.NotificationManager;
import com.valmetec.tukiparent.services.models.NotificationModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class NotificationsFragment extends BaseFragment {

    private Context context;
    /**
     * Holds the first-page response only; later pages are read from their own response object and
     * never stored here.
     */
    private NotificationModel notificationModel;
    private ProgressBar progressBar, notiProgress;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerViewNotification;
    private NotificationAdapter notificationAdapter;
    private TextView dateTv;
    private ImageView sortImg;
    /**
     * Scratch list that loadNextPageData reuses for one page's rows. It is cleared before each
     * page, and addAll copies its elements into the adapter's own list, so clearing it never
     * removes rows already shown.
     */
    private List<ListItem> consolidatedList = new ArrayList<>();
    /**
     * Next-page link from the most recent non-empty response. It starts empty, and while it is
     * empty the scroll listener requests nothing.
     */
    private String loadMoreUrl = "";

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_notifications;
    }

    @Override
    public void initUi(View v) {
        context = v.getContext();
        progressBar = v.findViewById(R.id.progressBar);
        notiProgress = v.findViewById(R.id.notiProgress);
        recyclerViewNotification = v.findViewById(R.id.recyclerViewNotification);
        dateTv = v.findViewById(R.id.date);

    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Notifications");

        // The stored value under CURRENT_USER_APP_KEY is sent with a Bearer prefix;
        // loadNextPageData builds the token the same way.
        getNotifications("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"));

    }

    @Override
    public void setListeners() {

    }

    private void getNotifications(String sessionToken) {
        // An empty page URL asks for the first page; loadNextPageData passes the stored next-page
        // link instead.
        NotificationManager.Instance().getNotification(sessionToken, "", context, progressBar, new RestCallback.CommonInfoDelegate<NotificationModel>() {
            @Override
            public void CallDidSuccess(NotificationModel response) {
                notificationModel = response;
                progressBar.setVisibility(View.GONE);

                // An empty first page leaves the list with no adapter and no scroll listener, so
                // no further pages are ever requested.
                if (!notificationModel.getVIEW().getData().isEmpty()) {
                    loadMoreUrl = notificationModel.getVIEW().getNextPageUrl();

                    // Sorts ascending by day only. formateDate reads just the leading yyyy-MM-dd
                    // part, so items on the same day compare equal, and because Collections.sort
                    // is stable they keep the order the server sent them in.
                    Collections.sort(notificationModel.getVIEW().getData(), new Comparator<NotificationModel.VIEW.Datum>() {
                        @Override
                        public int compare(NotificationModel.VIEW.Datum first, NotificationModel.VIEW.Datum second) {
                            return formateDate(first.getDate()).compareTo(formateDate(second.getDate()));
                        }
                    });


                    List<NotificationModel.VIEW.Datum> orderData = new ArrayList<>();

                    for (NotificationModel.VIEW.Datum item :
                            notificationModel.getVIEW().getData()) {

                        String fullDate = item.getDate();
                        // Overwrites the item's date with everything before the first space, while
                        // fullDate keeps the original for the time split below. That day string
                        // becomes the grouping key and is also what the dialog later shows as the
                        // date.
                        item.setDate(fullDate.substring(0, fullDate.indexOf(" ") >= 0 ? fullDate.indexOf(" ") : fullDate.length() - 1));

                        // The limit of 2 splits only on the first whitespace, so a time part that
                        // itself contains spaces stays whole in parts[1].
                        String[] parts = fullDate.split("\\s", 2);
                        item.setTime(parts[1]);

                        orderData.add(item);
                    }

                    // Because the list is sorted ascending, the map's insertion-ordered keys run
                    // from the oldest day to the newest.
                    LinkedHashMap<String, Set<NotificationModel.VIEW.Datum>> groupedByDay = groupDataIntoHashMap(orderData);

                    List<String> keys = new ArrayList<>(groupedByDay.keySet());
                    // Reversed so the newest day is shown first; items inside a day are not
                    // reversed and keep their sorted order.
                    Collections.reverse(keys);


                    // Each day contributes one DataItem header row followed by one GeneralItem per
                    // notification. onBindViewHolder relies on this pairing when it casts rows by
                    // view type.
                    List<ListItem> rows = new ArrayList<>();
                    for (String key : keys) {
                        DataItem d = new DataItem();
                        d.setDate(key);
                        rows.add(d);
                        for (NotificationModel.VIEW.Datum notification :
                                Objects.requireNonNull(groupedByDay.get(key))) {
                            GeneralItem g = new GeneralItem();
                            g.setNotification(notification);
                            g.getNotification().setHeaderDate(key);
                            rows.add(g);
                        }
                    }

                    linearLayoutManager = new LinearLayoutManager(context);
                    recyclerViewNotification.setLayoutManager(linearLayoutManager);
                    notificationAdapter = new NotificationAdapter(rows, new NotificationAdapter.OnClickListener() {
                        @Override
                        public void OnNotificationClickListener(NotificationModel.VIEW.Datum notification) {
                            openNotificationDialog(notification);
                        }
                    });
                    recyclerViewNotification.setAdapter(notificationAdapter);
                    // This listener exists only after a non-empty first page. Each onLoadMore with
                    // a non-empty loadMoreUrl shows the progress bar and requests that link.
                    recyclerViewNotification.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                            // Triggered only when new data needs to be appended to the list
                            if (!loadMoreUrl.isEmpty()) {
                                progressBar.setVisibility(View.VISIBLE);

                                loadNextPageData(loadMoreUrl);
                            }
                        }
                    });

                }
            }

            @Override
            public void CallFailedWithError(String errorDescription) {
                // On failure the progress bar is hidden and the error text is shown as a toast;
                // the list and loadMoreUrl stay as they were.
                progressBar.setVisibility(View.GONE);
                showToast(context, "", errorDescription);
            }
        });
    }

    private void loadNextPageData(String pageUrl) {
        String sessionToken = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");

        NotificationManager.Instance().getNotification(sessionToken, pageUrl, context, progressBar, new RestCallback.CommonInfoDelegate<NotificationModel>() {
            @Override
            public void CallDidSuccess(NotificationModel response) {

                progressBar.setVisibility(View.GONE);
                // Both progress indicators are hidden on success, even when the page turns out to
                // be empty.
                notiProgress.setVisibility(View.GONE);

                // An empty page leaves loadMoreUrl and the adapter unchanged.
                if (!response.getVIEW().getData().isEmpty()) {
                    loadMoreUrl = response.getVIEW().getNextPageUrl();

                    Collections.sort(response.getVIEW().getData(), new Comparator<NotificationModel.VIEW.Datum>() {
                        @Override
                        public int compare(NotificationModel.VIEW.Datum first, NotificationModel.VIEW.Datum second) {
                            return formateDate(first.getDate()).compareTo(formateDate(second.getDate()));
                        }
                    });

                    List<NotificationModel.VIEW.Datum> orderData = new ArrayList<>();

                    for (NotificationModel.VIEW.Datum item :
                            response.getVIEW().getData()) {

                        String fullDate = item.getDate();
                        // Same day/time split as the first page: the date keeps the part before
                        // the first space, and the time gets the rest.
                        item.setDate(fullDate.substring(0, fullDate.indexOf(" ") >= 0 ? fullDate.indexOf(" ") : fullDate.length() - 1));

                        String[] parts = fullDate.split("\\s", 2);
                        item.setTime(parts[1]);

                        orderData.add(item);
                    }

                    // Grouping covers this page only, so a day that continues from the previous
                    // page gets its own header row again within this page's rows.
                    LinkedHashMap<String, Set<NotificationModel.VIEW.Datum>> groupedByDay = groupDataIntoHashMap(orderData);

                    List<String> keys = new ArrayList<>(groupedByDay.keySet());

                    Collections.reverse(keys);

                    // Holds only the items of this page; earlier pages are already in the adapter
                    consolidatedList.clear();
                    for (String key : keys) {
                        DataItem d = new DataItem();
                        d.setDate(key);
                        consolidatedList.add(d);
                        for (NotificationModel.VIEW.Datum notification :
                                Objects.requireNonNull(groupedByDay.get(key))) {
                            GeneralItem g = new GeneralItem();
                            g.setNotification(notification);
                            g.getNotification().setHeaderDate(key);
                            consolidatedList.add(g);
                        }
                    }

                    // Appends after the rows already shown; addAll reports only the new range to
                    // the RecyclerView.
                    notificationAdapter.addAll(consolidatedList);
                }

            }

            @Override
            public void CallFailedWithError(String errorDescription) {
                progressBar.setVisibility(View.GONE);
                notiProgress.setVisibility(View.GONE);
                showToast(context, "", errorDescription);
            }
        });
    }

    private void setTextViewAnimation() {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);

        anim.setStartOffset(1800);

        anim.setDuration(350);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                dateTv.setVisibility(View.GONE);
            }
        });

        dateTv.setAnimation(anim);
    }

    /**
     * Groups notifications by date string in first-seen order. The LinkedHashMap keeps days in the
     * order they first appear, and each LinkedHashSet keeps that day's items in list order.
     * Example: items dated A, A, B give keys A then B, with two items under A. Because each group
     * is a set, an item equal to one already in the group is not added again; equality is whatever
     * Datum defines.
     */
    private LinkedHashMap<String, Set<NotificationModel.VIEW.Datum>> groupDataIntoHashMap(List<NotificationModel.VIEW.Datum> notifications) {
        LinkedHashMap<String, Set<NotificationModel.VIEW.Datum>> groupedHashMap = new LinkedHashMap<>();

        for (NotificationModel.VIEW.Datum notification : notifications) {

            // String.valueOf turns a null date into the key "null" instead of throwing.
            String date = String.valueOf(notification.getDate());

            if (groupedHashMap.containsKey(date)) {
                // The key is already in the HashMap; add the pojo object
                // against the existing key.
                groupedHashMap.get(date).add(notification);
            } else {
                // The key is not there in the HashMap; create a new key-value pair
                Set<NotificationModel.VIEW.Datum> list = new LinkedHashSet<>();
                list.add(notification);
                groupedHashMap.put(date, list);
            }
        }

        return groupedHashMap;
    }

    private long[] getFormateDateInMili(NotificationModel.VIEW.Datum s, NotificationModel.VIEW.Datum s1) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-DD");
        Date strDate, currentD;
        try {
            strDate = sdf.parse(s.getDate());
            currentD = sdf.parse(s1.getDate());

            return new long[]{strDate.getTime(), currentD.getTime()};

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new long[]{0};
    }

    /**
     * Passes the item's fields to NotificationDialog as Bundle arguments under title, type, date
     * and message. By this point date holds only the day part, because the success handlers
     * overwrote it.
     */
    private void openNotificationDialog(NotificationModel.VIEW.Datum data) {
        NotificationDialog notificationDialog = new NotificationDialog();
        Bundle args = new Bundle();
        args.putString("title", data.getTitle());
        args.putString("type", data.getType());
        args.putString("date", data.getDate());
        args.putString("message", data.getMessage());
        notificationDialog.setArguments(args);
        // requireNonNull throws if the fragment has no fragment manager at the moment of the tap.
        notificationDialog.show(Objects.requireNonNull(getFragmentManager()), "NotificationDialog");
    }

    /**
     * Parses the leading yyyy-MM-dd part of a date string in the default time zone and ignores any
     * text after it. It returns null when the string does not start with a parsable date. Both
     * sort comparators use it to order items by day.
     */
    public Date formateDate(String date) {
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date parsedDate = null;
        try {
            parsedDate = inFormat.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate;
    }

    /**
     * Holds the header row's text view, which onBindViewHolder fills with Today, Yesterday or a
     * formatted day.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView date;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.headerDate);
        }
    }

    /**
     * Holds one notification row's views: title, message, type name, date text and an icon chosen
     * by type.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle, txtMessage, txtType, txtDate;
        private ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtMessage = view.findViewById(R.id.txtMessage);
            txtDate = view.findViewById(R.id.txtDate);
            txtType = view.findViewById(R.id.txtType);
            imageView = view.findViewById(R.id.calendarIv);
        }
    }

    /**
     * Adapter over a mixed list of header rows and notification rows. Each row's ListItem.getType
     * value selects both the layout inflated and the cast applied in onBindViewHolder.
     */
    private static class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The constructor keeps the caller's list itself rather than a copy, and addAll appends to
         * that same list.
         */
        private List<ListItem> consolidatedList;
        private OnClickListener onClickListener;
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;
        private OnLoadMoreListener onLoadMoreListener;
        private boolean loading;

        public NotificationAdapter(List<ListItem> inConsolidatedList, NotificationAdapter.OnClickListener inOnClickListener) {
            consolidatedList = inConsolidatedList;
            onClickListener = inOnClickListener;
        }

        @Override
        public int getItemViewType(int position) {
            // Only 0 and 1 are handled; any other value reaches the default branch in
            // onCreateViewHolder and no holder is created.
            return consolidatedList.get(position).getType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // 0: date header, 1: notification row
            switch (viewType) {
                case 0:
                    view = inflater.inflate(R.layout.list_header_date, parent, false);
                    viewHolder = new HeaderViewHolder(view);
                    break;

                case 1:
                    view = inflater.inflate(R.layout.item_notification, parent, false);
                    viewHolder = new MyViewHolder(view);
                    break;
                default:
                    break;

            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            switch (holder.getItemViewType()) {
                case 0:
                    DataItem header = (DataItem) consolidatedList.get(position);
                    HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

                    // The header string is parsed with Dates.getStringToDateYMD and checked
                    // against today first, then yesterday; any other day is formatted by
                    // Dates.getDate.
                    if (DateUtils.isToday(Dates.getStringToDateYMD(header.getDate()).getTime())) {
                        headerHolder.date.setText("Today");
                    } else if (Dates.isYesterday(Dates.getStringToDateYMD(header.getDate()))) {
                        headerHolder.date.setText("Yesterday");
                    } else {
                        headerHolder.date.setText(Dates.getDate(header.getDate()));
                    }
                    break;

                case 1:
                    GeneralItem listItem = (GeneralItem) consolidatedList.get(position);
                    MyViewHolder notificationHolder = (MyViewHolder) holder;

                    notificationHolder.txtTitle.setText(listItem.getNotification().getTitle());
                    notificationHolder.txtMessage.setText(listItem.getNotification().getMessage());
                    notificationHolder.txtType.setText(listItem.getNotification().getTypeName());
                    notificationHolder.txtDate.setText(listItem.getNotification().getDateText());
                    // The click listener is set on every bind, so a recycled view always opens the
                    // notification now at its position.
                    notificationHolder.itemView.setOnClickListener(v -> onClickListener.OnNotificationClickListener(listItem.getNotification()));
                    // Type "3" shows the bell icon and every other type shows the calendar icon.
                    // Both branches set the image, so a recycled row never keeps a stale icon.
                    if (listItem.getNotification().getType().equalsIgnoreCase("3")) {
                        notificationHolder.imageView.setImageResource(R.drawable.bell);
                    } else {
                        notificationHolder.imageView.setImageResource(R.drawable.calendar);
                    }
                    break;
                default:
                    break;

            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return consolidatedList != null ? consolidatedList.size() : 0;
        }

        public void addAll(List<ListItem> consolidatedList) {
            // The old size is read before appending, so the insert is reported from the first new
            // position. Example: with 10 rows shown and 4 added, positions 10 to 13 are announced
            // as inserted.
            int listSize = this.consolidatedList.size();
            this.consolidatedList.addAll(consolidatedList);
            notifyItemRangeInserted(listSize, consolidatedList.size());
        }

        public interface OnLoadMoreListener {
            void onLoadMore();
        }

        public interface OnClickListener {
            void OnNotificationClickListener(NotificationModel.VIEW.Datum notification);
        }
    }
}
