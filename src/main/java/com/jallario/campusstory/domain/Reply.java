/*
 * Holds one reply: the replying user's id, name and photo, the content and date, and what the
 * reply answers, through ReplyTo and the target user's id and name. Every field is a plain getter
 * and setter pair with no checks, so any of them may be null. The date is stored and returned as
 * the same Date object.
 */
package com.jallario.campusstory.domain;

import java.util.Date;

public class Reply {

    private String Id;

    private String ReplyUserName;

    private String ReplyUserPhoto;

    private String ReplyContent;

    private Date ReplyDate;

    /**
     * ReplyTo is a separate string from ReplyToUserId and ReplyToUserName. The class does not link
     * these fields or check them against each other.
     */
    private String ReplyTo;

    private String ReplyToUserId;

    private String ReplyToUserName;

    private String ReplyUserId;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getReplyUserId() {
        return ReplyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.ReplyUserId = replyUserId;
    }

    public String getReplyUserName() {
        return ReplyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.ReplyUserName = replyUserName;
    }

    public String getReplyUserPhoto() {
        return ReplyUserPhoto;
    }

    public void setReplyUserPhoto(String replyUserPhoto) {
        this.ReplyUserPhoto = replyUserPhoto;
    }

    public String getReplyContent() {
        return ReplyContent;
    }

    public void setReplyContent(String replyContent) {
        this.ReplyContent = replyContent;
    }

    public Date getReplyDate() {
        return ReplyDate;
    }

    public void setReplyDate(Date replyDate) {
        this.ReplyDate = replyDate;
    }

    public String getReplyTo() {
        return ReplyTo;
    }

    public void setReplyTo(String replyTo) {
        this.ReplyTo = replyTo;
    }

    public String getReplyToUserId() {
        return ReplyToUserId;
    }

    public void setReplyToUserId(String replyToUserId) {
        this.ReplyToUserId = replyToUserId;
    }

    public String getReplyToUserName() {
        return ReplyToUserName;
    }

    public void setReplyToUserName(String replyToUserName) {
        this.ReplyToUserName = replyToUserName;
    }

}
