/*
 * Maps the student info response with Gson into a tree. StudentInfo holds VIEW, whose data is one
 * Data profile with contact fields, a list of Parent, one Transport and a list of Sibling. All
 * types nest statically and carry only getters, so an instance depends on nothing outside itself,
 * and a key that is missing from the JSON leaves its field null.
 */
package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson mapping of the student info response: the student's profile with parents, transport and
 * siblings. Serializable, with every nested type, so it can travel in a fragment's arguments.
 */
public class StudentInfo implements Serializable {

    /**
     * Null when the reply has no VIEW key, so callers must check it before calling getData.
     */
    @SerializedName("VIEW")
    private VIEW view;

    public VIEW getVIEW() {
        return view;
    }

    /**
     * VIEW.data is a single object here, not a list.
     */
    public static class VIEW implements Serializable {

        /**
         * Gson expects a JSON object under data. An array here makes the parse fail instead of
         * giving a list.
         */
        @SerializedName("data")
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data implements Serializable {

        @SerializedName("level")
        private String level;

        @SerializedName("section")
        private String section;

        @SerializedName("email")
        private String email;

        @SerializedName("gender")
        private String gender;

        @SerializedName("blood_group")
        private String bloodGroup;

        @SerializedName("phone")
        private String phone;

        @SerializedName("landline")
        private String landline;

        /**
         * Null when the key is absent or null. An empty JSON array gives an empty list.
         */
        @SerializedName("parents")
        private List<Parent> parents;

        /**
         * A single object, not a list. It is null when the transport key is absent or null.
         */
        @SerializedName("transport")
        private Transport transport;

        /**
         * Named sibling although it holds a list. As with parents, it is null when the key is
         * absent and an empty list for an empty array.
         */
        @SerializedName("sibling")
        private List<Sibling> sibling;

        public String getLevel() {
            return level;
        }

        public String getSection() {
            return section;
        }

        public String getEmail() {
            return email;
        }

        public String getGender() {
            return gender;
        }

        public String getBloodGroup() {
            return bloodGroup;
        }

        public String getPhone() {
            return phone;
        }

        public String getLandline() {
            return landline;
        }

        public List<Parent> getParents() {
            return parents;
        }

        public Transport getTransport() {
            return transport;
        }

        public List<Sibling> getSibling() {
            return sibling;
        }
    }

    /**
     * One entry of parents. relation and the other fields are kept as the server's raw text, with
     * no check against a set of values.
     */
    public static class Parent implements Serializable {

        @SerializedName("name")
        private String name;

        @SerializedName("relation")
        private String relation;

        @SerializedName("phone")
        private String phone;

        @SerializedName("blood_group")
        private String bloodGroup;

        @SerializedName("occupation")
        private String occupation;

        @SerializedName("address1")
        private String address1;

        @SerializedName("address2")
        private String address2;

        public String getName() {
            return name;
        }

        public String getRelation() {
            return relation;
        }

        public String getPhone() {
            return phone;
        }

        public String getBloodGroup() {
            return bloodGroup;
        }

        public String getOccupation() {
            return occupation;
        }

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }
    }

    /**
     * The student's bus details. bus_no is mapped to a String, so leading zeros or letters in it
     * survive the parse.
     */
    public static class Transport implements Serializable {

        @SerializedName("route")
        private String route;

        @SerializedName("location")
        private String location;

        @SerializedName("bus_no")
        private String busNo;

        public String getRoute() {
            return route;
        }

        public String getLocation() {
            return location;
        }

        public String getBusNo() {
            return busNo;
        }
    }

    /**
     * One entry of sibling. regid keeps its string form from the JSON, so it can be compared with
     * the regids used elsewhere as text.
     */
    public static class Sibling implements Serializable {

        @SerializedName("name")
        private String name;

        @SerializedName("regid")
        private String regid;

        @SerializedName("relation")
        private String relation;

        /**
         * URL of the sibling's thumbnail, loaded with the Bearer key.
         */
        @SerializedName("image_th")
        private String imageTh;

        public String getName() {
            return name;
        }

        public String getRegid() {
            return regid;
        }

        public String getRelation() {
            return relation;
        }

        public String getImageTh() {
            return imageTh;
        }
    }
}
