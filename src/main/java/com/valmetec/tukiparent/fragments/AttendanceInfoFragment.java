/*
 * Loads one month of attendance records and calendar events through AttendanceInfoManager and
 * shows them in three places: counts in three text views, a list of records followed by events,
 * and colored dots and red Saturdays on a MaterialCalendarView. populateData makes the first
 * request for the current month and registers a month-change listener that repeats the request for
 * the month being shown. Both success callbacks refill the same attendanceList and eventsList
 * objects that the two list adapters read, then rebuild the calendar decorators.
 * setAttendaceAndEventsInCalendar groups each day by its mix of attendance and event types and
 * gives that mix one two-, three- or four-dot decorator, or a single dot. initUi must run before
 * populateData, because populateData uses the views and context that initUi stores.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valmetec.tukiparent.Dialogs.AttendanceDetailsDialog;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.TukiParentApplication;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Dates;
import com.valmetec.tukiparent.common.Utils.FourDotSpanDecorator;
import com.valmetec.tukiparent.common.Utils.ThreeDotSpanDecorator;
import com.valmetec.tukiparent.common.Utils.TwoDotSpanDecorator;
import com.valmetec.tukiparent.services.managers.AttendanceInfoManager;
import com.valmetec.tukiparent.services.models.AttendanceModel;
import com.valmetec.tukiparent.services.models.EventCombined;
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
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Screen fragment built on BaseFragment's hooks: getLayoutRes supplies the layout, initUi binds
 * the views, populateData starts loading, and setListeners does nothing.
 */
public class AttendanceInfoFragment extends BaseFragment {

