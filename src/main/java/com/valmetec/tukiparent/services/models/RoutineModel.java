/*
 * Maps the exam routine response with Gson. VIEW holds a list of DataItem routines; each names its
 * exam, batch, program, shift, lang and level and holds a list of SubjectsItem entries with the
 * subject's date, time, duration and type. Every type is a holder with getters only, so each value
 * comes from the JSON or stays null when its key is absent.
 */
package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson mapping of the exam routines: one entry per exam, each with its subject schedule.
 */
public class RoutineModel {

    /**
     * Null when the reply has no VIEW key, because Gson leaves a field unset when its key is
     * missing. Callers must check it before calling getData.
     */
    @SerializedName("VIEW")
    private VIEW view;

    public VIEW getVIEW() {
        return view;
    }

    public static class VIEW {

        /**
         * Null when data is absent or null. An empty JSON array gives an empty list.
         */
        @SerializedName("data")
        private List<DataItem> data;

        public List<DataItem> getData() {
            return data;
        }
    }

    /**
     * One exam routine. Serializable, with its subjects, so it can travel in a fragment's
     * arguments. Inside RoutineModel this name shadows the top-level DataItem model.
     */
    public static class DataItem implements Serializable {

        @SerializedName("exam")
        private String exam;

        @SerializedName("batch")
        private String batch;

        @SerializedName("program")
        private String program;

        @SerializedName("shift")
        private String shift;

        @SerializedName("lang")
        private String lang;

        @SerializedName("level")
        private String level;

        /**
         * Declared as List, so Gson fills it with an ArrayList. ArrayList is Serializable, which
         * lets a routine travel in a Bundle together with its subjects.
         */
        @SerializedName("subjects")
        private List<SubjectsItem> subjects;

        public String getExam() {
            return exam;
        }

        public String getBatch() {
            return batch;
        }

        public String getProgram() {
            return program;
        }

        public String getShift() {
            return shift;
        }

        public String getLang() {
            return lang;
        }

        public String getLevel() {
            return level;
        }

        public List<SubjectsItem> getSubjects() {
            return subjects;
        }
    }

    /**
     * One subject's sitting in a routine. Every field keeps the raw string from the JSON, so date,
     * time and duration are not parsed or checked here.
     */
    public static class SubjectsItem implements Serializable {

        @SerializedName("date")
        private String date;

        @SerializedName("subject_short_name")
        private String subjectShortName;

        @SerializedName("time")
        private String time;

        @SerializedName("duration")
        private String duration;

        @SerializedName("type")
        private String type;

        public String getDate() {
            return date;
        }

        public String getSubjectShortName() {
            return subjectShortName;
        }

        public String getTime() {
            return time;
        }

        public String getDuration() {
            return duration;
        }

        public String getType() {
            return type;
        }
    }
}
