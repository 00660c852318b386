/*
 * Holds one notice: a title, description, detail link, edit time, item id and category code, as
 * plain getter and setter pairs. The edit time is a Date reference that is stored and returned as
 * is, so changing a returned Date also changes the notice's value.
 */
package com.jallario.campusstory.domain;

import java.util.Date;

public class Notice {

    private String Title;

    private String DetailUrl;

    private String Description;

    private Date EditTime;

    /**
     * ItemId and CategoryCode are opaque strings here. Nothing in this class relates them to each
     * other or to DetailUrl.
     */
    private String ItemId;

    private String CategoryCode;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getCategoryCode() {
        return CategoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        CategoryCode = categoryCode;
    }

    public String getItemId() {
        return ItemId;
    }

    public void setItemId(String itemId) {
        ItemId = itemId;
    }

    public String getDetailUrl() {
        return DetailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        DetailUrl = detailUrl;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public Date getEditTime() {
        return EditTime;
    }

    public void setEditTime(Date editTime) {
        EditTime = editTime;
    }
}
