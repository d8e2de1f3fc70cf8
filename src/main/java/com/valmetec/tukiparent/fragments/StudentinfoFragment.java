/*
 * Shows the logged-in student's profile screen: a header (name, registration id, photo) filled
 * from the locally stored user, then class, contact, parent, transport and sibling sections filled
 * from one network request. initUi must run before populateData, because populateData and the
 * request callback use the views and context that initUi stores in fields. getStudentInfo passes a
 * callback to StudentInfoManager; on success it rebuilds the row lists and attaches one adapter
 * per section, hiding any section whose data is null or empty. The header photo and each sibling
 * thumbnail are loaded through Glide with an Authorization header built from the stored app key.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.TukiParentApplication;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.CurrentUser;
import com.valmetec.tukiparent.controllers.classes.StudentDetailClass;
import com.valmetec.tukiparent.services.managers.StudentInfoManager;
import com.valmetec.tukiparent.services.models.StudentInfo;
import com.valmetec.tukiparent.services.models.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds the views and row lists shared between initUi, populateData and the request callback; the
 * inner adapters turn each list into rows.
 */
public class StudentinfoFragment extends BaseFragment {

    public StudentAdapter studentAdapter;
    /**
     * Label/value rows for the student section. The StudentAdapter keeps a reference to this list
     * rather than a copy, so it must only be refilled right before a new adapter is attached.
     */
    private List<StudentDetailClass> studentDetail = new ArrayList<>();
    /**
     * Route, location and bus number rows, filled only when all three transport values are
     * present.
     */
    private List<StudentDetailClass> studentDetailTransport = new ArrayList<>();
    private List<StudentInfo.Transport> transportList = new ArrayList<>();
    private RecyclerView studentRecycler, transportRecycler, parentRecyclerView;
    private ProgressBar progressBar;
    private ParentAdapter parentAdapter;
    /**
     * Taken from the inflated view in initUi; used for the layout managers, preference reads,
     * Glide and toasts.
     */
    private Context context;
    private RecyclerView siblingRecyclerView;
    private SiblingAdapter siblingAdapter;
    private TextView txtStudentName;
    private TextView txtStudentStandard;
    private CircleImageView studentProfileImg;
    private LinearLayout mainLayout, parentLegend, transportLegend, siblingLegend, transportChild;
    private StudentInfo studentInfo;
    private CurrentUser currentUser;

