package com.valmetec.tukiparent.controllers.classes;

/**
 * A title and its detail, shown as one row of the student info lists.
 */
public class StudentDetailClass {

    private String title;

    private String detail;

    public StudentDetailClass(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
