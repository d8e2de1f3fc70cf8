/*
 * Shows a school calendar screen: a month calendar whose days get colored dots for holiday, sports
 * and program entries and red text on Saturdays, above a list of the month's entries where tapping
 * a row opens a details dialog. populateData loads the current month through HolidayEventManager
 * and registers a month-change listener that reloads the month being shown. Each successful load
 * fills the list shared with AcademicCalenderAdapter. It then expands each entry's from–to range
 * into single days with getDates, sorts those days into dot buckets on a background CalendarUpdate
 * task, and adds dot decorators and WeekendDecorator instances to the calendar view. A month
 * change first removes every decorator, so the previous month's marks are dropped before the new
 * ones are added.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valmetec.tukiparent.Dialogs.CalendarDetailsDialog;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.TukiParentApplication;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Dates;
import com.valmetec.tukiparent.common.Utils.OnCalendarUpdate;
import com.valmetec.tukiparent.common.Utils.ThreeDotSpanDecorator;
import com.valmetec.tukiparent.common.Utils.TwoDotSpanDecorator;
import com.valmetec.tukiparent.services.managers.HolidayEventManager;
import com.valmetec.tukiparent.services.models.EventCombined;
import com.valmetec.tukiparent.services.models.HolidayEventModel;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * The view and context fields are filled by initUi, so populateData and the network callbacks that
 * use them depend on initUi having run first.
 */
public class AcademicCalenderInfoFragment extends BaseFragment implements OnCalendarUpdate {
    private MaterialCalendarView materialCalendarView;
    private RecyclerView recyclerView;
    /**
     * This one instance is handed to AcademicCalenderAdapter, so loads must change its contents in
     * place for the adapter to see them.
     */
    private List<HolidayEventModel.VIEW.DateItem> list = new ArrayList<>();
    private AcademicCalenderAdapter adapter;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Holds "yyyy-MM-dd" strings for the shown month's Saturdays, as produced by
     * getWeekEndsOfMonth; populateData appends to it and a month change replaces it.
     */
    private List<String> weekendDateList = new ArrayList<>();
    private LinearLayout linearLayout;

