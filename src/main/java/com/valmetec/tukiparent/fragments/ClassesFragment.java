/*
 * Shows a weekly timetable as swipeable pages, one per day. populateData hides the pager and
 * header and requests the class data with a bearer token. On success, each day's schedule becomes
 * a page holding a vertical list, appended to a pager adapter that keeps its own list of page
 * views. The header shows the current page's weekday and is updated both by page selection and by
 * the previous/next arrows. The response stored in classModel is read by the arrow handlers and
 * the page listener.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.managers.ClassManager;
import com.valmetec.tukiparent.services.models.ClassModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ClassesFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private Context context;
    private ProgressBar progressBar;
    private TextView txtTitle;
    private ImageView imgPrev, imgNext;
    /**
     * Holds the pager index after the last arrow move or load. It can hold -1 or one past the end
     * when an arrow is pressed at an edge.
     */
    private int currentScreen = 0;
    private MainPagerAdapter pagerAdapter;
    /**
     * Null until the first successful response assigns it.
     */
    private ClassModel classModel;
    private LinearLayout linearLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_classes;
    }

    @Override
    public void initUi(View view) {
        context = view.getContext();
        linearLayout = view.findViewById(R.id.linearLayout);
        viewPager = view.findViewById(R.id.viewPager);
        progressBar = view.findViewById(R.id.progressBar);
        txtTitle = view.findViewById(R.id.txtTitle);
        imgPrev = view.findViewById(R.id.imgPrev);
        imgNext = view.findViewById(R.id.imgNext);
        // The adapter starts empty and is installed before any data, so pages are appended to it
        // later.
        pagerAdapter = new MainPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void setListeners() {
        // Page changes go to onPageSelected, which rewrites the title for swipes as well as arrow
        // moves.
        viewPager.setOnPageChangeListener(this);

        imgPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classModel.getVIEW().getData() != null && !classModel.getVIEW().getData().isEmpty()) {
                    // From page 2 the target is 1. From page 0 the target is -1, which ViewPager
                    // clamps to 0, so the title is read through getCurrentItem rather than
                    // currentScreen.
                    currentScreen = viewPager.getCurrentItem() - 1;
                    viewPager.setCurrentItem(currentScreen);
                    txtTitle.setText(classModel.getVIEW().getData().get(viewPager.getCurrentItem()).getWeekDay());
                }
            }
        });

        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classModel.getVIEW().getData() != null && !classModel.getVIEW().getData().isEmpty()) {
                    // Past the last page, ViewPager clamps the target to the last index, and the
                    // title again comes from getCurrentItem.
                    currentScreen = viewPager.getCurrentItem() + 1;
                    viewPager.setCurrentItem(currentScreen);
                    txtTitle.setText(classModel.getVIEW().getData().get(viewPager.getCurrentItem()).getWeekDay());
                }
            }
        });
    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Time Table");
        // The header row and pager stay hidden until a response arrives, so an empty screen
        // doesn't show while loading.
        linearLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        getClasses();

    }

    private void getClasses() {
        String token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        // The manager is also given the context and progress bar; this callback hides the bar
        // itself on both outcomes.
        ClassManager.Instance().getClass(token, context, progressBar, new RestCallback.CommonInfoDelegate<ClassModel>() {
            @Override
            public void CallDidSuccess(ClassModel data) {
                progressBar.setVisibility(View.GONE);
                classModel = data;
                linearLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                // A response without a day list is treated as an empty one.
                List<ClassModel.VIEW.Datum> datumList = classModel.getVIEW().getData() != null ? classModel.getVIEW().getData() : new ArrayList<>();
                for (int i = 0; i < datumList.size(); i++) {
                    // Inflated without a parent because MainPagerAdapter attaches each page to the
                    // pager container in instantiateItem.
                    LinearLayout pageLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.class_page_layouts, null);
                    RecyclerView recyclerView = pageLayout.findViewById(R.id.recyclerClass);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    // Each page's list gets its own adapter over that day's schedule, kept in the
                    // same order as the days.
                    List<ClassModel.VIEW.Datum.Schedule> scheduleList = datumList.get(i).getSchedule();
                    recyclerView.setAdapter(new ClassesAdapter(scheduleList));
                    pagerAdapter.addView(pageLayout);
                    // ViewPager expects notifyDataSetChanged whenever the adapter's count changes,
                    // so it is called after each page is added.
                    pagerAdapter.notifyDataSetChanged();
                }

                // The title is set only when there is at least one day; with none, the header
                // keeps its layout text.
                if (datumList.size() > 0) {
                    viewPager.setCurrentItem(0);
                    txtTitle.setText(classModel.getVIEW().getData().get(0).getWeekDay());
                }
                currentScreen = viewPager.getCurrentItem();
            }

            @Override
            public void CallFailedWithError(String error) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", error);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages were added in day-list order, so the page position indexes the same day in the
        // model.
        txtTitle.setText(classModel.getVIEW().getData().get(position).getWeekDay()); // holds the title of the tab.
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps page views in its own list. instantiateItem attaches the stored view and returns it as
     * the page key, which is why isViewFromObject compares by identity.
     */
    public class MainPagerAdapter extends PagerAdapter {

        private ArrayList<View> views = new ArrayList<View>();

        /**
         * A view no longer in the list returns POSITION_NONE, so after notifyDataSetChanged the
         * pager drops that page; any other view reports its current index.
         */
        @Override
        public int getItemPosition(Object object) {
            int index = views.indexOf(object);
            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        public int addView(View v) {
            return addView(v, views.size());
        }

        public int addView(View v, int position) {
            views.add(position, v);
            return position;
        }

        /**
         * The view must be one of the adapter's pages: otherwise indexOf gives -1 and the list
         * removal throws IndexOutOfBoundsException.
         */
        public int removeView(ViewPager pager, View v) {
            return removeView(pager, views.indexOf(v));
        }

        public int removeView(ViewPager pager, int position) {
            // The adapter is detached and reattached around the removal so the pager rebuilds all
            // pages from the changed list.
            pager.setAdapter(null);
            views.remove(position);
            pager.setAdapter(this);
            return position;
        }

        public View getView(int position) {
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public void addView(View newPage) {
        int pageIndex = pagerAdapter.addView(newPage);
        viewPager.setCurrentItem(pageIndex, true);
    }

    /**
     * Removing the last page leaves its index equal to the new count, so it steps back one: with 3
     * pages, removing index 2 leaves a count of 2 and shows page 1.
     */
    public void removeView(View defunctPage) {
        int pageIndex = pagerAdapter.removeView(viewPager, defunctPage);
        if (pageIndex == pagerAdapter.getCount())
            pageIndex--;
        viewPager.setCurrentItem(pageIndex);
    }

    public View getCurrentPage() {
        return pagerAdapter.getView(viewPager.getCurrentItem());
    }

    public void setCurrentPage(View pageToShow) {
        // A view not held by the adapter yields POSITION_NONE, a negative value that ViewPager
        // clamps to the first page.
        viewPager.setCurrentItem(pagerAdapter.getItemPosition(pageToShow), true);
    }

    /**
     * Binds one day's periods; each row shows class, period, teacher and subject from one schedule
     * entry.
     */
    private class ClassesAdapter extends RecyclerView.Adapter<ClassesAdapter.MyViewHolder> {

        private List<ClassModel.VIEW.Datum.Schedule> classes;

        public ClassesAdapter(List<ClassModel.VIEW.Datum.Schedule> list) {
            this.classes = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classes, parent,
                    false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            holder.txtClass.setText(classes.get(position).getClass_());
            holder.txtPeriod.setText(classes.get(position).getPeriod());
            holder.txtTeacherName.setText(classes.get(position).getTeacher());
            holder.txtSubject.setText(classes.get(position).getSubject());
        }

        @Override
        public int getItemCount() {
            return classes.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView txtClass, txtPeriod, txtTeacherName, txtSubject;
            private View leftView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                leftView = itemView.findViewById(R.id.leftView);
                txtClass = itemView.findViewById(R.id.txtClass);
                txtPeriod = itemView.findViewById(R.id.txtPeriod);
                txtTeacherName = itemView.findViewById(R.id.txtTeachername);
                txtSubject = itemView.findViewById(R.id.txtSubject);
            }
        }
    }
}