    @Override
    public void initUi(View view) {
        // Every field below comes from this view, so populateData fails with a
        // NullPointerException if it runs before initUi.
        context = view.getContext();
        mainLayout = view.findViewById(R.id.mainLL);
        parentLegend = view.findViewById(R.id.parentLegend);
        transportLegend = view.findViewById(R.id.transportLegend);
        siblingLegend = view.findViewById(R.id.siblingLegend);
        transportChild = view.findViewById(R.id.transportChild);
        studentRecycler = view.findViewById(R.id.studentRecycler);
        transportRecycler = view.findViewById(R.id.transportRecycler);
        parentRecyclerView = view.findViewById(R.id.recyclerViewParent);
        txtStudentStandard = view.findViewById(R.id.txtStudentStandard);
        txtStudentName = view.findViewById(R.id.txtStudentName);
        studentProfileImg = view.findViewById(R.id.studentProfileImg);
        siblingRecyclerView = view.findViewById(R.id.recyclerViewSibling);
        progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Student Info");
        // Content stays hidden until the request succeeds; the failure path leaves it hidden.
        mainLayout.setVisibility(View.GONE);
        currentUser = new CurrentUser(context);
        // The header is filled from the stored user, so it does not wait for the request below.
        UserInfo userInfo = currentUser.getCurrentLoginUser();

        txtStudentName.setText(userInfo.getName());
        // The view named for the standard receives the value of getRegid; the class level and
        // section appear as the first detail row.
        txtStudentStandard.setText(userInfo.getRegid());

        // The image URL is wrapped so the request carries "Bearer " plus the stored app key; the
        // placeholder drawable shows while the image loads.
        GlideUrl url = new GlideUrl(userInfo.getImage(), new LazyHeaders.Builder()
                .addHeader("Authorization", "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"))
                .build());
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.ic_profle)
                .into(studentProfileImg);

        // The scheme prefix is added here because getStudentInfo sends the token unchanged.
        getStudentInfo("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"));
    }

    /**
     * Requests the student record and builds every section from it. bearerToken is sent as given, so it
     * must already carry its scheme prefix.
     */
    private void getStudentInfo(String bearerToken) {
        // The progress bar is handed to the manager, and both callbacks below hide it when the
        // request ends.
        StudentInfoManager.Instance().getStudentInfo(bearerToken, context, progressBar, new RestCallback.CommonInfoDelegate<StudentInfo>() {
            @Override
            public void CallDidSuccess(StudentInfo response) {
                progressBar.setVisibility(View.GONE);
                studentInfo = response;
                // A load that runs again starts from empty lists, so no row shows twice.
                studentDetail.clear();
                studentDetailTransport.clear();
                transportList.clear();
                mainLayout.setVisibility(View.VISIBLE);
                // Joins level and section with " - ", so level "5" and section "B" give "5 - B"; a
                // null part becomes the text "null" through string concatenation.
                String level = studentInfo.getVIEW().getData().getLevel() + " - " + studentInfo.getVIEW().getData().getSection();

                // Rows appear in this fixed order: class, email, gender, blood group, phone,
                // landline, with labels taken from the application's string resources.
                studentDetail.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_class), level));
                studentDetail.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_email), studentInfo.getVIEW().getData().getEmail()));
                studentDetail.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_gender), studentInfo.getVIEW().getData().getGender()));
                studentDetail.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_blood_group), studentInfo.getVIEW().getData().getBloodGroup()));
                studentDetail.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_phone), studentInfo.getVIEW().getData().getPhone()));
                studentDetail.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_landline), studentInfo.getVIEW().getData().getLandline()));
                // A fresh layout manager and adapter are set on every success, replacing whatever
                // an earlier load attached.
                studentRecycler.setLayoutManager(new LinearLayoutManager(context));
                studentAdapter = new StudentAdapter(studentDetail);
                studentRecycler.setAdapter(studentAdapter);

                // A null list and an empty list are handled the same way: the parent legend is
                // hidden and no adapter is set.
                if (studentInfo.getVIEW().getData().getParents() != null) {
                    if (!studentInfo.getVIEW().getData().getParents().isEmpty()) {
                        parentRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                        parentAdapter = new ParentAdapter(studentInfo.getVIEW().getData().getParents());
                        parentRecyclerView.setAdapter(parentAdapter);
                    } else {
                        parentLegend.setVisibility(View.GONE);
                    }
                } else {
                    parentLegend.setVisibility(View.GONE);
                }

                if (studentInfo.getVIEW().getData().getTransport() != null) {
                    // The transport section is shown only when route, location and bus number are
                    // all non-null; if any is null, both the legend and its child container are
                    // hidden. Empty strings still pass this check.
                    if (studentInfo.getVIEW().getData().getTransport().getBusNo() != null && studentInfo.getVIEW().getData().getTransport().getLocation() != null && studentInfo.getVIEW().getData().getTransport().getRoute() != null) {
                        transportList.add(studentInfo.getVIEW().getData().getTransport());
                        transportRecycler.setLayoutManager(new LinearLayoutManager(context));
                        // Rows are added as route, location, then bus number.
                        studentDetailTransport.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_route), studentInfo.getVIEW().getData().getTransport().getRoute()));
                        studentDetailTransport.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_location), studentInfo.getVIEW().getData().getTransport().getLocation()));
                        studentDetailTransport.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_bus_no), studentInfo.getVIEW().getData().getTransport().getBusNo()));
                        // This adapter is kept only in a local variable; the recycler view holds
                        // the only reference to it.
                        TransportAdapter transportAdapter = new TransportAdapter(studentDetailTransport);
                        transportRecycler.setAdapter(transportAdapter);
                    } else {
                        transportLegend.setVisibility(View.GONE);
                        transportChild.setVisibility(View.GONE);
                    }
                } else {
                    transportLegend.setVisibility(View.GONE);
                    transportChild.setVisibility(View.GONE);
                }


                // Siblings follow the same rule as parents: a null or empty list hides the legend.
                if (studentInfo.getVIEW().getData().getSibling() != null) {
                    if (!studentInfo.getVIEW().getData().getSibling().isEmpty()) {
                        siblingRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                        // The adapter gets the fragment's context because it loads each sibling's
                        // thumbnail through Glide.
                        siblingAdapter = new SiblingAdapter(studentInfo.getVIEW().getData().getSibling(), context);
                        siblingRecyclerView.setAdapter(siblingAdapter);
                    } else {
                        siblingLegend.setVisibility(View.GONE);
                    }
                } else {
                    siblingLegend.setVisibility(View.GONE);
                }

            }

            @Override
            public void CallFailedWithError(String errorMsg) {
                // On failure the progress bar and content are hidden and the error text is shown
                // in a toast with an empty title.
                progressBar.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                showToast(context, "", errorMsg);
            }

        });

    }

    @Override
    public int getLayoutRes() {
        // The layout inflated for this fragment; it must contain every id looked up in initUi.
        return R.layout.fragment_student;
    }

    @Override
    public void setListeners() {

    }


    /**
     * Shows transport title/detail pairs using the same row layout as StudentAdapter. It is
     * static, so it holds no reference to the fragment.
     */
    public static class TransportAdapter extends RecyclerView.Adapter<TransportAdapter.TransportViewHolder> {

        private List<StudentDetailClass> list;

        public TransportAdapter(List<StudentDetailClass> list) {
            // Keeps the caller's list by reference, so getItemCount reflects later changes to that
            // list.
            this.list = list;
        }

        @NonNull
        @Override
        public TransportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_studentinfo, viewGroup, false);

            return new TransportViewHolder(v);

        }

        @Override
        public void onBindViewHolder(@NonNull TransportViewHolder holder, int position) {

            // Each bind reads the entry at the bound position, so the list must not shrink while
            // the recycler view is showing it.
            holder.txtTitle.setText(list.get(position).getTitle());
            holder.txtDetail.setText(list.get(position).getDetail());

        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        static class TransportViewHolder extends RecyclerView.ViewHolder {

            private TextView txtTitle;
            private TextView txtDetail;

            public TransportViewHolder(@NonNull View itemView) {
                super(itemView);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtDetail = itemView.findViewById(R.id.txtDetail);
            }
        }

    }

    /**
     * One card per parent, showing name, relation, phone, blood group, occupation and up to two
     * address lines.
     */
    private class ParentAdapter extends RecyclerView.Adapter<ParentAdapter.MyViewHolder> {

        private List<StudentInfo.Parent> parents;

        public ParentAdapter(List<StudentInfo.Parent> parents) {
            this.parents = parents;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_parent, viewGroup, false);

            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            holder.txtName.setText(parents.get(position).getName());
            holder.txtRelation.setText(parents.get(position).getRelation());
            holder.txtPhone.setText(parents.get(position).getPhone());
            holder.txtBloodGroup.setText(parents.get(position).getBloodGroup());
            holder.txtOccupation.setText(parents.get(position).getOccupation());

            // Visibility is set on every path because recycled holders keep their state; a holder
            // hidden for one parent without an address would otherwise stay hidden for the next
            // parent who has one.
            if (parents.get(position).getAddress1() != null) {
                if (!parents.get(position).getAddress1().isEmpty()) {
                    holder.txtAddress1.setVisibility(View.VISIBLE);
                    holder.txtAddress1.setText(parents.get(position).getAddress1());
                } else {
                    holder.txtAddress1.setVisibility(View.GONE);
                }
            } else {
                holder.txtAddress1.setVisibility(View.GONE);
            }

            // The second address line follows the same rule: shown only when it is non-null and
            // non-empty.
            if (parents.get(position).getAddress2() != null) {
                if (!parents.get(position).getAddress2().isEmpty()) {
                    holder.txtAddress2.setVisibility(View.VISIBLE);
                    holder.txtAddress2.setText(parents.get(position).getAddress2());
                } else {
                    holder.txtAddress2.setVisibility(View.GONE);
                }
            } else {
                holder.txtAddress2.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return parents.size();
        }

        /**
         * Looks up each view once per holder so binding only sets text and visibility.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView txtName, txtRelation, txtPhone, txtBloodGroup, txtAddress1, txtAddress2, txtOccupation;
            private LinearLayout nameLL, relationLL, phoneLL, bloodGroupLL, addressLL, occupationLL;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                txtName = itemView.findViewById(R.id.txtName);
                txtRelation = itemView.findViewById(R.id.txtRelation);
                txtPhone = itemView.findViewById(R.id.txtPhone);
                txtBloodGroup = itemView.findViewById(R.id.txtBloodGroup);
                txtAddress1 = itemView.findViewById(R.id.txtAddress1);
                txtAddress2 = itemView.findViewById(R.id.txtAddress2);
                txtOccupation = itemView.findViewById(R.id.txtOccupation);
                nameLL = itemView.findViewById(R.id.nameLL);
                relationLL = itemView.findViewById(R.id.relationLL);
                phoneLL = itemView.findViewById(R.id.phoneLL);
                bloodGroupLL = itemView.findViewById(R.id.bloodGroupLL);
                addressLL = itemView.findViewById(R.id.addressLL);
                occupationLL = itemView.findViewById(R.id.occupationLL);
            }
        }
    }

    /**
     * One row per sibling, with a thumbnail, name, registration id and relation.
     */
    public class SiblingAdapter extends RecyclerView.Adapter<SiblingAdapter.ViewHolder> {

        private List<StudentInfo.Sibling> list;
        private Context context;

        public SiblingAdapter(List<StudentInfo.Sibling> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @NonNull
        @Override
        public SiblingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sibling, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SiblingAdapter.ViewHolder viewHolder, int position) {

            // The stored app key is read from preferences again on each bind and sent as a bearer
            // header with the thumbnail request.
            GlideUrl urlImg = new GlideUrl(list.get(position).getImageTh(), new LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + BaseFragment.getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"))
                    .build());

            Glide.with(context)
                    .load(urlImg)
                    .placeholder(R.drawable.ic_profle)
                    .into(viewHolder.circleImageView);

            viewHolder.name.setText(list.get(position).getName());
            // The view named standard receives the sibling's registration id, matching how the
            // header is filled.
            viewHolder.standard.setText(list.get(position).getRegid());
            viewHolder.relation.setText(list.get(position).getRelation());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView name, standard, relation;
            private CircleImageView circleImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.txtSiblingName);
                standard = itemView.findViewById(R.id.txtSiblingStandard);
                relation = itemView.findViewById(R.id.txtSiblingRelation);
                circleImageView = itemView.findViewById(R.id.siblingProfileImg);
            }
        }
    }

    /**
     * Renders the student's label/value rows from studentDetail using item_studentinfo.
     */
    private class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.MyViewHolder> {
        private List<StudentDetailClass> list;

        public StudentAdapter(List<StudentDetailClass> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_studentinfo, viewGroup, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // The title goes into the left label and the detail into its value; either may be null
            // when the server omits a field.
            holder.txtTitle.setText(list.get(position).getTitle());
            holder.txtDetail.setText(list.get(position).getDetail());

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView txtTitle;
            private TextView txtDetail;

            /**
             * Views are looked up once here so that each bind only sets text.
             */
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtDetail = itemView.findViewById(R.id.txtDetail);
            }
        }
    }
}
