/*
 * Shows a student profile: a header with the logged-in user's name, registration id and photo, a
 * list of detail rows and a list of parents. newInstant packs a StudentInfo into the fragment
 * arguments, and initUi reads it back along with the views. populateData then fills the screen, so
 * initUi has to run first. The header always comes from the stored CurrentUser, while both lists
 * are built only when a StudentInfo was passed in. StudentAdapter turns label/value pairs into
 * rows, and ParentAdapter renders each parent, hiding empty address lines.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valmetec.tukiparent.common.Utils.CurrentUser;
import com.valmetec.tukiparent.controllers.classes.StudentDetailClass;
import com.valmetec.tukiparent.services.models.StudentInfo;
import com.valmetec.tukiparent.services.models.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StudentFragment extends BaseFragment {


    /**
     * Bundle key shared by newInstant and initUi for the serialized StudentInfo.
     */
    private static final String STUDENTINFO_KEY = "STUDENTINFO_KEY";

    public StudentAdapter studentAdapter;
    private Context context;
    private ParentAdapter parentAdapter;
    private RecyclerView studentRecycler, parentRecyclerView;
    private TextView txtStudentName, txtStudentStandard;
    private CircleImageView studentProfileImg;
    private CurrentUser currentUser;
    private StudentInfo studentInfo;
    /**
     * This list is reused across populateData calls, which is why it is cleared before being
     * refilled.
     */
    private List<StudentDetailClass> studentDetail = new ArrayList<>();

    /**
     * Stores the StudentInfo as a Serializable argument so the framework keeps it when it
     * recreates the fragment, instead of it living only in a field.
     */
    public static StudentFragment newInstant(StudentInfo studentInfo) {
        StudentFragment studentFragment = new StudentFragment();

        Bundle args = new Bundle();
        args.putSerializable(STUDENTINFO_KEY, studentInfo);
        studentFragment.setArguments(args);

        return studentFragment;
    }

    @Override
    public void initUi(@NonNull View view) {
        // Without arguments, studentInfo stays null and populateData fills only the header.
        if (getArguments() != null){
            studentInfo = (StudentInfo)getArguments().getSerializable(STUDENTINFO_KEY);
        }

        context = view.getContext();
        studentRecycler = view.findViewById(R.id.studentRecycler);
        parentRecyclerView = view.findViewById(R.id.recyclerViewParent);
        txtStudentStandard = view.findViewById(R.id.txtStudentStandard);
        txtStudentName = view.findViewById(R.id.txtStudentName);
        studentProfileImg = view.findViewById(R.id.studentProfileImg);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_student;
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity)Objects.requireNonNull(getActivity())).setTitleName("Student Info");
        currentUser = new CurrentUser(context);
        // The header reads the stored login user rather than studentInfo, so it is filled even
        // when no StudentInfo was passed; txtStudentStandard receives the registration id.
        UserInfo userInfo = currentUser.getCurrentLoginUser();
        txtStudentName.setText(userInfo.getName());
        txtStudentStandard.setText(userInfo.getRegid());

        // Same header format as the other screens: the value under CURRENT_USER_APP_KEY with a
        // "Bearer " prefix.
        String bearerToken = "Bearer " +getValueFromSharedPreferences(context,
                "CURRENT_USER_APP_KEY");
        // Wrapping the image URL in a GlideUrl with an Authorization header makes Glide send the
        // token with the image request; the placeholder shows until the image loads.
        GlideUrl glideUrl = new GlideUrl(userInfo.getImage(), new LazyHeaders.Builder()
                .addHeader("Authorization", bearerToken)
                .build());

        Glide.with(context)
                .load(glideUrl)
                .placeholder(R.drawable.ic_profle)
                .into(studentProfileImg);

        // The list is cleared first so that a repeat call does not append a second set of six
        // rows.
        if (studentInfo != null) {
            studentDetail.clear();
            // Row order matters here. The class row must stay at index 0 because StudentAdapter
            // hides the detail of position 0. Its title carries the section, e.g. section "A"
            // gives the class label followed by " - A", with an empty detail.
            studentDetail.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_class) +
                    " - " + studentInfo.getVIEW().getData().getSection(),""));
            // The remaining five rows pair a localized label from the application's string
            // resources with the matching field of the student's data.
            studentDetail.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_email),
                    studentInfo.getVIEW().getData().getEmail()));
            studentDetail.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_gender),
                    studentInfo.getVIEW().getData().getGender()));
            studentDetail.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_blood_group),
                    studentInfo.getVIEW().getData().getBloodGroup()));
            studentDetail.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_phone),
                    studentInfo.getVIEW().getData().getPhone()));
            studentDetail.add(new StudentDetailClass(TukiParentApplication.getInstance().getString(R.string.title_landline),
                    studentInfo.getVIEW().getData().getLandline()));

            studentRecycler.setLayoutManager(new LinearLayoutManager(context));
            studentAdapter = new StudentAdapter(studentDetail);
            studentRecycler.setAdapter(studentAdapter);

            parentRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Parents are taken straight from the same data object, so the parent list has one row
            // per entry returned there.
            parentAdapter = new ParentAdapter(studentInfo.getVIEW().getData().getParents());
            parentRecyclerView.setAdapter(parentAdapter);
        }
    }

    /**
     * Binds each parent to an item_parent row; the list is used as given, not copied.
     */
    private class ParentAdapter extends RecyclerView.Adapter<ParentAdapter.MyViewHolder> {

        private List<StudentInfo.Parent> parents;

        public ParentAdapter(List<StudentInfo.Parent> parents) {
            this.parents = parents;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.txtName.setText(parents.get(position).getName());
            holder.txtRelation.setText(parents.get(position).getRelation());
            holder.txtPhone.setText(parents.get(position).getPhone());
            holder.txtBloodGroup.setText(parents.get(position).getBloodGroup());
            holder.txtOccupation.setText(parents.get(position).getOccupation());
            // Each address line is visible only when its text is non-empty, giving four cases:
            // both lines, only the first, only the second, or neither. Every branch sets both
            // visibilities because holders are recycled, so a line hidden for an earlier row must
            // be shown again explicitly.
            if (!parents.get(position).getAddress1().isEmpty()
                    && !parents.get(position).getAddress2().isEmpty()) {
                holder.txtAddress1.setVisibility(View.VISIBLE);
                holder.txtAddress2.setVisibility(View.VISIBLE);
                holder.txtAddress1.setText(parents.get(position).getAddress1());
                holder.txtAddress2.setText(parents.get(position).getAddress2());
            } else if (!parents.get(position).getAddress1().isEmpty()
                    && parents.get(position).getAddress2().isEmpty()){
                holder.txtAddress1.setVisibility(View.VISIBLE);
                holder.txtAddress2.setVisibility(View.GONE);
                holder.txtAddress1.setText(parents.get(position).getAddress1());
                holder.txtAddress2.setText(parents.get(position).getAddress2());
            } else if (parents.get(position).getAddress1().isEmpty()
                    && !parents.get(position).getAddress2().isEmpty()){
                holder.txtAddress1.setVisibility(View.GONE);
                holder.txtAddress2.setVisibility(View.VISIBLE);
                holder.txtAddress1.setText(parents.get(position).getAddress1());
                holder.txtAddress2.setText(parents.get(position).getAddress2());
            } else {
                holder.txtAddress1.setVisibility(View.GONE);
                holder.txtAddress2.setVisibility(View.GONE);
                holder.txtAddress1.setText(parents.get(position).getAddress1());
                holder.txtAddress2.setText(parents.get(position).getAddress2());
            }
        }

        @Override
        public int getItemCount() {
            return parents.size();
        }

        /**
         * Caches the parent row's text views once per holder, so binding does not search the view
         * tree each time.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder  {
            private TextView txtName, txtRelation, txtPhone, txtBloodGroup, txtAddress1, txtAddress2, txtOccupation;


            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                txtName = itemView.findViewById(R.id.txtName);
                txtRelation = itemView.findViewById(R.id.txtRelation);
                txtPhone = itemView.findViewById(R.id.txtPhone);
                txtBloodGroup = itemView.findViewById(R.id.txtBloodGroup);
                txtAddress1 = itemView.findViewById(R.id.txtAddress1);
                txtAddress2 = itemView.findViewById(R.id.txtAddress2);
                txtOccupation = itemView.findViewById(R.id.txtOccupation);
            }

        }
    }

    /**
     * Shows label/value pairs in item_studentinfo rows; it holds the same list object that the
     * fragment clears and refills.
     */
    private class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.MyViewHolder> {

        private List<StudentDetailClass> list;

        public StudentAdapter(List<StudentDetailClass> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_studentinfo,
                    parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

            // The first row only shows the class title
            if (position == 0){
                holder.txtDetail.setVisibility(View.GONE);
            } else {
                // Reset to visible because a recycled holder may come from row 0 with its detail
                // hidden.
                holder.txtDetail.setVisibility(View.VISIBLE);
            }
            holder.txtTitle.setText(list.get(position).getTitle());
            holder.txtDetail.setText(list.get(position).getDetail());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView txtTitle, txtDetail;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtDetail = itemView.findViewById(R.id.txtDetail);
            }
        }
    }
}
