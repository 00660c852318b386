/*
 * Holds one article's listing data and moves it between Android components as a Parcel.
 * writeToParcel writes nine values in a fixed order, and CREATOR.createFromParcel reads them back
 * in exactly that order, so the two must always change together. A field added to one side but not
 * the other shifts every later read. The edit time travels as epoch milliseconds, with 0 standing
 * for no date.
 */
package com.jallario.campusstory.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Article implements Parcelable {

    private String Id;

    private String Source;

    private String ThumbImage;

    private Date EditTime;

    private String Summary;

    private String Title;

    private String EditorName;

    private int CommentCount;

    private int PraiseCount;

    private static final long serialVersionUID = -4009716278610698603L;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        this.Source = source;
    }

    public String getThumbImage() {
        return ThumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.ThumbImage = thumbImage;
    }

    public Date getEditTime() {
        return EditTime;
    }

    public void setEditTime(Date editTime) {
        EditTime = editTime;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        this.Summary = summary;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getEditorName() {
        return EditorName;
    }

    public void setEditorName(String editorName) {
        this.EditorName = editorName;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }

    @Override
    public int describeContents() {
        return 8;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getSource());
        dest.writeString(getThumbImage());
        // A null edit time is encoded as 0, and on reading 0 maps back to null. An edit time of
        // exactly 0 ms since the epoch would therefore also come back as null.
        dest.writeLong(this.getEditTime() != null ? this.getEditTime().getTime() : 0);
        dest.writeString(getSummary());
        dest.writeString(getTitle());
        dest.writeString(getEditorName());
        dest.writeInt(getCommentCount());
        dest.writeInt(getPraiseCount());
    }

    /**
     * Rebuilds an Article through its setters, reading the fields in the order writeToParcel wrote
     * them: id, source, thumbnail, time, summary, title, editor, comment count, praise count.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            Article article = new Article();
            article.setId(source.readString());
            article.setSource(source.readString());
            article.setThumbImage(source.readString());
            long editTime = source.readLong();
            // Turns the 0 written for a missing date back into null instead of a Date at the
            // epoch.
            article.setEditTime(editTime != 0 ? new Date(editTime) : null);
            article.setSummary(source.readString());
            article.setTitle(source.readString());
            article.setEditorName(source.readString());
            article.setCommentCount(source.readInt());
            article.setPraiseCount(source.readInt());
            return article;
        }

        @Override
        public Article[] newArray(int size) {
            // Used by the framework when unparceling arrays of articles; every slot starts null.
            return new Article[size];
        }
    };

    public int getPraiseCount() {
        return PraiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        PraiseCount = praiseCount;
    }
}
