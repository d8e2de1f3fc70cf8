/*
 * Shows one routine's header details and its subject timetable from a DataItem handed in by
 * newInstant, without any network call. initUi reads the item from the arguments and copies its
 * subjects into subjectsItemList. populateData fills the header text views only when level, batch,
 * shift and language are all non-empty. It then hides the progress bar and shows the list layout
 * only when there are subjects. RoutineAdapter binds one row per subject with its date, short
 * name, time, duration and type.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.services.models.RoutineModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RoutineDetailsFragment extends BaseFragment {

    private static final String ROUTINE_KEY = "ROUTINE_KEY";
    private RecyclerView recyclerView;
    private View headerView;
    private ProgressBar progressBar;
    private LinearLayout linearLayout;
    private TextView examTv, classTv, shiftTv, batchTv, languageTv;
    private Context context;
    /**
     * The routine item from the arguments; it stays null when no arguments or no item were passed.
     */
    private RoutineModel.DataItem dataItem;
    private List<RoutineModel.DataItem> dataItemList = new ArrayList<>();
    /**
     * Subjects copied from the argument item in initUi. The adapter is given this same list.
     */
    private List<RoutineModel.SubjectsItem> subjectsItemList = new ArrayList<>();

    /**
     * The item travels in the arguments bundle, so it must be Serializable, and it survives
     * fragment recreation.
     */
    public static RoutineDetailsFragment newInstant(RoutineModel.DataItem dataItem){
        RoutineDetailsFragment routineDetailsFragment = new RoutineDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ROUTINE_KEY, dataItem);
        routineDetailsFragment.setArguments(bundle);
        return routineDetailsFragment;
    }

    @Override
    public void initUi(View view) {
        if (getArguments() != null) {
            dataItem = (RoutineModel.DataItem) getArguments().getSerializable(ROUTINE_KEY);
            // A null item adds no subjects, so populateData later keeps the list layout hidden.
            if (dataItem != null){
                Log.d("DATA:: " , dataItem.getBatch());
                subjectsItemList.addAll(dataItem.getSubjects());
            }
        }
        context = view.getContext();
        recyclerView = view.findViewById(R.id.recyclerViewRoutine);
        progressBar = view.findViewById(R.id.progressBar);
        examTv = view.findViewById(R.id.examTv);
        classTv = view.findViewById(R.id.classTv);
        shiftTv = view.findViewById(R.id.shiftTv);
        batchTv = view.findViewById(R.id.batchTv);
        languageTv = view.findViewById(R.id.languageTv);
        linearLayout = view.findViewById(R.id.routineMainLL);
        headerView = view.findViewById(R.id.headerView);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Routine");

        dataItemList.add(dataItem);
        // All four fields must be non-empty. If any one is empty, the text views are left unset
        // and a long toast says no data was found. For example, an item with batch "" and the
        // other fields filled still gets the toast.
        if (dataItem != null){
            if (dataItem.getLevel().isEmpty() || (dataItem.getBatch().isEmpty() || dataItem.getShift().isEmpty()
                    || dataItem.getLang().isEmpty())){
                Toast.makeText(context, "No data found.", Toast.LENGTH_LONG).show();
            } else {
                setTextView();
            }
        }

        // No request is made, so the progress bar is hidden straight away.
        progressBar.setVisibility(View.GONE);

        // The subject list alone decides the list's visibility, independent of the header check
        // above.
        if (!subjectsItemList.isEmpty()){
            linearLayout.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            RoutineAdapter routineAdapter = new RoutineAdapter(subjectsItemList);
            recyclerView.setAdapter(routineAdapter);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    private void setTextView(){
        examTv.setText(dataItem.getExam());
        // Each line joins a plain label with the value wrapped in a grey font tag and turned into
        // styled text by Html.fromHtml. For example, level 5 becomes "Class : " followed by 5 in
        // #818181. The exam line has no label.
        classTv.setText(TextUtils.concat("Class : ", Html.fromHtml("<font color='#818181'>"+dataItem.getLevel()+"</font>")));
        shiftTv.setText(TextUtils.concat("Shift : ", Html.fromHtml("<font color='#818181'>"+dataItem.getShift()+"</font>")));
        batchTv.setText(TextUtils.concat("Batch : ", Html.fromHtml("<font color='#818181'>"+dataItem.getBatch()+"</font>")));
        languageTv.setText(TextUtils.concat("Language : ", Html.fromHtml("<font color='#818181'>"+dataItem.getLang()+"</font>")));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_routinedetails;
    }

    /**
     * Binds subjects straight from the list it was given. Later changes to that list only appear
     * after a notify call on the adapter.
     */
    public static class RoutineAdapter extends RecyclerView.Adapter<RoutineAdapter.ViewHolder> {

        private List<RoutineModel.SubjectsItem> subjectsList;

        public RoutineAdapter(List<RoutineModel.SubjectsItem> subjectsList) {
            this.subjectsList = subjectsList;
        }

        @NonNull
        @Override
        public RoutineAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_latest_routine, parent, false);
            return new RoutineAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RoutineAdapter.ViewHolder holder, int position) {

            // Every text comes from the subject at this position, and the subject column shows the
            // short name.
            holder.dateTxt.setText(subjectsList.get(position).getDate());
            holder.subjectTxt.setText(subjectsList.get(position).getSubjectShortName());
            holder.timeTxt.setText(subjectsList.get(position).getTime());
            holder.durationTxt.setText(subjectsList.get(position).getDuration());
            holder.typeTxt.setText(subjectsList.get(position).getType());
        }

        @Override
        public int getItemCount() {
            return subjectsList.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView dateTxt, subjectTxt, timeTxt, durationTxt, typeTxt;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                dateTxt = itemView.findViewById(R.id.date);
                subjectTxt = itemView.findViewById(R.id.subject);
                timeTxt = itemView.findViewById(R.id.time);
                durationTxt = itemView.findViewById(R.id.duration);
                typeTxt = itemView.findViewById(R.id.type);
            }
        }
    }
}
