package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of the class time table: one entry per week day, each with its periods.
 */
public class ClassModel {

    @SerializedName("VIEW")
    private VIEW view;

    public VIEW getVIEW() {
        return view;
    }

    public static class VIEW {

        /**
         * One element per day, in display order.
         */
        @SerializedName("data")
        private List<Datum> data;

        public List<Datum> getData() {
            return data;
        }

        public static class Datum {

            @SerializedName("week_day")
            private String weekDay;

            @SerializedName("schedule")
            private List<Schedule> schedule;

            public String getWeekDay() {
                return weekDay;
            }

            public List<Schedule> getSchedule() {
                return schedule;
            }

            public static class Schedule {

                /**
                 * The JSON key is "class", a Java keyword, hence the trailing underscore.
                 */
                @SerializedName("class")
                private String class_;

                @SerializedName("period")
                private String period;

                @SerializedName("teacher")
                private String teacher;

                @SerializedName("subject")
                private String subject;

                public String getClass_() {
                    return class_;
                }

                public String getPeriod() {
                    return period;
                }

                public String getTeacher() {
                    return teacher;
                }

                public String getSubject() {
                    return subject;
                }
            }
        }
    }
}
