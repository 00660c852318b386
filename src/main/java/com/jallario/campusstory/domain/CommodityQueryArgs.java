/*
 * Bundles the category id and campus id that select which commodities to query. Both are plain
 * strings and stay null until set.
 */
package com.jallario.campusstory.domain;

public class CommodityQueryArgs {

    private String CategoryId;

    private String CampusId;

    public String getCampusId() {
        return CampusId;
    }

    public void setCampusId(String campusId) {
        CampusId = campusId;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }
}
