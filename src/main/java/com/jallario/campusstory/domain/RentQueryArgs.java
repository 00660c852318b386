/*
 * Groups the criteria for a rent query: a category id, a category code and a campus id. All three
 * are independent strings left null until set, and nothing here requires one over another or
 * checks that they agree.
 */
package com.jallario.campusstory.domain;

public class RentQueryArgs {

    private String CategoryId;

    private String CampusId;

    private String CategoryCode;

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

    public String getCategoryCode() {
        return CategoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        CategoryCode = categoryCode;
    }
}
