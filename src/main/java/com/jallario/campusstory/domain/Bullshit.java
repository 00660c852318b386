/*
 * Carries a user post with a title, text, author data, image lists and a date, and parcels it for
 * passing between Android components. The three list getters create an empty list when the field
 * is null, so callers and the parcel code can add to or write them without null checks.
 * writeToParcel and CREATOR.createFromParcel share one fixed field order, starting with title and
 * ending with id and comment count; changing either side alone misaligns every later read.
 * getTime/setTime and getTuCaoDate/setTuCaoDate act on the same field, as do
 * getUserNickName/setUserNickName and the TuCaoUserName accessors.
 */
package com.jallario.campusstory.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Parcelable post with text, images and author data.
 */
public class Bullshit implements Parcelable {

    private String Id;

    private String TuCaoUserId;

    private String TuCaoUserName;


    /**
     * The lists start empty, but the setters accept null, so the getters still recheck before
     * returning.
     */
    private List<String> Images = new ArrayList<>();
    private List<String> ThumbImages = new ArrayList<>();
    private List<ImageWrapDTO> ImageWrapList = new ArrayList<>();

    private Date TuCaoDate;

    private String Title;

    private int CommentCount;

    private String Content;

    private String HeadPortrait;

    public String getUserNickName() {
        return TuCaoUserName;
    }

    public void setUserNickName(String userNickName) {
        this.TuCaoUserName = userNickName;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public List<String> getImages() {
        if (Images == null) {
            Images = new ArrayList<>();
        }
        return Images;
    }

    public void setImages(List<String> images) {
        this.Images = images;
    }

    public Date getTime() {
        return TuCaoDate;
    }

    public void setTime(Date time) {
        this.TuCaoDate = time;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getTuCaoUserId() {
        return TuCaoUserId;
    }

    public void setTuCaoUserId(String tuCaoUserId) {
        TuCaoUserId = tuCaoUserId;
    }

    public String getTuCaoUserName() {
        return TuCaoUserName;
    }

    public void setTuCaoUserName(String tuCaoUserName) {
        TuCaoUserName = tuCaoUserName;
    }

    public List<String> getThumbImages() {
        if(ThumbImages==null){
            ThumbImages = new ArrayList<>();
        }
        return ThumbImages;
    }

    public void setThumbImages(List<String> thumbImages) {
        ThumbImages = thumbImages;
    }

    public Date getTuCaoDate() {
        return TuCaoDate;
    }

    public void setTuCaoDate(Date tuCaoDate) {
        TuCaoDate = tuCaoDate;
    }

    public List<ImageWrapDTO> getImageWrapList() {
        if(ImageWrapList==null){
            ImageWrapList = new ArrayList<>();
        }
        return ImageWrapList;
    }

    public void setImageWrapList(List<ImageWrapDTO> imageWrapList) {
        ImageWrapList = imageWrapList;
    }

    /**
     * Written second in the parcel, right after the title, and read back in the same position.
     */
    private String CampusId;

    public String getCampusId() {
        return CampusId;
    }

    public void setCampusId(String campusId) {
        CampusId = campusId;
    }

    @Override
    public int describeContents() {
        return 10;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTitle());
        dest.writeString(getCampusId());
        dest.writeString(getTuCaoUserId());
        dest.writeString(getTuCaoUserName());
        dest.writeString(getHeadPortrait());
        dest.writeString(getContent());

        // getImages never returns null, so writeStringList always writes a list here, possibly an
        // empty one.
        List<String> images = getImages();
        dest.writeStringList(images);

        List<String> thumbImages = getThumbImages();
        dest.writeStringList(thumbImages);

        // Copies the wrappers into a typed array because writeParcelableArray takes an array. Each
        // element goes out through its own writeToParcel and comes back through ImageWrapDTO's
        // CREATOR.
        ImageWrapDTO[] array = new ImageWrapDTO[getImageWrapList().size()];
        getImageWrapList().toArray(array);

        dest.writeParcelableArray(array, flags);

        // A missing date is written as 0 and decoded back to null on reading.
        dest.writeLong(getTuCaoDate() != null ? getTuCaoDate().getTime() : 0);
        dest.writeString(getId());
        dest.writeInt(getCommentCount());
    }

    public static final Creator<Bullshit> CREATOR = new Creator<Bullshit>() {

        @Override
        public Bullshit createFromParcel(Parcel source) {
            Bullshit bullshit = new Bullshit();
            bullshit.setTitle(source.readString());
            bullshit.setCampusId(source.readString());
            bullshit.setTuCaoUserId(source.readString());
            bullshit.setTuCaoUserName(source.readString());
            bullshit.setHeadPortrait(source.readString());
            bullshit.setContent(source.readString());
            // readStringList fills the list it is given, so the data lands in the new object's own
            // image list. This relies on getImages having just created that list.
            List<String> list = bullshit.getImages();
            source.readStringList(list);
            List<String> thumbList = bullshit.getThumbImages();
            source.readStringList(thumbList);
            // The array comes back as Parcelable[], so each wrapper is cast into the new list.
            for (Parcelable wrap : source.readParcelableArray(ImageWrapDTO.class.getClassLoader())) {
                bullshit.getImageWrapList().add((ImageWrapDTO) wrap);
            }
            // Read after the wrapper array and before the id, matching the write order exactly.
            long date = source.readLong();
            bullshit.setTuCaoDate(date != 0 ? new Date(date) : null);
            bullshit.setId(source.readString());
            bullshit.setCommentCount(source.readInt());
            return bullshit;
        }

        @Override
        public Bullshit[] newArray(int size) {
            return new Bullshit[size];
        }
    };

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }

    public String getHeadPortrait() {
        return HeadPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        HeadPortrait = headPortrait;
    }
}
