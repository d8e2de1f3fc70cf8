package com.valmetec.tukiparent.services.models;

import java.util.Objects;

/**
 * One month filter option: the key sent to the server and the label shown in the menu. Two
 * options are equal when both key and value match.
 */
public class FilterModel {

    private String key;

    private String value;

    public FilterModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilterModel that = (FilterModel) o;
        return Objects.equals(key, that.key) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
}
