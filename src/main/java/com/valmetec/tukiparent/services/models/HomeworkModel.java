package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Gson mapping of one page of the homework list. The month filter map is not mapped by Gson:
 * HomeworkManager copies VIEW.fliter into it after parsing.
 */
public class HomeworkModel {

    @SerializedName("FLAG")
    private boolean flag;

    @SerializedName("VIEW")
    private VIEW view;

    public boolean getFLAG() {
        return flag;
    }

    public VIEW getVIEW() {
        return view;
    }

    public static class VIEW {

        @SerializedName("data")
        private List<Datum> data;

        /**
         * Absolute URL of the next page, or "" on the last page.
         */
        @SerializedName("next_page_url")
        private String nextPageUrl;

        /**
         * Filter key (sent as q) to its month label. Transient, so Gson leaves it alone.
         */
        private transient HashMap<String, String> monthsMap;

        public List<Datum> getData() {
            return data;
        }

        public String getNextPageUrl() {
            return nextPageUrl;
        }

        public HashMap<String, String> getMonthsMap() {
            return monthsMap;
        }

        public void setMonthsMap(HashMap<String, String> monthsMap) {
            this.monthsMap = monthsMap;
        }

        /**
         * One homework. Serializable, with its files, so it can travel in a fragment's arguments.
         */
        public static class Datum implements Serializable {

            @SerializedName("subject")
            private String subject;

            @SerializedName("description")
            private String description;

            /**
             * The date the homework was given.
             */
            @SerializedName("date")
            private String date;

            /**
             * The due date, yyyy-MM-dd.
             */
            @SerializedName("submit_date")
            private String submitDate;

            @SerializedName("submit_date_text")
            private String submitDateText;

            /**
             * The date the student handed it in, or "" when not yet submitted.
             */
            @SerializedName("submited_date")
            private String submitedDate;

            /**
             * "0" pending, "1" accepted, "2" redo, "3" rejected.
             */
            @SerializedName("status")
            private String status;

            @SerializedName("status_name")
            private String statusName;

            @SerializedName("remark")
            private String remark;

            @SerializedName("remark_flag")
            private int remarkFlag;

            @SerializedName("file_flag")
            private int fileFlag;

            @SerializedName("files")
            private List<File> files;

            public String getSubject() {
                return subject;
            }

            public String getDescription() {
                return description;
            }

            public String getDate() {
                return date;
            }

            public String getSubmitDate() {
                return submitDate;
            }

            public String getSubmitDateText() {
                return submitDateText;
            }

            public String getSubmitedDate() {
                return submitedDate;
            }

            public String getStatus() {
                return status;
            }

            public String getStatusName() {
                return statusName;
            }

            public String getRemark() {
                return remark;
            }

            public int getRemarkFlag() {
                return remarkFlag;
            }

            public int getFileFlag() {
                return fileFlag;
            }

            public List<File> getFiles() {
                return files;
            }

            /**
             * An attachment: its name without extension and its download URL, which carries the
             * extension in its type parameter.
             */
            public static class File implements Serializable {

                @SerializedName("name")
                private String name;

                @SerializedName("url")
                private String url;

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