    @Override
    public void initUi(View view) {
        context = view.getContext();
        materialCalendarView = view.findViewById(R.id.calendarView);
        recyclerView = view.findViewById(R.id.academicRv);
        progressBar = view.findViewById(R.id.progressBar);
        linearLayout = view.findViewById(R.id.calendarEventLL);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_academic_calenderinfo;
    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName(TukiParentApplication.getInstance().getString(R.string.calendar));
        // Uses today in the device's default locale and time zone to pick which month loads first.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Swaps the last two characters (the day) for "01", so a today string ending in 17 becomes
        // the same year and month ending in 01, the form the holiday request takes.
        String monthStart = today.substring(0, today.length() - 2) + "01";
        // The code reads index 1 of this array as the month and index 2 as the year;
        // getWeekEndsOfMonth expects that month counted from 1.
        String[] dateSplit1 = Dates.getDayMonthYearArray(Dates.getStringToDateYMD(monthStart));
        int month = Integer.parseInt(dateSplit1[1]);
        int year = Integer.parseInt(dateSplit1[2]);
        weekendDateList.addAll(getWeekEndsOfMonth(month, year));
        // The stored app key is sent as a bearer token; the month-change listener reads it again
        // on each change.
        String access_token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        getEventData(access_token, monthStart, weekendDateList);
        // Runs each time the user pages the calendar to another month.
        materialCalendarView.setOnMonthChangedListener((widget, date) -> {
            String shownMonth = String.valueOf(widget.getCurrentDate().getMonth());
            String shownYear = String.valueOf(widget.getCurrentDate().getYear());
            getWeekEndsOfMonth(Integer.parseInt(shownMonth), Integer.parseInt(shownYear));
            // Adds one to the widget's month, treating it as counted from 0, and fixes the day to
            // 01; the month is not zero-padded, so a widget month of 2 in year Y gives "Y-3-01".
            String currentMonth = widget.getCurrentDate().getYear() + "-" + (widget.getCurrentDate().getMonth() + 1) + "-01";
            getEventDataOnMonthChange("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"), currentMonth);
        });
    }

    @Override
    public void setListeners() {

    }

    /**
     * Handles the first load: it builds the list's adapter and draws the first month's dots and
     * weekends. Later months go through getEventDataOnMonthChange instead.
     */
    private void getEventData(String access_token, String monthStart, final List<String> weekendDateList) {
        HolidayEventManager.Instance().getHolidayEvent(access_token, monthStart, context, progressBar, new RestCallback.CommonInfoDelegate<HolidayEventModel>() {
            @Override
            public void CallDidSuccess(HolidayEventModel holidayEventModel) {
                if (holidayEventModel.isFLAG()) {
                    // Vertical scrolling is turned off, so the RecyclerView never scrolls its rows
                    // on its own.
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    };
                    // With no date list, no adapter or layout manager is set, and no dots or
                    // weekends are drawn for this load.
                    if (holidayEventModel.getVIEW().getDate() != null) {
                        // Sorts the model's own list in place by parsed from date, so both the
                        // shared list and CalendarUpdate receive entries in that order.
                        Collections.sort(holidayEventModel.getVIEW().getDate(), (o1, o2) -> Dates.getStringToDateYMD(o1.getFrom()).compareTo(Dates.getStringToDateYMD(o2.getFrom())));
                        // Appends rather than replaces, because this is the first fill of the
                        // shared list.
                        list.addAll(holidayEventModel.getVIEW().getDate());
                        if (!list.isEmpty())
                            recyclerView.setVisibility(View.VISIBLE);
                        else
                            recyclerView.setVisibility(View.GONE);
                        adapter = new AcademicCalenderAdapter(list, context);
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setAdapter(adapter);
                        // Bucketing runs on a background thread, and its dots are added later in
                        // onPostExecute, usually after the weekend decorators on the next line.
                        new CalendarUpdate(materialCalendarView, context).execute(holidayEventModel.getVIEW().getDate());
                        weekendHighlighter(weekendDateList);
                    }
                } else {
                    // A false flag only logs the server message; the list and calendar are left as
                    // they were.
                    Log.d("Data is null ", holidayEventModel.getMESSAGE());
                }
            }

            @Override
            public void CallFailedWithError(String error) {
                // A failed request shows the error as a toast and changes nothing else.
                showToast(context, "", error);
            }
        });

    }

    /**
     * Turns date entries into per-day dot decorators off the main thread. The view and context are
     * held weakly, so a pending task does not keep a closed screen alive. doInBackground returns
     * null and passes its results through the bucket fields instead; AsyncTask makes fields
     * written there visible in onPostExecute.
     */
    public static class CalendarUpdate extends AsyncTask<List<HolidayEventModel.VIEW.DateItem>, Void, List<HolidayEventModel.VIEW.DateItem>> {
        WeakReference<MaterialCalendarView> weakReference;
        WeakReference<Context> weakReferenceContext;
        /**
         * The seven bucket lists are disjoint: each day lands in at most one, picked by the
         * else-if chain in doInBackground.
         */
        List<CalendarDay> threeDot = new ArrayList<>();
        List<CalendarDay> twoDotFirst = new ArrayList<>();
        List<CalendarDay> twoDotSecond = new ArrayList<>();
        List<CalendarDay> twoDotThird = new ArrayList<>();
        List<CalendarDay> holiday = new ArrayList<>();
        List<CalendarDay> function = new ArrayList<>();
        List<CalendarDay> event = new ArrayList<>();

        public CalendarUpdate(MaterialCalendarView view, Context context) {
            weakReference = new WeakReference<>(view);
            weakReferenceContext = new WeakReference<>(context);
        }

        @SafeVarargs
        @Override
        protected final List<HolidayEventModel.VIEW.DateItem> doInBackground(List<HolidayEventModel.VIEW.DateItem>... lists) {
            List<CalendarDay> dayListHoliday = new ArrayList<>();
            List<CalendarDay> dayListSports = new ArrayList<>();
            List<CalendarDay> dayListProgram = new ArrayList<>();
            List<CalendarDay> dayListAll = new ArrayList<>();

            for (HolidayEventModel.VIEW.DateItem dateItem : lists[0]) {
                List<Date> itemDates = getDates(dateItem.getFrom(), dateItem.getTo());
                for (Date date : itemDates) {
                    String[] dateSplit = Dates.getDayMonthYearArray(date);
                    // The month is lowered by one, consistent with the month-change listener
                    // adding one to the widget's month.
                    CalendarDay day = CalendarDay.from(Integer.parseInt(dateSplit[2]), Integer.parseInt(dateSplit[1]) - 1, Integer.parseInt(dateSplit[0]));
                    // Types are matched case-insensitively. A day whose only entries have some
                    // other type still enters dayListAll, but all three of its flags stay false
                    // and it joins no bucket.
                    if (dateItem.getType().equalsIgnoreCase("holiday")) {
                        dayListHoliday.add(day);
                    }
                    if (dateItem.getType().equalsIgnoreCase("sports")) {
                        dayListSports.add(day);
                    }
                    if (dateItem.getType().equalsIgnoreCase("program")) {
                        dayListProgram.add(day);
                    }
                    dayListAll.add(day);
                }
            }
            //removing duplicate entry if any
            Set<CalendarDay> calendarDaySet = new HashSet<>(dayListAll);
            // A day covered by several entries appears once after this; order is lost, which does
            // not matter because decorators look days up by set membership.
            dayListAll.clear();
            dayListAll.addAll(calendarDaySet);
            List<EventCombined> eventCombinedList = new ArrayList<>();
            for (CalendarDay day : dayListAll) {
                boolean isHoliday = dayListHoliday.contains(day);
                boolean isSports = dayListSports.contains(day);
                boolean isProgram = dayListProgram.contains(day);
                // Flag order is holiday, sports, program, and the bucketing below indexes it that
                // way.
                eventCombinedList.add(new EventCombined(day, new boolean[]{isHoliday, isSports, isProgram}));
            }
            for (EventCombined combined : eventCombinedList) {
                boolean[] arr = combined.getType();
                // Example: a holiday spanning days 3 to 5 plus a sports item on day 5 puts days 3
                // and 4 in holiday and day 5 in twoDotFirst.
                if (arr[0] && arr[1] && arr[2]) {
                    threeDot.add(combined.getDay());
                } else if (arr[0] && arr[1]) {
                    twoDotFirst.add(combined.getDay());
                } else if (arr[0] && arr[2]) {
                    twoDotSecond.add(combined.getDay());
                } else if (arr[1] && arr[2]) {
                    twoDotThird.add(combined.getDay());
                } else if (arr[0]) {
                    holiday.add(combined.getDay());
                } else if (arr[1]) {
                    function.add(combined.getDay());
                } else if (arr[2]) {
                    event.add(combined.getDay());
                }
            }
            // The return value is unused; onPostExecute reads the bucket fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(List<HolidayEventModel.VIEW.DateItem> dateItems) {
            super.onPostExecute(dateItems);
            MaterialCalendarView materialCalendarView = weakReference.get();
            Context context = weakReferenceContext.get();
            // Both are gone once the screen has been left and collected; nothing is drawn then.
            if (materialCalendarView == null || context == null) {
                return;
            }
            // One decorator is added per non-empty bucket, and the color array order sets the
            // order of that bucket's dots.
            if (!threeDot.isEmpty()) {
                int[] color = {ContextCompat.getColor(context, R.color.sports), ContextCompat.getColor(context, R.color.holiday), ContextCompat.getColor(context, R.color.program)};
                materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDot, color));
            }
            if (!twoDotFirst.isEmpty()) {
                int[] color = {ContextCompat.getColor(context, R.color.function), ContextCompat.getColor(context, R.color.holiday)};
                materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotFirst, color));
            }
            if (!twoDotSecond.isEmpty()) {
                int[] color = {ContextCompat.getColor(context, R.color.holiday), ContextCompat.getColor(context, R.color.program)};
                materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotSecond, color));
            }
            if (!twoDotThird.isEmpty()) {
                int[] color = {ContextCompat.getColor(context, R.color.sports), ContextCompat.getColor(context, R.color.program)};
                materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotThird, color));
            }
            // The single-type buckets take their own colors: function holds sports-only days and
            // event holds program-only days.
            if (!holiday.isEmpty()) {
                materialCalendarView.addDecorator(new Decorator(holiday, ContextCompat.getColor(context, R.color.holiday)));
            }
            if (!function.isEmpty()) {
                materialCalendarView.addDecorator(new Decorator(function, ContextCompat.getColor(context, R.color.function)));
            }
            if (!event.isEmpty()) {
                materialCalendarView.addDecorator(new Decorator(event, ContextCompat.getColor(context, R.color.event)));
            }

        }
    }

    /**
     * Runs the same expand, deduplicate and bucket steps as CalendarUpdate, but synchronously on
     * the calling thread. It uses type codes "0", "1" and "2" and different color orders, and adds
     * to the fragment's calendar view using the context from initUi.
     */
    public void getDayHighliter(List<HolidayEventModel.VIEW.DateItem> dateList, List<String> weekendDateList1) {
        List<CalendarDay> calendarDayHoliday = new ArrayList<>();
        List<CalendarDay> calendarDayFunction = new ArrayList<>();
        List<CalendarDay> calendarDayEvent = new ArrayList<>();
        List<CalendarDay> calendarDayAll = new ArrayList<>();

        for (HolidayEventModel.VIEW.DateItem dateItem : dateList) {
            List<Date> itemDates = getDates(dateItem.getFrom(), dateItem.getTo());
            for (Date date : itemDates) {
                String[] dateSplit = Dates.getDayMonthYearArray(date);
                CalendarDay day = CalendarDay.from(Integer.parseInt(dateSplit[2]), Integer.parseInt(dateSplit[1]), Integer.parseInt(dateSplit[0]));
                if (dateItem.getType().equalsIgnoreCase("0")) {
                    calendarDayHoliday.add(day);
                }
                if (dateItem.getType().equalsIgnoreCase("1")) {
                    calendarDayFunction.add(day);
                }
                if (dateItem.getType().equalsIgnoreCase("2")) {
                    calendarDayEvent.add(day);
                }
                calendarDayAll.add(day);
            }
        }
        //removing duplicate entry if any
        Set<CalendarDay> calendarDaySet = new HashSet<>(calendarDayAll);
        calendarDayAll.clear();
        calendarDayAll.addAll(calendarDaySet);
        List<EventCombined> eventCombinedList = new ArrayList<>();
        for (CalendarDay day : calendarDayAll) {
            boolean isHoliday = calendarDayHoliday.contains(day);
            boolean isFunction = calendarDayFunction.contains(day);
            boolean isEvent = calendarDayEvent.contains(day);
            eventCombinedList.add(new EventCombined(day, new boolean[]{isHoliday, isFunction, isEvent}));
        }

        // Bucket selection matches CalendarUpdate: all three types, then each pair, then each
        // single type; a day with no flag joins nothing.
        List<CalendarDay> threeDot = new ArrayList<>();
        List<CalendarDay> twoDotFirst = new ArrayList<>();
        List<CalendarDay> twoDotSecond = new ArrayList<>();
        List<CalendarDay> twoDotThird = new ArrayList<>();
        List<CalendarDay> holiday = new ArrayList<>();
        List<CalendarDay> function = new ArrayList<>();
        List<CalendarDay> event = new ArrayList<>();

        for (EventCombined combined : eventCombinedList) {
            boolean[] arr = combined.getType();
            if (arr[0] && arr[1] && arr[2]) {
                threeDot.add(combined.getDay());
            } else if (arr[0] && arr[1]) {
                twoDotFirst.add(combined.getDay());
            } else if (arr[0] && arr[2]) {
                twoDotSecond.add(combined.getDay());
            } else if (arr[1] && arr[2]) {
                twoDotThird.add(combined.getDay());
            } else if (arr[0]) {
                holiday.add(combined.getDay());
            } else if (arr[1]) {
                function.add(combined.getDay());
            } else if (arr[2]) {
                event.add(combined.getDay());
            }
        }

        // Three-dot colors are event, function, holiday, in that order.
        if (!threeDot.isEmpty()) {
            int[] color = {ContextCompat.getColor(context, R.color.event), ContextCompat.getColor(context, R.color.function), ContextCompat.getColor(context, R.color.holiday)};
            materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDot, color));
        }
        if (!twoDotFirst.isEmpty()) {
            int[] color = {ContextCompat.getColor(context, R.color.function), ContextCompat.getColor(context, R.color.holiday)};
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotFirst, color));
        }
        if (!twoDotSecond.isEmpty()) {
            int[] color = {ContextCompat.getColor(context, R.color.event), ContextCompat.getColor(context, R.color.holiday)};
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotSecond, color));
        }
        if (!twoDotThird.isEmpty()) {
            int[] color = {ContextCompat.getColor(context, R.color.event), ContextCompat.getColor(context, R.color.function)};
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotThird, color));
        }
        if (!holiday.isEmpty()) {
            materialCalendarView.addDecorator(new Decorator(holiday, ContextCompat.getColor(context, R.color.holiday)));
        }
        if (!function.isEmpty()) {
            materialCalendarView.addDecorator(new Decorator(function, ContextCompat.getColor(context, R.color.function)));
        }
        if (!event.isEmpty()) {
            materialCalendarView.addDecorator(new Decorator(event, ContextCompat.getColor(context, R.color.event)));
        }

    }

    /**
     * Adds a separate WeekendDecorator for each date string, each holding a one-day set that
     * colors that day's number red. Strings must be in the "yyyy-MM-dd" form that
     * getWeekEndsOfMonth produces.
     */
    private void weekendHighlighter(List<String> weekendDateList) {
        for (String s : weekendDateList) {
            String[] dateSplit = Dates.getDayMonthYearArray(Dates.getStringToDateYMD(s));
            // The month is lowered by one here too, matching the day objects built in
            // CalendarUpdate.
            CalendarDay d = CalendarDay.from(Integer.parseInt(dateSplit[2]), Integer.parseInt(dateSplit[1]) - 1, Integer.parseInt(dateSplit[0]));
            HashSet<CalendarDay> calendarDayHashSet = new HashSet<>();
            calendarDayHashSet.add(d);
            WeekendDecorator weekendDecorator = new WeekendDecorator(context, Color.RED, calendarDayHashSet);
            materialCalendarView.addDecorator(weekendDecorator);
        }
    }

    /**
     * Reloads entries for a month reached by paging. On success it resets decorators, refills the
     * shared list and redraws dots and Saturdays for that month.
     */
    private void getEventDataOnMonthChange(String access_token, String monthStart) {
        HolidayEventManager.Instance().getHolidayEvent(access_token, monthStart, context, progressBar, new RestCallback.CommonInfoDelegate<HolidayEventModel>() {
            @Override
            public void CallDidSuccess(HolidayEventModel holidayEventModel) {
                if (holidayEventModel.isFLAG()) {
                    // Removes every decorator, weekends included, so the earlier month's marks
                    // vanish; invalidateDecorators makes the widget redraw without them.
                    materialCalendarView.removeDecorators();
                    materialCalendarView.invalidateDecorators();
                    // The list is cleared and refilled, not replaced, because the adapter holds
                    // this same instance. notifyDataSetChanged below only shows the new rows while
                    // both share it. When the first load in getEventData made no adapter (it
                    // failed, had no dates or has not answered), one is made here. A month with
                    // no date list shows no items.
                    list.clear();
                    if (holidayEventModel.getVIEW().getDate() != null) {
                        list.addAll(holidayEventModel.getVIEW().getDate());
                    }
                    if (!list.isEmpty())
                        recyclerView.setVisibility(View.VISIBLE);
                    else
                        recyclerView.setVisibility(View.GONE);
                    // The shared list itself is sorted by from date before notifyDataSetChanged,
                    // so rows appear in date order.
                    Collections.sort(list, (o1, o2) -> Dates.getStringToDateYMD(o1.getFrom()).compareTo(Dates.getStringToDateYMD(o2.getFrom())));
                    // A layout manager made here keeps default vertical scrolling, unlike the one
                    // built on the first load.
                    if (adapter == null) {
                        adapter = new AcademicCalenderAdapter(list, context);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    // Empties the old instance before the field is pointed at the new month's
                    // Saturdays on the following lines.
                    weekendDateList.clear();
                    String[] dateSplit1 = Dates.getDayMonthYearArray(Dates.getStringToDateYMD(monthStart));
                    int month = Integer.parseInt(dateSplit1[1]);
                    int year = Integer.parseInt(dateSplit1[2]);
                    weekendDateList = getWeekEndsOfMonth(month, year);
                    // With no date list no dots are drawn, but the Saturdays below are still
                    // highlighted.
                    if (holidayEventModel.getVIEW().getDate() != null) {
                        new CalendarUpdate(materialCalendarView, context).execute(holidayEventModel.getVIEW().getDate());
                    }
                    weekendHighlighter(weekendDateList);
                } else {
                    // On a false flag, or on failure below, nothing is removed, so the calendar
                    // and list keep the previously loaded month.
                    Log.d("Data is null ", holidayEventModel.getMESSAGE());
                }
            }

            @Override
            public void CallFailedWithError(String error) {
                showToast(context, "", error);
            }
        });
    }

    /**
     * Returns, as "yyyy-MM-dd" strings, every Saturday of a month counted from 1. For example, a
     * 31-day month starting on a Saturday gives five dates: days 1, 8, 15, 22 and 29.
     */
    private List<String> getWeekEndsOfMonth(int month, int year) {
        List<Date> dates = new ArrayList<>();
        List<String> dateList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // passing month-1 because 0-->jan  ,1-->feb... 11-->dec
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);
        // All three fields are set before the first get, so the lenient calendar resolves them
        // together as day 1 of the target month; today's day of month cannot push the result into
        // a later month.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int actmonth = cal.get(Calendar.MONTH);
        // Steps one day at a time and stops once the month changes, so every day of the month is
        // checked exactly once.
        do {
            int day = cal.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SATURDAY) {
                dates.add(cal.getTime());
            }
            cal.add(Calendar.DATE, 1);
        } while (cal.get(Calendar.MONTH) == actmonth);
        // Formats in the default locale and drops the time of day that came with the Calendar
        // instance; each date is also printed to standard output.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        for (Date date : dates) {
            System.out.println(sdf1.format(date));
            dateList.add(sdf1.format(date));
        }
        return dateList;
    }

    /**
     * Opens CalendarDetailsDialog with the whole entry plus its title, a "from - to" date string
     * and its description as remark.
     */
    private void openDialog(HolidayEventModel.VIEW.DateItem calendarObject) {
        String date = Dates.getDateStringDDMMM(calendarObject.getFrom()) + " - " + Dates.getDateStringDDMMM(calendarObject.getTo());
        Bundle bundle = new Bundle();
        CalendarDetailsDialog dialog = new CalendarDetailsDialog();
        bundle.putSerializable("calendarObject", calendarObject);
        bundle.putString("title", calendarObject.getTitle());
        bundle.putString("date", date);
        bundle.putString("remark", calendarObject.getDescription());
        dialog.setArguments(bundle);
        // getFragmentManager must be non-null, or requireNonNull throws; otherwise the dialog
        // opens under the tag "CalendarDetailsDialog".
        dialog.show(Objects.requireNonNull(getFragmentManager()), "CalendarDetailsDialog");
    }

    /**
     * Returns each day from the first date to the second, both inclusive, each as a Date; for
     * example, from ...-03 to ...-05 gives three dates. Both strings must be "yyyy-MM-dd".
     */
    public static List<Date> getDates(String dateString1, String dateString2) {
        ArrayList<Date> dates = new ArrayList<>();
        Date date1 = null;
        Date date2 = null;
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date1 = df1.parse(dateString1);
            date2 = df1.parse(dateString2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(Objects.requireNonNull(date1));
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(Objects.requireNonNull(date2));
        // If the start is after the end, the loop never runs and the list is empty.
        while (!cal1.after(cal2)) {
            dates.add(cal1.getTime());
            cal1.add(Calendar.DATE, 1);
        }
        return dates;
    }

    @Override
    public void updateCalendar() {
    }

    /**
     * An inner class, so rows can call the fragment's openDialog. It shows the list instance it
     * was given, which is the fragment's shared list.
     */
    public class AcademicCalenderAdapter extends RecyclerView.Adapter<AcademicCalenderAdapter.ViewHolder> {
        private List<HolidayEventModel.VIEW.DateItem> list;
        private Context context;

        public AcademicCalenderAdapter(List<HolidayEventModel.VIEW.DateItem> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_academic_calender, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(list.get(position));
            // Tapping a row opens the details dialog for the entry at that row's position.
            holder.itemView.setOnClickListener(v -> openDialog(list.get(position)));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView date;
            private TextView desc;
            private ImageView img;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                date = itemView.findViewById(R.id.txtDate);
                desc = itemView.findViewById(R.id.txtReason);
                img = itemView.findViewById(R.id.leftImg);
            }

            public void bind(HolidayEventModel.VIEW.DateItem model) {
                String dateRange = Dates.getDateStringDDMMM(model.getFrom()) + " - " + Dates.getDateStringDDMMM(model.getTo());
                // Matching here is case-sensitive, unlike in CalendarUpdate. Any other type shows
                // no image in the row.
                switch (model.getType()) {
                    case "sports":
                        Glide.with(context).load(R.drawable.function_line).into(img);
                        break;
                    case "holiday":
                        Glide.with(context).load(R.drawable.holiday_line).into(img);
                        break;
                    case "program":
                        Glide.with(context).load(R.drawable.event_line).into(img);
                        break;
                    default:
                        // Rows are recycled, so clearing removes an image left from a previous
                        // entry of another type.
                        Glide.with(context).clear(img);
                        break;
                }
                date.setText(dateRange);
                desc.setText(model.getTitle());
            }
        }
    }

    /**
     * Marks each day in its set with a single dot of one color. The days are copied into a HashSet
     * so shouldDecorate is a constant-time lookup.
     */
    public static class Decorator implements DayViewDecorator {
        private HashSet<CalendarDay> calendarDays;
        private int color;

        public Decorator(Collection<CalendarDay> calendarDays, int color) {
            this.calendarDays = new HashSet<>(calendarDays);
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return calendarDays.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // The 5 is the DotSpan radius.
            view.addSpan(new DotSpan(5, color));
        }
    }

    /**
     * Colors the day number of each matching day, using the color it is given; weekendHighlighter
     * passes red.
     */
    public static class WeekendDecorator implements DayViewDecorator {
        private final int color;
        private final HashSet<CalendarDay> dates;
        private int drawable = R.drawable.white_circle;
        private Context context;

        public WeekendDecorator(Context context, int color, Collection<CalendarDay> dates) {
            this.context = context;
            this.color = color;
            this.dates = new HashSet<>(dates);

        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Only the text color changes; the day keeps its normal background.
            view.addSpan(new ForegroundColorSpan(color));
        }
    }
}
