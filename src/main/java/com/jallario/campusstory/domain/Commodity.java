/*
 * Holds one commodity listing: id, name, summary, address, thumbnail, price fields and a comment
 * count, with plain getters and setters only. It implements Serializable, so instances can go
 * through Java serialization. The fixed serialVersionUID lets a stream written by this class be
 * read back for as long as the field set stays compatible.
 */
package com.jallario.campusstory.domain;

import java.io.Serializable;

public class Commodity implements Serializable {

    private String Id;

    private String Name;

    private String Summary;

    private String Address;

    private String ThumbImage;

    /**
     * Prices and the discount are stored as strings, so no arithmetic or rounding happens here.
     * Their format is whatever text was set.
     */
    private String Price;

    private String CurrentPrice;

    private String Discount;

    private int CommentCount;

    private static final long serialVersionUID = 7791664943634433417L;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        this.Summary = summary;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public String getThumbImage() {
        return ThumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.ThumbImage = thumbImage;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        this.Price = price;
    }

    public String getCurrentPrice() {
        return CurrentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.CurrentPrice = currentPrice;
    }

    public String getDiscount() {
        return Discount;
    }

    public void setDiscount(String discount) {
        this.Discount = discount;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }
}