    /**
     * Taken from the root view in initUi. It is passed to both adapters and used for every color
     * lookup, so it is null until initUi has run.
     */
    private Context context;
    private TextView presenceTv, absenceTv, leaveTv;
    private MaterialCalendarView materialCalendarView;
    /**
     * Holds only the first successful response. Month-change responses update the views without
     * replacing it.
     */
    private AttendanceModel attendanceModel;
    /**
     * Holds the yyyy-MM-dd strings of the shown month's Saturdays. The first load appends to this
     * list. A month change clears it and then points the field at a new list.
     */
    private List<String> weekendDateList = new ArrayList<>();
    /**
     * LeaveAdapter keeps this same list object. Later loads must clear and refill it in place
     * rather than assign a new list, or the adapter would go on showing the old month.
     */
    private List<AttendanceModel.DataItem> attendanceList = new ArrayList<>();
    /**
     * EventAdapter reads this same object, so it follows the same refill-in-place rule as
     * attendanceList.
     */
    private List<AttendanceModel.EventsItem> eventsList = new ArrayList<>();
    /**
     * Shows both adapters through one ConcatAdapter, with attendance rows first and event rows
     * after them.
     */
    private RecyclerView leaveRv;
    private LeaveAdapter leaveAdapter;
    private EventAdapter eventAdapter;
    /**
     * Passed to AttendanceInfoManager with each request; this class never changes it directly.
     */
    private ProgressBar progressBar;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_attendenceinfo;
    }

    @Override
    public void initUi(View view) {
        // The context comes from the inflated view, so it exists before any request is made.
        context = view.getContext();
        materialCalendarView = view.findViewById(R.id.calendarView);
        presenceTv = view.findViewById(R.id.presenceTv);
        absenceTv = view.findViewById(R.id.absenceTv);
        leaveTv = view.findViewById(R.id.leaveTv);
        leaveRv = view.findViewById(R.id.leaveRv);
        progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Attendance");
        // Formats today as yyyy-MM-dd in the default locale, for example 2024-03-17.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // Replaces the two-digit day with 01 to get the first of the month, so 2024-03-17 becomes
        // 2024-03-01. Both the request and the Saturday lookup use this date.
        date = date.substring(0, date.length() - 2) + "01";
        // The code reads the returned array as day at index 0, month at index 1 and year at index
        // 2. So 2024-03-01 gives month 3 and year 2024.
        String[] dateSplit = Dates.getDayMonthYearArray(Dates.getStringToDateYMD(date));
        // Appends that month's Saturdays to the list; getAttendanceInfo paints them red once a
        // successful response arrives.
        weekendDateList.addAll(getWeekEndsOfMonth(Integer.parseInt(dateSplit[1]), Integer.parseInt(dateSplit[2])));
        // The list stays hidden until the first successful response sets it to VISIBLE or
        // INVISIBLE.
        leaveRv.setVisibility(View.GONE);
        // Reads the token from shared preferences under CURRENT_USER_APP_KEY and sends it as a
        // Bearer value. The same list object is passed, so the callback highlights exactly these
        // Saturdays.
        getAttendanceInfo("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"), date, weekendDateList);
        // Runs when the user pages the calendar. Each change sends a new request instead of
        // reusing the first response.
        materialCalendarView.setOnMonthChangedListener((materialCalendarView, calendarDay) -> {

            // Builds the first day of the shown month from getCurrentDate by adding 1 to getMonth,
            // which matches the minus one used when this class builds CalendarDay values. A month
            // value of 2 in 2024 gives 2024-3-01; the month is not zero-padded.
            String date1 = materialCalendarView.getCurrentDate().getYear() + "-" + (materialCalendarView.getCurrentDate().getMonth() + 1) + "-01";
            Log.d("ChangeMonthDate:: ", date1);
            // Reads the token again on every month change.
            getAttendanceInfoOnMonthChange("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"), date1);
        });
    }

    /**
     * Nothing to register here; the only listener is the month-change listener set in
     * populateData.
     */
    @Override
    public void setListeners() {

    }

    /**
     * Handles the first load. On success it fills the counts, builds the list adapters, and paints
     * the dots and Saturdays. On failure it only shows the error as a toast, so the list stays
     * hidden and the calendar gets no decorators.
     */
    private void getAttendanceInfo(String token, String date, List<String> weekendDate) {
        AttendanceInfoManager.Instance().getAttendanceInfo(token, context, progressBar, date, new RestCallback.CommonInfoDelegate<AttendanceModel>() {
            @Override
            public void CallDidSuccess(AttendanceModel data) {
                attendanceModel = data;
                // Each label is the localized word followed by count / total. For example,
                // getAbsent 2 and getTotalAbsents 5 give the absent label followed by 2 / 5.
                absenceTv.setText(TukiParentApplication.getInstance().getString(R.string.absent) + " " +
                        attendanceModel.getVIEW().getAbsent() + " / " + attendanceModel.getVIEW().getTotalAbsents());
                presenceTv.setText(TukiParentApplication.getInstance().getString(R.string.present_c) + " " +
                        attendanceModel.getVIEW().getPresent() + " / " + attendanceModel.getVIEW().getTotalPresents());
                leaveTv.setText(TukiParentApplication.getInstance().getString(R.string.leave_c) + " " +
                        attendanceModel.getVIEW().getLeave() + " / " + attendanceModel.getVIEW().getTotalLeaves());

                // This layout manager reports that it cannot scroll vertically, so the
                // RecyclerView never scrolls its own rows.
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };

                // Appends to the shared lists, which are empty on this first load. These same
                // objects are handed to the adapters below.
                attendanceList.addAll(data.getVIEW().getData());
                eventsList.addAll(data.getVIEW().getEvents());
                // Uses INVISIBLE rather than GONE, so the list keeps its space in the layout when
                // the month has neither records nor events.
                if (attendanceList.isEmpty() && eventsList.isEmpty())
                    leaveRv.setVisibility(View.INVISIBLE);
                else
                    leaveRv.setVisibility(View.VISIBLE);

                // using comparator sorting
                Collections.sort(attendanceList, new Comparator<AttendanceModel.DataItem>() {
                    @Override
                    public int compare(AttendanceModel.DataItem dataItem, AttendanceModel.DataItem t1) {
                        // Sorts ascending by the yyyy-MM-dd date string, parsing both strings
                        // again on every comparison.
                        Date date1 = Dates.getStringToDateYMD(dataItem.getDate());
                        Date date2 = Dates.getStringToDateYMD(t1.getDate());
                        return date1.compareTo(date2);
                    }
                });

                // Sorts events by start date only. Collections.sort is stable, so events that
                // start on the same day keep their response order; the same holds for records with
                // equal dates above.
                Collections.sort(eventsList, (dataItem, t1) -> {
                    Date date1 = Dates.getStringToDateYMD(dataItem.getFrom());
                    Date date2 = Dates.getStringToDateYMD(t1.getFrom());
                    return date1.compareTo(date2);
                });

                // Both adapters keep references to the field lists, not copies. That is what lets
                // the month-change callback refresh them with clear and addAll.
                leaveAdapter = new LeaveAdapter(attendanceList, context);
                eventAdapter = new EventAdapter(eventsList, context);
                // Rows from leaveAdapter come first, then event rows.
                ConcatAdapter concatAdapter = new ConcatAdapter();
                concatAdapter.addAdapter(leaveAdapter);
                concatAdapter.addAdapter(eventAdapter);

                leaveRv.setLayoutManager(layoutManager);
                leaveRv.setAdapter(concatAdapter);
                leaveAdapter.notifyDataSetChanged();

                // Passes the response's own lists rather than the sorted fields. Order does not
                // matter there, because days are grouped by type mix, not by position.
                setAttendaceAndEventsInCalendar(data.getVIEW().getData(), data.getVIEW().getEvents());
                // A Saturday that also has a record or event keeps its dot and gets red text as
                // well, because the two decorators add different spans.
                weekendHighlighter(weekendDate);
            }

            @Override
            public void CallFailedWithError(String error) {
                // On failure it only reports the message; attendanceModel and both lists keep
                // whatever they held before.
                showToast(context, "", error);
            }
        });
    }

    /**
     * Later loads on month change reuse the adapters built by getAttendanceInfo, or build them
     * when that call has failed or not yet answered.
     */
    private void getAttendanceInfoOnMonthChange(String token, String date) {
        // Sends the same request as the first load, using the first day of the newly shown month.
        AttendanceInfoManager.Instance().getAttendanceInfo(token, context, progressBar, date, new RestCallback.CommonInfoDelegate<AttendanceModel>() {
            @Override
            public void CallDidSuccess(AttendanceModel data) {
                // Drops every decorator, Saturday colors included, before the new month's
                // decorators are added. Without this, the decorators from every visited month
                // would pile up on the calendar.
                materialCalendarView.removeDecorators();
                // Makes the calendar re-apply its now empty decorator list to the visible days.
                materialCalendarView.invalidateDecorators();

                // Takes the counts from this response only; attendanceModel still holds the first
                // month's model.
                absenceTv.setText(TukiParentApplication.getInstance().getString(R.string.absent) + " " + data.getVIEW().getAbsent() + " / " + data.getVIEW().getTotalAbsents());
                presenceTv.setText(TukiParentApplication.getInstance().getString(R.string.present_c) + " " + data.getVIEW().getPresent() + " / " + data.getVIEW().getTotalPresents());
                leaveTv.setText(TukiParentApplication.getInstance().getString(R.string.leave_c) + " " + data.getVIEW().getLeave() + " / " + data.getVIEW().getTotalLeaves());

                // Clears and refills in place, because the adapters hold these same list objects.
                attendanceList.clear();
                eventsList.clear();
                attendanceList.addAll(data.getVIEW().getData());
                eventsList.addAll(data.getVIEW().getEvents());

                if (attendanceList.isEmpty() && eventsList.isEmpty())
                    leaveRv.setVisibility(View.INVISIBLE);
                else
                    leaveRv.setVisibility(View.VISIBLE);

                // using comparator sorting
                Collections.sort(attendanceList, new Comparator<AttendanceModel.DataItem>() {
                    @Override
                    public int compare(AttendanceModel.DataItem dataItem, AttendanceModel.DataItem t1) {
                        Date date1 = Dates.getStringToDateYMD(dataItem.getDate());
                        Date date2 = Dates.getStringToDateYMD(t1.getDate());
                        return date1.compareTo(date2);
                    }
                });

                Collections.sort(eventsList, (dataItem, t1) -> {
                    Date date1 = Dates.getStringToDateYMD(dataItem.getFrom());
                    Date date2 = Dates.getStringToDateYMD(t1.getFrom());
                    return date1.compareTo(date2);
                });

                // If no adapters exist yet, both are built here with an ordinary
                // LinearLayoutManager. Unlike the first load's layout manager, this one does not
                // block vertical scrolling.
                if (leaveAdapter == null) {
                    leaveAdapter = new LeaveAdapter(attendanceList, context);
                    eventAdapter = new EventAdapter(eventsList, context);
                    leaveRv.setLayoutManager(new LinearLayoutManager(context));
                    leaveRv.setAdapter(new ConcatAdapter(leaveAdapter, eventAdapter));
                }
                // Tells both adapters that their whole data changed; no row positions from before
                // the clear carry over.
                leaveAdapter.notifyDataSetChanged();
                eventAdapter.notifyDataSetChanged();

                // The field may still hold the list given to the first load. It is emptied here,
                // and then the field is pointed at the new month's list.
                weekendDateList.clear();

                // Parses the month-change date, for example 2024-3-01, and takes month and year
                // from indexes 1 and 2 of the day-month-year array.
                String[] dateSplit = Dates.getDayMonthYearArray(Dates.getStringToDateYMD(date));
                weekendDateList = getWeekEndsOfMonth(Integer.parseInt(dateSplit[1]), Integer.parseInt(dateSplit[2]));

                // Rebuilds the dots from scratch, because removeDecorators cleared them at the
                // start of this callback.
                setAttendaceAndEventsInCalendar(data.getVIEW().getData(), data.getVIEW().getEvents());
                weekendHighlighter(weekendDateList);
            }

            @Override
            public void CallFailedWithError(String error) {
                showToast(context, "", error);
            }
        });
    }

    /**
     * Adds one red-text decorator per Saturday string, each holding a single day, so four or five
     * decorators per month. removeDecorators in the month-change callback is what clears them.
     */
    private void weekendHighlighter(List<String> weekendDatesList) {
        for (String s : weekendDatesList) {
            String[] dateSplit = Dates.getDayMonthYearArray(Dates.getStringToDateYMD(s));
            // Uses the month minus one, so 2024-03-02 becomes CalendarDay.from(2024, 2, 2). The
            // month listener reverses this convention with its plus one.
            CalendarDay day = CalendarDay.from(Integer.parseInt(dateSplit[2]), Integer.parseInt(dateSplit[1]) - 1, Integer.parseInt(dateSplit[0]));
            Collection<CalendarDay> c = new HashSet<>();
            c.add(day);
            materialCalendarView.addDecorator(new WeekendDecorator(Color.RED, c));
        }
    }

    /**
     * Returns every Saturday of the given month (1-12) and year, as yyyy-MM-dd strings.
     */
    private List<String> getWeekEndsOfMonth(int month, int year) {
        List<Date> saturdaysList = new ArrayList<>();
        List<String> saturdaysStringList = new ArrayList<>();
        // Starts from the current moment, so the time of day carries into each returned Date; only
        // the date part is formatted.
        Calendar calendar = Calendar.getInstance();
        // Calendar resolves these three set calls together on the next get. So setting the month
        // first cannot spill into the following month when today is the 31st and the target month
        // is shorter.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DATE, 1);
        // Stores the zero-based month index, which ends the walk once the date rolls into the next
        // month.
        int monthAux = calendar.get(Calendar.MONTH);
        do {
            // For February 2024 this collects the 3rd, 10th, 17th and 24th.
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                saturdaysList.add(calendar.getTime());
            // Moves forward one day. add recomputes all fields at once, so the loop stops on the
            // 1st of the following month.
            calendar.add(Calendar.DATE, 1);
        } while (calendar.get(Calendar.MONTH) == monthAux);

        // Builds a new default-locale formatter on each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (Date date : saturdaysList) {
            // Also prints each Saturday to standard output.
            System.out.println(dateFormat.format(date));
            saturdaysStringList.add(dateFormat.format(date));
        }
        return saturdaysStringList;
    }

    /**
     * Opens the details dialog for one attendance row. The whole item goes in as a Serializable
     * under object, and title, formatted date and remark go in as separate strings.
     * getFragmentManager returns null when the fragment is detached, and requireNonNull then
     * throws.
     */
    private void openDialog(AttendanceModel.DataItem dataItem) {
        AttendanceDetailsDialog attendanceDetailsDialog = new AttendanceDetailsDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", dataItem);
        bundle.putString("title", dataItem.getTitle());
        bundle.putString("date", Dates.getDate(dataItem.getDate()));
        bundle.putString("remark", dataItem.getRemark());
        attendanceDetailsDialog.setArguments(bundle);
        attendanceDetailsDialog.show(Objects.requireNonNull(getFragmentManager()), "AttendanceDialog");
    }

    /**
     * Paints one dot per attendance day, choosing the color from substrings of getId: leave,
     * present or absent. An id that contains more than one of these lands in more than one list
     * and gets several decorators.
     */
    private void getDayHighliter(List<AttendanceModel.DataItem> dataItemList, List<String> weekendDateString) {
        List<CalendarDay> dayLeave = new ArrayList<>();
        List<CalendarDay> dayAbsent = new ArrayList<>();
        List<CalendarDay> dayPresent = new ArrayList<>();

        for (AttendanceModel.DataItem item : dataItemList) {
            Date date = Dates.getStringToDateYMD(item.getDate());
            // Takes day, month and year out as two- and four-digit strings and parses them back to
            // ints.
            String day = (String) android.text.format.DateFormat.format("dd", date);
            String monthNumber = (String) android.text.format.DateFormat.format("MM", date);
            String year = (String) android.text.format.DateFormat.format("yyyy", date);

            CalendarDay calendarDay = CalendarDay.from(Integer.parseInt(year), Integer.parseInt(monthNumber), Integer.parseInt(day));
            if (item.getId().contains("leave"))
                dayLeave.add(calendarDay);
            if (item.getId().contains("present"))
                dayPresent.add(calendarDay);
            if (item.getId().contains("absent"))
                dayAbsent.add(calendarDay);
        }
        // Adds all three decorators even when a list is empty; an empty set simply matches no day.
        materialCalendarView.addDecorator((new Decorator(dayLeave, ContextCompat.getColor(context, R.color.leave))));
        materialCalendarView.addDecorator((new Decorator(dayPresent, ContextCompat.getColor(context, R.color.present))));
        materialCalendarView.addDecorator((new Decorator(dayAbsent, ContextCompat.getColor(context, R.color.absent))));

    }

    /**
     * Builds the calendar dots for one month. Each attendance item, and each day of every event
     * range, becomes a CalendarDay in combine. For each entry the code checks which of the six
     * type lists hold that day, picks exactly one bucket for that mix, and adds one decorator per
     * non-empty bucket. The dot colors are passed attendance first, then sports, holiday and
     * program.
     */
    public void setAttendaceAndEventsInCalendar(List<AttendanceModel.DataItem> dataItemList, List<AttendanceModel.EventsItem> eventsList) {
        List<CalendarDay> holidayL;
        List<CalendarDay> sportsL;
        List<CalendarDay> programL;
        List<CalendarDay> leaveL;
        List<CalendarDay> absentL;
        List<CalendarDay> presentL;

        // These lists hold the days for each event type, filled from the event date ranges.
        holidayL = new ArrayList<>();
        sportsL = new ArrayList<>();
        programL = new ArrayList<>();

        // These lists hold the days for each attendance title, filled from the records.
        leaveL = new ArrayList<>();
        absentL = new ArrayList<>();
        presentL = new ArrayList<>();


        // Collects every day seen, with repeats: a day with both a record and an event, or with
        // two events, appears more than once. The repeats all get the same flags, so they land in
        // the same bucket and a day is never split across buckets.
        List<CalendarDay> combine = new ArrayList<>();
        List<CalendarDay> twoDotFirst = new ArrayList<>();   //present and sports
        List<CalendarDay> twoDotSecond = new ArrayList<>();  //present and holiday
        List<CalendarDay> twoDotThird = new ArrayList<>();  //present and program
        List<CalendarDay> twoDotFour = new ArrayList<>();  //absent and sports
        List<CalendarDay> twoDotFive = new ArrayList<>();  //absent and holiday
        List<CalendarDay> twoDotSix = new ArrayList<>();  //absent and program
        List<CalendarDay> twoDotSeven = new ArrayList<>();  //leave and sports
        List<CalendarDay> twoDotEight = new ArrayList<>();  //leave and holiday
        List<CalendarDay> twoDotNine = new ArrayList<>();  //leave and program
        List<CalendarDay> twoDotTen = new ArrayList<>();  //sports and holiday
        List<CalendarDay> twoDotEleven = new ArrayList<>();  //Holiday and program
        List<CalendarDay> twoDotTwelve = new ArrayList<>();  //program and sports
        // Days with a single type each get a one-dot DayDecorator at the end.
        List<CalendarDay> holidayT = new ArrayList<>(); //holiday
        List<CalendarDay> sportsT = new ArrayList<>(); //sports
        List<CalendarDay> programT = new ArrayList<>();  //program
        List<CalendarDay> presentT = new ArrayList<>();  // present
        List<CalendarDay> absentT = new ArrayList<>();  // absent
        List<CalendarDay> leaveT = new ArrayList<>();   //leave
        List<CalendarDay> threeDotFirst = new ArrayList<>();  //present, sports, holiday
        List<CalendarDay> threeDotSecond = new ArrayList<>(); //present, holiday, program
        List<CalendarDay> threeDotThird = new ArrayList<>();   //present, sports, program
        List<CalendarDay> threeDotFourth = new ArrayList<>();  //absent, sports, holiday
        List<CalendarDay> threeDotFifth = new ArrayList<>();  //absent, holiday, program
        List<CalendarDay> threeDotSixth = new ArrayList<>();   //absent, sports, program
        List<CalendarDay> threeDotSeventh = new ArrayList<>(); //leave, sports, holiday
        List<CalendarDay> threeDotEight = new ArrayList<>();  //leave, holiday, program
        List<CalendarDay> threeDotNine = new ArrayList<>();    //leave, sports, program
        List<CalendarDay> threeDotTenth = new ArrayList<>();    //holiday,sports,program
        // The four-dot buckets hold days with one attendance type plus all three event types.
        List<CalendarDay> fourDot = new ArrayList<>();    //present, sports, holiday, program
        List<CalendarDay> fourDotFirst = new ArrayList<>();    //absent, sports, holiday, program
        List<CalendarDay> fourDotSecond = new ArrayList<>();    //leave, sports, holiday, program


        // Each event covers its inclusive from-to range, so 2024-03-04 to 2024-03-06 gives three
        // days, and the type match ignores case. An event of any other type still adds its days to
        // combine, but to none of the type lists.
        for (AttendanceModel.EventsItem event : eventsList) {
            List<Date> dates = getDates(event.getFrom(), event.getTo());
            for (Date d : dates) {
                String[] dateSplit = Dates.getDayMonthYearArray(d);
                // Uses the month minus one, the same convention as the record days below and
                // weekendHighlighter. That way event and record days for the same date compare
                // equal in the contains checks.
                CalendarDay day = CalendarDay.from(Integer.parseInt(dateSplit[2]), Integer.parseInt(dateSplit[1]) - 1, Integer.parseInt(dateSplit[0]));
                if (event.getType().equalsIgnoreCase("holiday"))
                    holidayL.add(day);
                if (event.getType().equalsIgnoreCase("sports"))
                    sportsL.add(day);
                if (event.getType().equalsIgnoreCase("program"))
                    programL.add(day);
                combine.add(day);
            }
        }

        // Matches records on getTitle here, ignoring case; getDayHighliter matches on getId
        // instead.
        for (AttendanceModel.DataItem item : dataItemList) {
            Date date = Dates.getStringToDateYMD(item.getDate());
            String day = (String) android.text.format.DateFormat.format("dd", date);
            String monthNumber = (String) android.text.format.DateFormat.format("MM", date);
            String year = (String) android.text.format.DateFormat.format("yyyy", date);

            // Uses the same minus-one month as the event days, so a record and an event on
            // 2024-03-05 both become CalendarDay.from(2024, 2, 5) and meet in the flag lookup.
            CalendarDay calendarDay = CalendarDay.from(Integer.parseInt(year), Integer.parseInt(monthNumber) - 1, Integer.parseInt(day));
            if (item.getTitle().equalsIgnoreCase("leave"))
                leaveL.add(calendarDay);
            if (item.getTitle().equalsIgnoreCase("present"))
                presentL.add(calendarDay);
            if (item.getTitle().equalsIgnoreCase("absent"))
                absentL.add(calendarDay);

            combine.add(calendarDay);
        }

        // Every check below relies on this flag order: 0 present, 1 absent, 2 leave, 3 sports, 4
        // holiday, 5 program. Each lookup scans a list, so the cost grows with the number of days
        // times the list sizes.
        List<EventCombined> combinedList = new ArrayList<>();
        for (CalendarDay day : combine) {
            boolean present = presentL.contains(day);
            boolean absent = absentL.contains(day);
            boolean leave = leaveL.contains(day);
            boolean sports = sportsL.contains(day);
            boolean holiday = holidayL.contains(day);
            boolean program = programL.contains(day);
            combinedList.add(new EventCombined(day, new boolean[]{present, absent, leave, sports, holiday, program}));

        }

        // The first match wins. Attendance is checked as present, then absent, then leave, so a
        // day flagged both present and absent is drawn as present only. Each mix is tested before
        // every smaller mix it contains, and single types come last. For example, a present record
        // plus a holiday gives flags true, false, false, false, true, false. That day fails every
        // test that needs sports or program and lands in twoDotSecond. A day whose flags are all
        // false joins no bucket and gets no dot.
        for (EventCombined combined : combinedList) {
            boolean[] eventType = combined.getType();
            if (eventType[0] && eventType[3] && eventType[4] && eventType[5])
                fourDot.add(combined.getDay());
            else if (eventType[0] && eventType[3] && eventType[4])
                threeDotFirst.add(combined.getDay());
            else if (eventType[0] && eventType[5] && eventType[3])
                threeDotThird.add(combined.getDay());
            else if (eventType[0] && eventType[3])
                twoDotFirst.add(combined.getDay());
            else if (eventType[0] && eventType[4] && eventType[5])
                threeDotSecond.add(combined.getDay());
            else if (eventType[0] && eventType[4])
                twoDotSecond.add(combined.getDay());
            else if (eventType[0] && eventType[5])
                twoDotThird.add(combined.getDay());
            else if (eventType[1] && eventType[3] && eventType[4] && eventType[5])
                fourDotFirst.add(combined.getDay());
            else if (eventType[1] && eventType[3] && eventType[4])
                threeDotFourth.add(combined.getDay());
            else if (eventType[1] && eventType[5] && eventType[3])
                threeDotSixth.add(combined.getDay());
            else if (eventType[1] && eventType[3])
                twoDotFour.add(combined.getDay());
            else if (eventType[1] && eventType[4] && eventType[5])
                threeDotFifth.add(combined.getDay());
            else if (eventType[1] && eventType[4])
                twoDotFive.add(combined.getDay());
            else if (eventType[1] && eventType[5])
                twoDotSix.add(combined.getDay());
            else if (eventType[2] && eventType[3] && eventType[4] && eventType[5])
                fourDotSecond.add(combined.getDay());
            else if (eventType[2] && eventType[3] && eventType[4])
                threeDotSeventh.add(combined.getDay());
            else if (eventType[2] && eventType[5] && eventType[3])
                threeDotNine.add(combined.getDay());
            else if (eventType[2] && eventType[3])
                twoDotSeven.add(combined.getDay());
            else if (eventType[2] && eventType[4] && eventType[5])
                threeDotEight.add(combined.getDay());
            else if (eventType[2] && eventType[4])
                twoDotEight.add(combined.getDay());
            else if (eventType[2] && eventType[5])
                twoDotNine.add(combined.getDay());
            else if (eventType[3] && eventType[4] && eventType[5])
                threeDotTenth.add(combined.getDay());
            else if (eventType[3] && eventType[4])
                twoDotTen.add(combined.getDay());
            else if (eventType[4] && eventType[5])
                twoDotEleven.add(combined.getDay());
            else if (eventType[5] && eventType[3])
                twoDotTwelve.add(combined.getDay());
            else if (eventType[0])
                presentT.add(combined.getDay());
            else if (eventType[1])
                absentT.add(combined.getDay());
            else if (eventType[2])
                leaveT.add(combined.getDay());
            else if (eventType[3])
                sportsT.add(combined.getDay());
            else if (eventType[4])
                holidayT.add(combined.getDay());
            else if (eventType[5])
                programT.add(combined.getDay());
        }

        // Present buckets come first, each with the present color followed by the colors of the
        // event types it holds.
        if (!fourDot.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.present),
                    ContextCompat.getColor(context, R.color.sports),
                    ContextCompat.getColor(context, R.color.holiday),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new FourDotSpanDecorator(fourDot, color));
        }


        if (!threeDotFirst.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.present),
                    ContextCompat.getColor(context, R.color.sports),
                    ContextCompat.getColor(context, R.color.holiday)
            };
            materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDotFirst, color));
        }
        if (!twoDotFirst.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.present),
                    ContextCompat.getColor(context, R.color.sports)
            };
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotFirst, color));
        }

        if (!threeDotSecond.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.present),
                    ContextCompat.getColor(context, R.color.holiday),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDotSecond, color));
        }
        if (!twoDotSecond.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.present),
                    ContextCompat.getColor(context, R.color.holiday)
            };
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotSecond, color));
        }

        if (!threeDotThird.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.present),
                    ContextCompat.getColor(context, R.color.sports),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDotThird, color));
        }
        if (!twoDotThird.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.present),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotThird, color));
        }

        // The absent buckets mirror the present ones, with the absent color first.
        if (!fourDotFirst.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.absent),
                    ContextCompat.getColor(context, R.color.sports),
                    ContextCompat.getColor(context, R.color.holiday),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new FourDotSpanDecorator(fourDotFirst, color));
        }
        if (!threeDotFourth.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.absent),
                    ContextCompat.getColor(context, R.color.sports),
                    ContextCompat.getColor(context, R.color.holiday)
            };
            materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDotFourth, color));
        }
        if (!twoDotFour.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.absent),
                    ContextCompat.getColor(context, R.color.sports)
            };
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotFour, color));
        }

        if (!threeDotFifth.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.absent),
                    ContextCompat.getColor(context, R.color.holiday),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDotFifth, color));
        }
        if (!twoDotFive.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.absent),
                    ContextCompat.getColor(context, R.color.holiday)
            };
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotFive, color));
        }

        if (!threeDotSixth.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.absent),
                    ContextCompat.getColor(context, R.color.sports),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDotSixth, color));
        }
        if (!twoDotSix.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.absent),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotSix, color));
        }

        // The leave buckets mirror them again, with the leave color first.
        if (!fourDotSecond.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.leave),
                    ContextCompat.getColor(context, R.color.sports),
                    ContextCompat.getColor(context, R.color.holiday),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new FourDotSpanDecorator(fourDotSecond, color));
        }
        if (!threeDotSeventh.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.leave),
                    ContextCompat.getColor(context, R.color.sports),
                    ContextCompat.getColor(context, R.color.holiday)
            };
            materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDotSeventh, color));
        }
        if (!twoDotSeven.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.leave),
                    ContextCompat.getColor(context, R.color.sports)
            };
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotSeven, color));
        }

        if (!threeDotEight.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.leave),
                    ContextCompat.getColor(context, R.color.holiday),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDotEight, color));
        }
        if (!twoDotEight.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.leave),
                    ContextCompat.getColor(context, R.color.holiday)
            };
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotEight, color));
        }

        if (!threeDotNine.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.leave),
                    ContextCompat.getColor(context, R.color.sports),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDotNine, color));
        }
        if (!twoDotNine.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.leave),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotNine, color));
        }

        // These buckets hold event-only mixes, so they carry no attendance color.
        if (!threeDotTenth.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.sports),
                    ContextCompat.getColor(context, R.color.holiday),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDotTenth, color));
        }
        if (!twoDotTen.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.sports),
                    ContextCompat.getColor(context, R.color.holiday)
            };
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotTen, color));
        }
        if (!twoDotEleven.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.holiday),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotEleven, color));
        }

        if (!twoDotTwelve.isEmpty()) {
            int[] color = new int[]{ContextCompat.getColor(context, R.color.sports),
                    ContextCompat.getColor(context, R.color.program)
            };
            materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotTwelve, color));
        }

        // Each single type gets a plain dot of radius 5 from DayDecorator, in that type's color.
        if (!presentT.isEmpty())
            materialCalendarView.addDecorator(new DayDecorator(ContextCompat.getColor(context, R.color.present), presentT));
        if (!absentT.isEmpty())
            materialCalendarView.addDecorator(new DayDecorator(ContextCompat.getColor(context, R.color.absent), absentT));
        if (!leaveT.isEmpty())
            materialCalendarView.addDecorator(new DayDecorator(ContextCompat.getColor(context, R.color.leave), leaveT));
        if (!sportsT.isEmpty())
            materialCalendarView.addDecorator(new DayDecorator(ContextCompat.getColor(context, R.color.sports), sportsT));
        if (!holidayT.isEmpty())
            materialCalendarView.addDecorator(new DayDecorator(ContextCompat.getColor(context, R.color.holiday), holidayT));
        if (!programT.isEmpty())
            materialCalendarView.addDecorator(new DayDecorator(ContextCompat.getColor(context, R.color.program), programT));

    }

    /**
     * Lists every day from date1 to date2 inclusive, both in yyyy-MM-dd form. For example,
     * 2024-02-28 to 2024-03-01 gives Feb 28, Feb 29 and Mar 1. If date2 is before date1, the list
     * is empty. The method is static, so CalendarUpdate can call it too.
     */
    public static List<Date> getDates(String date1, String date2) {
        ArrayList<Date> dates = new ArrayList<>();
        // Makes a new formatter on every call, so calls from the background task and from the main
        // thread never share one.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Date d1 = null;
        Date d2 = null;

        // A parse failure is only printed. The date then stays null, and requireNonNull below
        // throws NullPointerException.
        try {
            d1 = formatter.parse(date1);//dates are start and end date in string format
            d2 = formatter.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(Objects.requireNonNull(d1));

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(Objects.requireNonNull(d2));

        // after is false on the end date itself, which makes the range inclusive. Both parsed
        // dates sit at midnight, so the daily steps line up with the end date exactly.
        while (!cal1.after(cal2)) {
            dates.add(cal1.getTime());
            cal1.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * The event counterpart of openDialog. It passes the event under eventObject, and as date it
     * passes the already formatted range text shown in the row.
     */
    private void openDialogEvents(AttendanceModel.EventsItem dataItem, String date) {
        AttendanceDetailsDialog attendanceDetailsDialog = new AttendanceDetailsDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("eventObject", dataItem);
        bundle.putString("date", date);
        attendanceDetailsDialog.setArguments(bundle);
        attendanceDetailsDialog.show(Objects.requireNonNull(getFragmentManager()), "AttendanceDialog");
    }

    /**
     * A background task that decorates event days only. doInBackground sorts days into holiday,
     * sports and program mixes stored in the fields. onPostExecute then adds the decorators on the
     * main thread, if the calendar and context can still be reached. Both are held through weak
     * references, so the task alone does not keep them from being collected.
     */
    public static class CalendarUpdate extends AsyncTask<List<AttendanceModel.EventsItem>, Void, List<AttendanceModel.EventsItem>> {
        WeakReference<MaterialCalendarView> weakReference;
        WeakReference<Context> weakReferenceContext;
        /**
         * doInBackground writes these bucket lists and onPostExecute reads them. AsyncTask runs
         * onPostExecute only after doInBackground has returned.
         */
        List<CalendarDay> threeDot = new ArrayList<>();
        List<CalendarDay> twoDotFirst = new ArrayList<>();
        List<CalendarDay> twoDotSecond = new ArrayList<>();
        List<CalendarDay> twoDotThird = new ArrayList<>();
        List<CalendarDay> holiday = new ArrayList<>();
        /**
         * function collects sports-only days and event collects program-only days.
         */
        List<CalendarDay> function = new ArrayList<>();
        List<CalendarDay> event = new ArrayList<>();


        public CalendarUpdate(MaterialCalendarView materialCalendarView, Context context) {
            weakReference = new WeakReference<>(materialCalendarView);
            weakReferenceContext = new WeakReference<>(context);
        }

        /**
         * Reads only lists[0] and returns null; the results travel through the fields instead.
         */
        @SafeVarargs
        @Override
        protected final List<AttendanceModel.EventsItem> doInBackground(List<AttendanceModel.EventsItem>... lists) {
            List<CalendarDay> holidayL;
            List<CalendarDay> sportsL;
            List<CalendarDay> programL;

            holidayL = new ArrayList<>();
            sportsL = new ArrayList<>();
            programL = new ArrayList<>();
            List<CalendarDay> combine = new ArrayList<>();

            for (AttendanceModel.EventsItem event : lists[0]) {
                List<Date> dates = getDates(event.getFrom(), event.getTo());
                for (Date d : dates) {
                    String[] dateSplit = Dates.getDayMonthYearArray(d);
                    CalendarDay day = CalendarDay.from(Integer.parseInt(dateSplit[2]), Integer.parseInt(dateSplit[1]), Integer.parseInt(dateSplit[0]));
                    if (event.getType().equalsIgnoreCase("holiday"))
                        holidayL.add(day);
                    if (event.getType().equalsIgnoreCase("sports"))
                        sportsL.add(day);
                    if (event.getType().equalsIgnoreCase("program"))
                        programL.add(day);
                    combine.add(day);
                }
            }
            // Removes repeated days before flagging. The order of combine is lost, but the
            // bucketing does not depend on it.
            HashSet<CalendarDay> uniqueSet = new HashSet<>(combine);
            combine.clear();
            combine.addAll(uniqueSet);
            List<EventCombined> eventCombinedList = new ArrayList<>();
            for (CalendarDay day : combine) {
                // The flag order here is 0 holiday, 1 sports, 2 program, not the six-flag order
                // used in setAttendaceAndEventsInCalendar.
                boolean holi = false;
                boolean sport = false;
                boolean program = false;
                if (holidayL.contains(day))
                    holi = true;
                if (sportsL.contains(day))
                    sport = true;
                if (programL.contains(day))
                    program = true;

                eventCombinedList.add(new EventCombined(day, new boolean[]{holi, sport, program}));

            }
            for (EventCombined evnt : eventCombinedList) {
                boolean[] typeFlags = evnt.getType();
                // Tests all three types first, then pairs, then singles. For example, a day that
                // has both a holiday and a program event goes to twoDotSecond.
                if (typeFlags[0] && typeFlags[1] && typeFlags[2])
                    threeDot.add(evnt.getDay());
                else if (typeFlags[0] && typeFlags[1])
                    twoDotFirst.add(evnt.getDay());
                else if (typeFlags[0] && typeFlags[2])
                    twoDotSecond.add(evnt.getDay());
                else if (typeFlags[1] && typeFlags[2])
                    twoDotThird.add(evnt.getDay());
                else if (typeFlags[0])
                    holiday.add(evnt.getDay());
                else if (typeFlags[1])
                    function.add(evnt.getDay());
                else if (typeFlags[2])
                    event.add(evnt.getDay());

            }
            return null;
        }

        @Override
        protected void onPostExecute(List<AttendanceModel.EventsItem> dataItemList) {
            super.onPostExecute(dataItemList);
            MaterialCalendarView materialCalendarView = weakReference.get();
            Context context = weakReferenceContext.get();
            // Both are gone once the screen has been left and collected; nothing is drawn then.
            if (materialCalendarView == null || context == null) {
                return;
            }

            // Uses the event, function and holiday colors, where function stands for sports days
            // and event for program days, the same pairing as the single-type buckets below.
            if (!threeDot.isEmpty()) {
                int[] color = new int[]{ContextCompat.getColor(context, R.color.event),
                        ContextCompat.getColor(context, R.color.function),
                        ContextCompat.getColor(context, R.color.holiday)
                };
                materialCalendarView.addDecorator(new ThreeDotSpanDecorator(threeDot, color));
            }
            // twoDotFirst holds holiday plus sports days, so it uses the function and holiday
            // colors.
            if (!twoDotFirst.isEmpty()) {
                int[] color = new int[]{
                        ContextCompat.getColor(context, R.color.function),
                        ContextCompat.getColor(context, R.color.holiday)
                };
                materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotFirst, color));
            }
            // twoDotSecond holds holiday plus program days, so it uses the event and holiday
            // colors.
            if (!twoDotSecond.isEmpty()) {
                int[] color = new int[]{ContextCompat.getColor(context, R.color.event),
                        ContextCompat.getColor(context, R.color.holiday)
                };
                materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotSecond, color));
            }

            // twoDotThird holds sports plus program days, so it uses the event and function
            // colors.
            if (!twoDotThird.isEmpty()) {
                int[] color = new int[]{ContextCompat.getColor(context, R.color.event),
                        ContextCompat.getColor(context, R.color.function)
                };
                materialCalendarView.addDecorator(new TwoDotSpanDecorator(twoDotThird, color));
            }

            // Single-type days use the Decorator defined in AcademicCalenderInfoFragment, not this
            // class's own Decorator.
            if (!holiday.isEmpty())
                materialCalendarView.addDecorator(new AcademicCalenderInfoFragment.Decorator(holiday, ContextCompat.getColor(context, R.color.holiday)));
            if (!function.isEmpty())
                materialCalendarView.addDecorator(new AcademicCalenderInfoFragment.Decorator(function, ContextCompat.getColor(context, R.color.function)));
            if (!event.isEmpty())
                materialCalendarView.addDecorator(new AcademicCalenderInfoFragment.Decorator(event, ContextCompat.getColor(context, R.color.event)));
        }
    }

    /**
     * Binds one row per event, showing its date range, a type icon and the description, and reads
     * the shared eventsList field by position.
     */
    private class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

        private List<AttendanceModel.EventsItem> eventsList;
        private Context context;

        public EventAdapter(List<AttendanceModel.EventsItem> events, Context context) {
            this.eventsList = events;
            this.context = context;
        }

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the same row layout as LeaveAdapter.
            return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leavedetails, parent, false));
        }

        @Override
        public void onBindViewHolder(EventViewHolder holder, int position) {
            // The row title is the start and end dates from Dates.getDateStringDDMMM, joined by a
            // dash. The same text is passed to the dialog on click.
            String date = Dates.getDateStringDDMMM(eventsList.get(position).getFrom()) + " - " +
                    Dates.getDateStringDDMMM(eventsList.get(position).getTo());
            // Picks the icon by type, ignoring case; for any other type no image is loaded.
            if (eventsList.get(position).getType().equalsIgnoreCase("holiday"))
                Glide.with(context).load(R.drawable.holiday_line).into(holder.img);
            else if (eventsList.get(position).getType().equalsIgnoreCase("sports"))
                Glide.with(context).load(R.drawable.function_line).into(holder.img);
            else if (eventsList.get(position).getType().equalsIgnoreCase("program"))
                Glide.with(context).load(R.drawable.event_line).into(holder.img);
            holder.txtTitle.setText(date);
            holder.txtDetail.setText(eventsList.get(position).getDescription());
            // The lambda captures this bind's position and looks the item up only on click, so it
            // reads whatever the list holds at that index at click time.
            holder.itemView.setOnClickListener(view -> openDialogEvents(eventsList.get(position), date));
        }

        @Override
        public int getItemCount() {
            return eventsList.size();
        }

        public class EventViewHolder extends RecyclerView.ViewHolder {

            private TextView txtTitle, txtDetail;
            private ImageView img;

            public EventViewHolder(View itemView) {
                super(itemView);
                txtTitle = itemView.findViewById(R.id.leaveDateTv);
                txtDetail = itemView.findViewById(R.id.leaveReasonTv);
                img = itemView.findViewById(R.id.leftImg);
            }
        }
    }

    /**
     * Binds one row per attendance record. Records with an empty remark still count toward
     * getItemCount but are hidden with GONE.
     */
    private class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.MyViewHolder> {
        private List<AttendanceModel.DataItem> list;
        private Context context;

        public LeaveAdapter(List<AttendanceModel.DataItem> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leavedetails, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            AttendanceModel.DataItem data = list.get(position);
            String date = Dates.getDateStringDDMMM(data.getDate());
            // getRemark must not be null here, because isEmpty is called on it.
            if (!data.getRemark().isEmpty()) {
                // a recycled holder may have been hidden for an item without remark
                holder.itemView.setVisibility(View.VISIBLE);
                holder.linearLayout.setVisibility(View.VISIBLE);
                // The three flags are checked separately, so if several equal 1, the last one
                // checked, present, decides the icon; the text is the same in every branch. If
                // none equals 1, this bind sets neither title nor detail.
                if (data.getLeave() == 1) {
                    Glide.with(context).load(R.drawable.leave_line).into(holder.img);
                    holder.txtTitle.setText(date);
                    holder.txtDetail.setText(data.getRemark());
                }
                if (data.getAbsent() == 1) {
                    Glide.with(context).load(R.drawable.absent_line).into(holder.img);
                    holder.txtTitle.setText(date);
                    holder.txtDetail.setText(data.getRemark());
                }
                if (data.getPresent() == 1) {
                    Glide.with(context).load(R.drawable.present_line).into(holder.img);
                    holder.txtTitle.setText(date);
                    holder.txtDetail.setText(data.getRemark());
                }
            } else {
                // A GONE row takes no space, so rows without a remark leave no gap in the list.
                holder.itemView.setVisibility(View.GONE);
                holder.linearLayout.setVisibility(View.GONE);
            }

            // The click listener is set on hidden rows too, and the item is looked up again by
            // position at click time.
            holder.itemView.setOnClickListener(view -> openDialog(list.get(position)));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView txtTitle, txtDetail;
            private ImageView img;
            private LinearLayout linearLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                linearLayout = itemView.findViewById(R.id.childLL);
                txtTitle = itemView.findViewById(R.id.leaveDateTv);
                txtDetail = itemView.findViewById(R.id.leaveReasonTv);
                img = itemView.findViewById(R.id.leftImg);
            }
        }
    }

    /**
     * Colors the day number of each day in its set. weekendHighlighter builds one of these per
     * Saturday with Color.RED. The class is static, so it holds no reference to the fragment.
     */
    public static class WeekendDecorator implements DayViewDecorator {
        private final int color;
        private final HashSet<CalendarDay> dates;
        private Context context;
        private int drawable;

        public WeekendDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            // Copies the days into a HashSet, so shouldDecorate is a constant-time lookup and
            // later changes to the caller's collection have no effect.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(color));
        }

    }

    /**
     * Adds a dot span of radius 5, in one color, to each day in its set. It is an inner class, so
     * each instance refers to the fragment.
     */
    public class DayDecorator implements DayViewDecorator {

        private final int color;
        private final HashSet<CalendarDay> dates;

        public DayDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new DotSpan(5, color));
        }
    }

    /**
     * Draws the same dot as DayDecorator but takes its arguments as days first, then color;
     * getDayHighliter uses it.
     */
    public static class Decorator implements DayViewDecorator {
        private int color;
        private HashSet<CalendarDay> calendarDays;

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
            // DotSpan(5, color) draws a dot of radius 5 below the day number.
            view.addSpan(new DotSpan(5, color));
        }
    }

}
