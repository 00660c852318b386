/*
 * Pairs a category id with a campus id as the criteria for a job query. Both stay null until set.
 */
package com.jallario.campusstory.domain;

public class JobQueryArgs {

    private String CategoryId;

    private String CampusId;

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public String getCampusId() {
        return CampusId;
    }

    public void setCampusId(String campusId) {
        CampusId = campusId;
    }
}
