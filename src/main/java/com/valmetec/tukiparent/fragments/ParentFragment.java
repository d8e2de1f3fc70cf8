/*
 * Shows the parent records of one student as a list, one card per parent, with name, relation,
 * phone, blood group, occupation and up to two address lines. newInstant stores the StudentInfo in
 * the fragment arguments. initUi reads it back and finds the RecyclerView, and populateData sets
 * the screen title and binds a ParentAdapter over the student's parent list. populateData
 * therefore depends on initUi having run first, on a fragment created through newInstant.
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

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.services.models.StudentInfo;

import java.util.List;
import java.util.Objects;

public class ParentFragment extends BaseFragment {

    private Context context;
    /**
     * Argument key shared by newInstant and initUi.
     */
    private static final String PARENTINFO_KEY = "PARENTINFO_KEY";
    private RecyclerView recyclerViewParent;
    private StudentInfo studentInfo;

    /**
     * Puts the student into the arguments Bundle through putSerializable, so StudentInfo must be
     * Serializable. Fragment arguments are kept when the system re-creates the fragment.
     */
    public static ParentFragment newInstant(StudentInfo studentInfo) {
        ParentFragment fragment = new ParentFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARENTINFO_KEY, studentInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_parent;
    }

    @Override
    public void initUi(View v) {
        context = v.getContext();
        if (getArguments() != null) {
            // studentInfo stays null when the fragment was created without arguments, because it
            // is set nowhere else.
            studentInfo = (StudentInfo) getArguments().getSerializable(PARENTINFO_KEY);
        }

        recyclerViewParent = v.findViewById(R.id.recyclerViewParent);
    }

    @Override
    public void populateData(boolean init) {

        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Parent Info");
        recyclerViewParent.setLayoutManager(new LinearLayoutManager(context));
        // The adapter keeps the list returned by getParents directly, without copying it.
        recyclerViewParent.setAdapter(new ParentAdapter(studentInfo.getVIEW().getData().getParents()));

    }

    @Override
    public void setListeners() {

    }

    /**
     * Binds each parent in list order; the item count is the list's size.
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


            // The four branches cover every combination of empty and non-empty address lines, and
            // a line is visible only when its text is non-empty. Example: with address1 set and
            // address2 empty, line one is shown and line two is hidden. Visibility is set in every
            // branch, so a recycled card never keeps the visibility of the parent it showed
            // before.
            if (!parents.get(position).getAddress1().isEmpty() && !parents.get(position).getAddress2().isEmpty()) {
                holder.txtAddress1.setVisibility(View.VISIBLE);
                holder.txtAddress2.setVisibility(View.VISIBLE);
                holder.txtAddress1.setText(parents.get(position).getAddress1());
                holder.txtAddress2.setText(parents.get(position).getAddress2());
            } else if (!parents.get(position).getAddress1().isEmpty() && parents.get(position).getAddress2().isEmpty()) {
                holder.txtAddress1.setVisibility(View.VISIBLE);
                holder.txtAddress2.setVisibility(View.GONE);
                holder.txtAddress1.setText(parents.get(position).getAddress1());
                holder.txtAddress2.setText(parents.get(position).getAddress2());
            } else if (parents.get(position).getAddress1().isEmpty() && !parents.get(position).getAddress2().isEmpty()) {
                holder.txtAddress1.setVisibility(View.GONE);
                holder.txtAddress2.setVisibility(View.VISIBLE);
                holder.txtAddress1.setText(parents.get(position).getAddress1());
                holder.txtAddress2.setText(parents.get(position).getAddress2());
            } else {
                holder.txtAddress1.setVisibility(View.GONE);
                holder.txtAddress2.setVisibility(View.GONE);
                // Text is set even on hidden lines, which replaces whatever the recycled view
                // held.
                holder.txtAddress1.setText(parents.get(position).getAddress1());
                holder.txtAddress2.setText(parents.get(position).getAddress2());
            }

        }

        @Override
        public int getItemCount() {
            return parents.size();
        }

        /**
         * Looks up the seven text views once per inflated card, so binding does no view searches.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView txtName, txtRelation, txtPhone, txtBloodGroup, txtAddress1, txtAddress2, txtOccupation;

            public MyViewHolder(View view) {
                super(view);
                txtName = view.findViewById(R.id.txtName);
                txtRelation = view.findViewById(R.id.txtRelation);
                txtPhone = view.findViewById(R.id.txtPhone);
                txtBloodGroup = view.findViewById(R.id.txtBloodGroup);
                txtAddress1 = view.findViewById(R.id.txtAddress1);
                txtAddress2 = view.findViewById(R.id.txtAddress2);
                txtOccupation = view.findViewById(R.id.txtOccupation);
            }
        }
    }
}
